/*
 * Holds a message as a map of named attributes, stamped with the time it was built. It offers
 * plain get, set and remove access and a toString that joins key=value pairs with a separator that
 * can be changed. Subclasses such as ManagerMessage use m_data directly with their own keys, so
 * those keys must not clash with st, cmd or reply. The map and the separator are serialized with
 * the object; the date format is static and is not.
 */
package com.tortelix.protocol;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SRMessage implements Serializable
{
    /**
     * Created in the constructor and replaced wholesale by setAttributes.
     */
    protected Map<String, Object> m_data = null;
    protected String m_separator = "&";

    private static final long serialVersionUID = -5946081407027768997L;

    // Message attributes common across all SR application messages:

    // Time the message object was created
    public static final transient String SENT_TIMESTAMP     = "st";
    public static final transient String MESSAGE_COMMAND    = "cmd";
    public static final transient String MESSAGE_REPLY      = "reply";

    public static transient SimpleDateFormat m_dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" );

    /**
     * SENT_TIMESTAMP is set on every new message at construction time.
     */
    public SRMessage()
    {
        m_data = new HashMap<String, Object>();
        m_data.put( SENT_TIMESTAMP, new Date() );
    }

    public void setSeparator( String separator )
    {
        m_separator = separator;
    }

    /**
     * Returns the current separator without changing it.
     */
    public String setSeparator()
    {
        return m_separator;
    }

    public Date getSentTime()
    {
        return (Date)m_data.get( SENT_TIMESTAMP );
    }

    public void setAttribute( String name, Object value )
    {
        m_data.put( name, value );
    }

    public Object getAttribute( String name )
    {
        return m_data.get( name );
    }

    public Object removeAttribute( String name )
    {
        return m_data.remove( name );
    }

    /**
     * Returns a shallow copy: adding or removing entries in the result leaves the message
     * unchanged, but the value objects are shared.
     */
    public Map getAttributes()
    {
        return new HashMap( m_data );
    }

    /**
     * Replaces the map rather than merging into it. Afterwards the message uses the caller's map,
     * so later changes to that map show through. SENT_TIMESTAMP, cmd and reply are lost unless
     * newData holds them.
     */
    public void setAttributes( Map<String, Object> newData )
    {
        m_data = newData;
    }

    public String getStringAttribute( String name )
    {
        return (String)m_data.get( name );
    }

    /**
     *  concatenate message pairs into a String 
     */
    public String toString()
    {
        // Writes key=, the value and the separator for each entry, including after the last one; a
        // null value gives just key=. Order follows HashMap iteration and is not fixed. Example
        // with "&": cmd=LOGIN and rqid=7 give cmd=LOGIN&rqid=7& or rqid=7&cmd=LOGIN&, plus the st
        // entry.
        StringBuffer messageBuffer = new StringBuffer();
        Set<Map.Entry<String, Object>> dataSet = m_data.entrySet();
        Iterator<Map.Entry<String, Object>> li = dataSet.iterator();

        while ( li.hasNext() )
        {
            java.util.Map.Entry<String, Object> currEntry = li.next();
            messageBuffer.append( currEntry.getKey() );
            messageBuffer.append( "=" );
            
            if ( currEntry.getValue() != null )
            {
                messageBuffer.append( currEntry.getValue().toString() );
            }
            messageBuffer.append( m_separator );
        }

        return messageBuffer.toString();
    }
}
