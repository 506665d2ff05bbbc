/*
 * Holds client-side settings (a logging properties value, a reload delay and a client type), each
 * read and written through a plain getter and setter with no checks or defaults beyond Java's.
 */
package com.tortelix.viewer;

public class ClientConfig {
	protected String logProperties;
	protected int reloadDelay;
	protected String clientType;

	public int getReloadDelay() {
		return reloadDelay;
	}

	public void setReloadDelay(int reloadDelay) {
		this.reloadDelay = reloadDelay;
	}

	public String getLogProperties() {
		return logProperties;
	}

	public void setLogProperties(String logProperties) {
		this.logProperties = logProperties;
	}
	
	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}}
