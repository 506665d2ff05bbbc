/*
 * Holds an analyzer's class name plus a map of initialization parameters, with an optional key
 * stored inside that map. Every parameter accessor goes through getInitializationParameters, which
 * creates the map on first use. So the getter never returns null, even after null is passed to the
 * map setter.
 */
package com.tortelix.agent.config;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyzerDescription {
	protected String className;
	protected HashMap<String, Object> initializationParameters = null;
	private static final String KEY ="key";
	
	public String getClassname() {
		return this.className;
	}


	public HashMap<String, Object> getInitializationParameters() {
		if (this.initializationParameters == null) {
			this.initializationParameters = new HashMap<String, Object>();
		}
		
		return this.initializationParameters;
	}

	public void setClassname(String n) {
		this.className = n;
	}


	public void setInitializationParameter(String name, String value) {
		this.getInitializationParameters().put(name, value);
	}


	public void setInitializationParameters(HashMap<String,Object> params) {
		this.initializationParameters = params;
	}


	/**
	 * Merges each AnalyzerParam into the existing map rather than replacing it, so earlier entries
	 * survive; for a repeated key, the later param wins.
	 */
	public void setInitializationParameters( ArrayList<AnalyzerParam> params ) {
		for (AnalyzerParam param : params) {
			this.getInitializationParameters().put(param.getKey(), param.getValue());
		}
	}


	public void addInitializationParameter(String key,
			Object value) {
		this.getInitializationParameters().put(key, value);
	}

	/**
	 * The key lives as an ordinary map entry named "key", so a parameter of that name and this
	 * setter overwrite each other.
	 */
	public void setKey(String n) {
		this.getInitializationParameters().put(KEY, n);
	}
	
	public String getKey() {
		return (String) this.getInitializationParameters().get(KEY);
	}
}
