/*
 * Builds the configuration object tree from an XML file using Commons Digester. loadConfig
 * registers a set of path-pattern rules, grouped by element, and then parses the file once.
 * Object-create rules push a new bean onto the Digester stack when an element starts, and
 * bean-property and call-method rules fill the bean on top from the text of child elements.
 * Set-next rules hand each finished bean to the bean beneath it. stripQuotes cleans the filename
 * before parsing, and a parse failure yields null rather than an exception.
 */
package com.tortelix.viewer;

import com.tortelix.agent.config.AgentConfig;
import com.tortelix.agent.config.AnalyzerConfig;
import com.tortelix.agent.config.AnalyzerDescription;
import com.tortelix.agent.config.ClientHandlerDescription;
import com.tortelix.agent.config.FileClassifierConfig;
import com.tortelix.agent.config.GenericClassnameConfig;
import com.tortelix.agent.config.LocatorConfig;
import com.tortelix.agent.config.ManagerConnectionDescription;
import com.tortelix.agent.config.MimetypeFilterConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class ConfigLoader {
	
	/**
	 * Returns the Config built for the General-Configuration element, or null when the file cannot
	 * be read or parsed, so callers must check for null. A new Digester is built on every call, so
	 * separate loads share no rule or stack state.
	 */
	public static Config loadConfig(String configFilename ) {
		Digester digester = new Digester();
		// setup for handling configs
		digester.setValidating(false);
		/*
		 * Build top level Config object
		 */
		digester.addObjectCreate( 
				"General-Configuration", Config.class);
		
		/*
		 * Client Properties
		 */
		digester.addObjectCreate(
				"General-Configuration/Client-Configuration",
				ClientConfig.class);
		// A bean-property setter copies the trimmed body text of the matched child element into
		// the named property of the object on top of the stack, converting the text to the
		// setter's parameter type.
		digester.addBeanPropertySetter(
				"General-Configuration/Client-Configuration/log-properties",
				"logProperties");
		digester.addBeanPropertySetter(
				"General-Configuration/Client-Configuration/log-properties-reload-delay",
				"reloadDelay");
		// When Client-Configuration ends, the ClientConfig on top is passed to setClientConfig of
		// the Config beneath it. Without this rule the client settings would be built and then
		// dropped when the object is popped.
		digester.addSetNext(
				"General-Configuration/Client-Configuration",
				"setClientConfig");
		
		/*
		 * Agent Configuration
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration",
				AgentConfig.class);
		
		// Analyzers is nested in Agent-Configuration, so this AnalyzerConfig sits above the
		// AgentConfig on the stack until its own set-next rule fires when the element closes.
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Analyzers", 
				AnalyzerConfig.class);
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Analyzers/thread-pool-size",
				"threadPoolSize" );
		
		/*
		 * FileClassifier
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Analyzers/FileClassifier",
				FileClassifierConfig.class);
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Analyzers/FileClassifier/classname",
				"classname");
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Analyzers/FileClassifier",
				"setFileClassifierConfig");
		
		/*
		 * ResultsHandler
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler",
				GenericClassnameConfig.class);
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/classname",
				"classname");
		// The list is pushed above the GenericClassnameConfig, so the topic rules below act on the
		// list and not on the handler; two topic elements give two add calls, in document order.
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics",
				ArrayList.class );
		// Calls add with one argument on the object on top of the stack, which is the list. The
		// call-param rule below captures the argument from the topic element's body text, and the
		// call runs when that element ends.
		digester.addCallMethod(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics/topic",
				"add",1);
		digester.addCallParam(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics/topic",0);
		// Hands the filled list to setPostTopics on the handler config; this happens before the
		// handler is popped, because post-topics closes inside ResultsHandler.
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics",
				"setPostTopics"  );
		
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Analyzers/ResultsHandler",
				"setResultsHandlerConfig");
		
		/*
		 * Analyzers
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Analyzers/Analyzer",
				AnalyzerDescription.class);
		// Analyzer may repeat: each Analyzer element creates its own AnalyzerDescription, and
		// addAnalyzerDescription runs once per element, so three Analyzer elements give three
		// calls.
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Analyzers/Analyzer/classname",
				"classname");
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Analyzers/Analyzer/key",
		"key");
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Analyzers/Analyzer",
				"addAnalyzerDescription");		
		
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Analyzers",
				"setAnalyzerConfig");
		
		/*
		 * Locator Properties
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Locator",
				LocatorConfig.class);
		
		/*
		 * LocatorResultHandler
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler",
				GenericClassnameConfig.class);
		// Same rule shape as the Analyzers ResultsHandler, but matched under Locator and attached
		// through a different parent method.
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler/classname",
				"classname");
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics",
				ArrayList.class );
		digester.addCallMethod(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics/topic",
				"add",1);
		digester.addCallParam(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics/topic",0);
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics",
				"setPostTopics"  );
		
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Locator/ResultsHandler",
				"setResultHandlerConfig");
		
		
		/*
		 * Mimetype filter config
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Locator/filter",
				MimetypeFilterConfig.class);
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/Locator/filter/classname",
				"classname");
		// Each mimetype body becomes one add call on this list, which is then handed to
		// setMimeTypes on the filter config.
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/Locator/filter/mimetypes",
				ArrayList.class );
		digester.addCallMethod(
				"General-Configuration/Agent-Configuration/Locator/filter/mimetypes/mimetype",
				"add",1);
		digester.addCallParam(
				"General-Configuration/Agent-Configuration/Locator/filter/mimetypes/mimetype",0);
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Locator/filter/mimetypes",
				"setMimeTypes"  );
		// Elements close from the inside out: the filter config is attached to the LocatorConfig
		// before the LocatorConfig is attached to the AgentConfig.
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Locator/filter",
				"setMimetypeFilterConfig"  );
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/Locator",
				"setLocatorConfig"  );
		
		/*
		 * Client Connection Handler
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/ClientConnectionHandler",
				ClientHandlerDescription.class);
		// The element names differ from the property names here: classname fills
		// dataHandlerClassname and port fills acceptPort.
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ClientConnectionHandler/classname",
				"dataHandlerClassname");
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ClientConnectionHandler/port",
				"acceptPort");
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ClientConnectionHandler/accept-remote-connections",
				"acceptRemoteConnections");
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/ClientConnectionHandler",
				"setClientConnectionConfig"  );
		
		/*
		 * Manager Connection Handler
		 */
		digester.addObjectCreate(
				"General-Configuration/Agent-Configuration/ManagerConnectionHandler",
				ManagerConnectionDescription.class);
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ManagerConnectionHandler/classname",
				"dataHandlerClassname");
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ManagerConnectionHandler/port",
				"port");
		digester.addBeanPropertySetter(
				"General-Configuration/Agent-Configuration/ManagerConnectionHandler/address",
				"address");
		digester.addSetNext(
				"General-Configuration/Agent-Configuration/ManagerConnectionHandler",
				"setManagerConnectionConfig"  );
		
		// Fires only when Agent-Configuration closes, after every nested bean has already been
		// attached to the AgentConfig.
		digester.addSetNext(
				"General-Configuration/Agent-Configuration",
				"setAgentConfig");
		
		
		
		// remove quotes
		String filename = stripQuotes(configFilename);
		// A relative path resolves against the working directory of the process.
		File configFile = new File(filename);
		
		Config config = null;
		try {
			// parse returns the first object pushed, which is the Config created for
			// General-Configuration. If the document's root is some other element, no object is
			// created and the result is null.
			config = (Config)digester.parse(configFile);
		} catch (IOException e) {
			// IO and SAX failures are only printed, and config stays null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		return config;
	}
	
	/**
	 * Trims whitespace, then removes one leading and one trailing double quote, each on its own: `
	 * "conf/agent.xml" ` becomes conf/agent.xml, and `"a.xml` becomes a.xml. Input without quotes
	 * comes back trimmed.
	 */
	private static String stripQuotes( String fname ) {
		String rv;
		
		fname = fname.trim();
		int frontIndex = 0;
		int endIndex = fname.length();
		if ( fname.startsWith("\"")) {
			frontIndex = 1;
		}
		if ( fname.endsWith("\"") ) {
			// Stopping one short of the length makes substring drop the closing quote.
			endIndex--;
		}
		rv = fname.substring(frontIndex,endIndex);
		
		return rv;
	}
}
