/*
 * Builds the program's Config tree from an XML file with Commons Digester. loadConfig registers
 * pattern rules for each element path. addObjectCreate pushes a new object when its element opens,
 * and addBeanPropertySetter copies an element's body text into a property of the object on top of
 * the stack. addSetNext hands the top object to its parent's setter when the element closes. Lists
 * such as topics and mimetypes are ArrayLists filled by calling add with each child's text.
 * Parsing returns the root Config, or returns null and records the error message for getLastError.
 */
package com.tortelix.viewer;

import com.tortelix.agent.config.AgentConfig;
import com.tortelix.agent.config.AnalyzerConfig;
import com.tortelix.agent.config.AnalyzerDescription;
import com.tortelix.agent.config.AnalyzerParam;
import com.tortelix.agent.config.ClientHandlerDescription;
import com.tortelix.agent.config.FileClassifierConfig;
import com.tortelix.agent.config.GenericClassnameConfig;
import com.tortelix.agent.config.LocatorConfig;
import com.tortelix.agent.config.ManagerConnectionDescription;
import com.tortelix.agent.config.MimetypeFilterConfig;
import com.tortelix.common.ImageClassifierConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ConfigLoader
{
	private static final Logger LOG = Logger.getLogger(ConfigLoader.class.getName());

	/**
	 * Message of the most recent failed load, shared by all calls. A later successful load does
	 * not reset it.
	 */
	private static String lastError;
	
  @SuppressWarnings("unchecked")
  public static Config loadConfig(String filename)
  {
    			
		// A new Digester is made on each call, so rules and parse state are not carried from one
		// load to the next.
		Digester digester = new Digester();
		// Turns off DTD validation only; entity handling is set just below.
		digester.setValidating(false);

		// Refuse external entities in the config file
		try
		{
			// Digester passes these features to its SAX parser factory. A parser that does not
			// recognise them throws; the exception is caught and logged, and loading goes on with
			// the parser's defaults.
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			LOG.warn("Could not disable external entities: ", e);
		}

		// The root object stays at the bottom of the Digester stack and is what parse returns.
		digester.addObjectCreate("General-Configuration", Config.class);

    // Client-Configuration Setup
		digester.addObjectCreate("General-Configuration/Client-Configuration", ClientConfig.class);
		// Element names map to bean property names: the body text of log-properties is set through
		// the logProperties property of the ClientConfig on top of the stack.
		digester.addBeanPropertySetter("General-Configuration/Client-Configuration/log-properties", "logProperties");
                digester.addBeanPropertySetter("General-Configuration/Client-Configuration/client-type", "clientType");
		digester.addBeanPropertySetter("General-Configuration/Client-Configuration/log-properties-reload-delay", "reloadDelay");
		// Runs when Client-Configuration closes, passing the finished ClientConfig to
		// setClientConfig on the Config below it.
		digester.addSetNext("General-Configuration/Client-Configuration", "setClientConfig");
		
    // Classifier-Configuration Setup
		digester.addObjectCreate("General-Configuration/Classifier-Configuration", ImageClassifierConfig.class);
		// These property names match the setters the classifier parameters dialog calls on
		// ImageClassifierConfig. The element num-submissions-override maps to
		// numSubmissionsOverrideThreshold.
		digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/skin-tone-threshold", "skinToneThreshold");
		digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/num-colors-threshold", "numColorsThreshold");
		digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/height-threshold", "heightThreshold");
		digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/width-threshold", "widthThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/num-pixels-threshold", "numPixelsThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/file-size-threshold", "fileSizeThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/upper-file-size-threshold", "upperFileSizeThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/mid-file-size-threshold", "midFileSizeThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/height-width-ratio-threshold", "heightWidthRatioThreshold");
                digester.addBeanPropertySetter("General-Configuration/Classifier-Configuration/num-submissions-override", "numSubmissionsOverrideThreshold");
		digester.addSetNext("General-Configuration/Classifier-Configuration", "setImageClassifierConfig");
		                                                                                                 
    // Agent-Configuration Setup
		digester.addObjectCreate("General-Configuration/Agent-Configuration", AgentConfig.class);
		// AnalyzerConfig sits on top of AgentConfig while its children are parsed, so
		// thread-pool-size and the nested handlers attach to it, not to the agent.
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers", AnalyzerConfig.class);
                digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/thread-pool-size", "threadPoolSize");
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/FileClassifier", FileClassifierConfig.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/FileClassifier/classname", "classname");
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/FileClassifier", "setFileClassifierConfig");
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler", GenericClassnameConfig.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/classname", "classname");
		// The list is created when post-topics opens. Each topic element calls add on it with its
		// body text, and on close the whole list goes to setPostTopics of the
		// GenericClassnameConfig below.
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics", ArrayList.class);
		// Takes one argument, which addCallParam index 0 fills from the topic's body text; the
		// call is made when the topic element ends.
		digester.addCallMethod("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics/topic", "add", 1);
		digester.addCallParam("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics/topic", 0);
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler/post-topics", "setPostTopics");
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/ResultsHandler", "setResultsHandlerConfig");
         
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/Analyzer", AnalyzerDescription.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/Analyzer/classname", "classname");
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/Analyzer/key", "key");
		// parameters builds an ArrayList of AnalyzerParam objects, each added through the "add"
		// SetNext, then hands it to setInitializationParameters. An Analyzer with no parameters
		// element never has that setter called.
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters", ArrayList.class);
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters/param", AnalyzerParam.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters/param/key", "key");
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters/param/value", "value");
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters/param", "add");
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/Analyzer/parameters", "setInitializationParameters");
		// Called once for each Analyzer element, in document order.
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers/Analyzer", "addAnalyzerDescription");
		digester.addSetNext("General-Configuration/Agent-Configuration/Analyzers", "setAnalyzerConfig");
		                                                                                                
    // Locator Setup
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Locator", LocatorConfig.class);
		// Same ResultsHandler and post-topics pattern as under Analyzers, but attached through
		// setResultHandlerConfig on the LocatorConfig.
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Locator/ResultsHandler", GenericClassnameConfig.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Locator/ResultsHandler/classname", "classname");
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics", ArrayList.class);
		digester.addCallMethod("General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics/topic", "add", 1);
		digester.addCallParam("General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics/topic", 0);
		digester.addSetNext("General-Configuration/Agent-Configuration/Locator/ResultsHandler/post-topics", "setPostTopics");
		digester.addSetNext("General-Configuration/Agent-Configuration/Locator/ResultsHandler", "setResultHandlerConfig");
		// The mimetype list follows the topic pattern: each mimetype element's text is added to a
		// list that is then given to setMimeTypes.
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Locator/filter", MimetypeFilterConfig.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/Locator/filter/classname", "classname");
		digester.addObjectCreate("General-Configuration/Agent-Configuration/Locator/filter/mimetypes", ArrayList.class);
		digester.addCallMethod("General-Configuration/Agent-Configuration/Locator/filter/mimetypes/mimetype", "add", 1);
		digester.addCallParam("General-Configuration/Agent-Configuration/Locator/filter/mimetypes/mimetype", 0);
		digester.addSetNext("General-Configuration/Agent-Configuration/Locator/filter/mimetypes", "setMimeTypes");
		digester.addSetNext("General-Configuration/Agent-Configuration/Locator/filter", "setMimetypeFilterConfig");
		digester.addSetNext("General-Configuration/Agent-Configuration/Locator", "setLocatorConfig");
		                                                                                                
		digester.addObjectCreate("General-Configuration/Agent-Configuration/ClientConnectionHandler", ClientHandlerDescription.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ClientConnectionHandler/classname", "dataHandlerClassname");
		// port and accept-remote-connections arrive as text; the bean property setter converts
		// them to the types of the acceptPort and acceptRemoteConnections properties.
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ClientConnectionHandler/port", "acceptPort");
  		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ClientConnectionHandler/accept-remote-connections", "acceptRemoteConnections");
		digester.addSetNext("General-Configuration/Agent-Configuration/ClientConnectionHandler", "setClientConnectionConfig");
		                                                                                                
		digester.addObjectCreate("General-Configuration/Agent-Configuration/ManagerConnectionHandler", ManagerConnectionDescription.class);
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ManagerConnectionHandler/classname", "dataHandlerClassname");
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ManagerConnectionHandler/port", "port");
		digester.addBeanPropertySetter("General-Configuration/Agent-Configuration/ManagerConnectionHandler/address", "address");
		digester.addSetNext("General-Configuration/Agent-Configuration/ManagerConnectionHandler", "setManagerConnectionConfig");
		                                                                                                
		// Registered last for Agent-Configuration. It fires when that element closes, after every
		// nested object has been attached to the AgentConfig.
		digester.addSetNext("General-Configuration/Agent-Configuration", "setAgentConfig");

		// Strips surrounding whitespace and double quotes before the path is opened.
		filename = trimQuotes(filename);
		File source = new File(filename);
		
		Config config = null;
		
		try
		{
			// The cast holds because the first object created, Config, is what parse returns. A
			// document whose root element is not General-Configuration creates no root object, and
			// parse then returns null.
			config = (Config)digester.parse(source);
		} 
		catch (IOException e)
		{
			// Both failure kinds log the error, save its message for getLastError and print the
			// stack trace, then fall through so the method returns null. Any other exception
			// propagates to the caller.
			LOG.error("Error reading config file: ", e);
			lastError = e.getMessage();
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			LOG.error("Error reading config file: ", e);
			lastError = e.getMessage();
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Returns the message of the latest failed load, or null if no load has failed yet.
	 */
	public static String getLastError()
	{
		return lastError;
	}
								
	/**
	 * Trims whitespace, then drops one leading and one trailing double quote independently.
	 * Example: " \"conf.xml\"" trims to a 10-character string; start becomes 1 and end becomes 9,
	 * giving conf.xml. The argument must be non-null.
	 */
	private static String trimQuotes(String str)
	{
		str = str.trim();
		int start = 0;
		int end = str.length(); 
		
		if (str.startsWith("\""))
		{
			start = 1;
		}
									
    if (str.endsWith("\""))
    {
      end--;
    }
    
    // Trim off quotes
    return str.substring(start, end);
	}	
}
