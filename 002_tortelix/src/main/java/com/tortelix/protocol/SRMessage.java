package com.tortelix.protocol;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A base class for any TorteLix-specific messages that extend the application functionality. Classes that derive from
 *  this class should deal with functionality such as customized serialization, class-specific instance variables, and 
 *  more detailed methods that manipulate their equivalent 'protocol' class. This class also handles SR-specific
 * data such as timestamps.
 */
public class SRMessage implements Serializable {

    protected Map<String, Object> m_data = null;
    private static final transient long serialVersionUID = -5946081407027768997L;
    
    protected String m_separator = "&";
    
    public static final transient String SENT_TIMESTAMP = "st"; 
    
    public static final transient String MESSAGE_COMMAND = "cmd";
    public static final transient String MESSAGE_REPLY = "reply";
   
    // SimpleDateFormat is not thread-safe
    public static transient SimpleDateFormat m_dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

    
    /**
     * Each message records its creation time under "st" as a Date.
     */
    public SRMessage(){
        m_data = new HashMap<String, Object>();
        m_data.put(SENT_TIMESTAMP, new Date());
    }

    public void setSeparator(String separator){
    	m_separator = separator;
    }
    
    public String setSeparator(){
    	return m_separator;
    }

    public Date getSentTime(){
    	return (Date)m_data.get(SENT_TIMESTAMP);
    }
    
    public void setAttribute(String name, Object value){
    	m_data.put( name, value );
    }
    
    public Object getAttribute(String name) {
    	return m_data.get( name );
    }

    public Object removeAttribute(String name){
    	return m_data.remove( name );
    }

    /**
     * Returns a copy, so changes to it do not reach the message.
     */
    public Map getAttributes(){
    	return new HashMap(m_data);
    }

    /**
     * Adopts the given map itself rather than a copy, so the caller's later changes show up here;
     * a map without "st" makes getSentTime return null.
     */
    public void setAttributes(Map<String, Object> newData){
    	m_data = newData;
    }

    /**
     * Throws ClassCastException when the stored value is not a String.
     */
    public String getStringAttribute(String name){
    	return (String)m_data.get(name);
    }
    
    /**
     * Every entry, the last included, ends with the separator, and null values print as empty,
     * e.g. "cmd=X&st=...&"; entry order follows HashMap iteration and is not fixed.
     */
    public String toString() {
    	StringBuffer messageBuffer = new StringBuffer();
    	
    	Set<Map.Entry<String, Object>> dataSet = m_data.entrySet();
    	
    	for( Iterator<Map.Entry<String, Object>> li = dataSet.iterator(); li.hasNext(); ) {
    		Map.Entry<String, Object> currEntry = li.next();
    		messageBuffer.append(currEntry.getKey());
    		messageBuffer.append("=");
    		if( currEntry.getValue() != null )
    			messageBuffer.append(currEntry.getValue().toString());
    		messageBuffer.append(m_separator);
    	}

    	return messageBuffer.toString();
    }
    
}
