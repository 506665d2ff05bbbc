/*
 * Carries both a viewer's request to a manager and the manager's reply in the attribute map
 * inherited from SRMessage. A sender calls addRequest, which stores the command and request id and
 * puts the payload under a key chosen by the command. The receiver reads the payload back with
 * typed getters such as getLoginRequest or getSignature, which can also remove it. The reply is
 * written with setReply(type, object) and found again by getResponse through getReplyKey. Every
 * typed getter casts, so the stored object's class must match the getter used on that key.
 */
package com.tortelix.protocol;

import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.SubmissionResponse;
import com.tortelix.protocol.responses.UserStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class ManagerMessage extends SRMessage implements Serializable
{
	/**
	 * Serialization accepts this identifier at package access because it is static final long.
	 * Changing it makes streams written earlier fail to deserialize with InvalidClassException.
	 */
	static final long serialVersionUID = -2842069530408844237L;

    /**
     * addRequest uses this value to pick the payload key. NOP, UPDATE_CACHE, GET_CACHE_AVAILABLE,
     * UPDATE_CACHE_HITS and SHUTTER_DOWN store only the command and request id there.
     */
    public static enum E_VIEWER_COMMANDS
    {
        NOP, LOGIN,
        SUBMIT_IMAGE, 
        DELETE_IMAGE, 
        LOOKUP_IMAGE, 
        SUBMIT_KEYHOLE_CONTAINER, 
        UPDATE_KEYHOLE_CONTAINER, 
        DELETE_KEYHOLE_CONTAINER,  
        SUBMIT_NOTE, 
        UPDATE_NOTE, 
        DELETE_NOTE,
        UPDATE_CACHE,
        GET_CACHE_AVAILABLE,
        UPDATE_CACHE_HITS,
        SHUTTER_DOWN,
        IMAGE_INFO
    }
    
    /**
     * Stored under SRMessage.MESSAGE_REPLY. Neither getReplyKey nor setReply maps LOGIN_FAILED,
     * NOT_LOGGED_IN or ITEM_DELETION_SUCCESSFUL to a payload key.
     */
    public static enum E_MANAGER_REPLIES
    {
        LOGIN_ACCEPTED,
        LOGIN_FAILED,
        NOT_LOGGED_IN,
        IMAGE_SUBMISSION_RESPONSE,
        META_SUBMISSION_RESPONSE,
        KEYHOLE_SUBMISSION_RESPONSE,
        ITEM_DELETION_SUCCESSFUL,
        IMAGE_LOOKUP_RESPONSE,
        CACHE_UPDATE_RESPONSE,
        NUM_CACHE_AVAILABLE_RESPONSE,
        CACHE_HITS_RESPONSE,
        ERROR_OCCURRED,
        IMAGE_INFO_RESPONSE
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  Message attribute reference
    //
    ///////////////////////////////////////////////////////////////////////////
    public static final transient String PROP_IMAGE_DATA                        = "img";
    /**
     * These strings are the keys in m_data and appear verbatim in toString output. They must
     * differ from each other and from the base keys st, cmd and reply, or the entries overwrite
     * one another.
     */
    public static final transient String PROP_ERROR_MESSAGE                     = "em";
    public static final transient String PROP_USER                              = "usr";
    public static final transient String PROP_SUBMISSION_RESPONSE               = "srsp";
    public static final transient String PROP_KEYHOLE_RESPONSE                  = "kRsp";
    public static final transient String PROP_LOOKUP_RESPONSE                   = "lkup";
    public static final transient String PROP_REQUEST_ID                        = "rqid";
    public static final transient String PROP_DELETION_RESPONSE                 = "drsp";
    public static final transient String PROP_RECORD_ID                         = "rcId";
    public static final transient String PROP_CACHE_LEVEL                       = "Cash";
    public static final transient String PROP_CACHE_UPDATE                      = "Cup";
    public static final transient String PROP_NEW_CACHE_VERSION                 = "NewC";
    public static final transient String PROP_HIGHEST_CP_ID                     = "HCPID";
    public static final transient String PROP_NUM_HASHES_AVAILABLE              = "HsAv";
    public static final transient String PROP_CACHE_HIT_UPDATE                  = "Chup";
    public static final transient String PROP_IMAGE_OS_TYPE                     = "TypO";

    /**
     * Keys for request payloads, written by addRequest and the typed setters and read back by the
     * matching getters.
     */
    public static final transient String PROP_LOGIN                             = "login";
    public static final transient String PROP_SUBMIT_IMAGE                      = "subImg";
    public static final transient String PROP_DELETE_IMAGE                      = "delImg";
    public static final transient String PROP_LOOKUP_IMAGE                      = "locImg";
    public static final transient String PROP_LOAD_IMAGE_DATA                   = "IData";
    public static final transient String PROP_KEYHOLE_DATA                      = "keyDat";
    public static final transient String PROP_IMAGE_NOTE                        = "addN";
    public static final transient String PROP_DEL_NOTES                         = "delN";
    public static final transient String PROP_GET_EXTENDED_INFO                 = "extInfo";
    

    /**
     * Hides SRMessage.m_dateFormat, so code naming ManagerMessage.m_dateFormat gets this separate
     * instance. Being static, it is never part of the serialized state.
     */
    public static transient SimpleDateFormat m_dateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss z" );
    
    public ManagerMessage()
    {
        super();
    }
    
    /**
     * Overwrites any earlier command. getCommand casts the stored value, so a non-enum put under
     * MESSAGE_COMMAND through setAttribute makes it throw ClassCastException.
     */
    public void setCommand( E_VIEWER_COMMANDS command )
    {
        m_data.put( SRMessage.MESSAGE_COMMAND, command );
    }
    
    /**
     * Returns null when no command was set, for example on a message built only with setReply.
     */
    public E_VIEWER_COMMANDS getCommand()
    {
        E_VIEWER_COMMANDS command = (E_VIEWER_COMMANDS) m_data.get( SRMessage.MESSAGE_COMMAND );
        return command;
    }
    
    /**
     * Accepts any key, including the base keys cmd and reply, and overwrites what was there.
     */
    public void setProperty( String property, Object value )
    {
        m_data.put( property, value );
    }
    /**
     * Convenience function to get the signature (lookup image) property;
     * propName is not used.
     * @param propName
     * @param remove true to remove the property from the message
     * @return the signature property value
     */
    public Object getProperty( String propName, boolean remove )
    {
        if ( remove ) 
        {
            return m_data.remove( PROP_LOOKUP_IMAGE );
        }
        else
        {
            return m_data.get( PROP_LOOKUP_IMAGE );
        }
    }
    
    /**
     * Unlike the two-argument overload, this reads the key it is given and never removes anything.
     */
    public Object getProperty( String property )
    {
        return m_data.get( property );
    }
    
    /**
     * Returns null until setReply runs. getReplyKey, and through it getResponse, need this to be
     * set.
     */
    public E_MANAGER_REPLIES getReply()
    {
        E_MANAGER_REPLIES reply = (E_MANAGER_REPLIES) m_data.get( SRMessage.MESSAGE_REPLY );
        return reply;
    }


    /**
     * Returns the key under which the current reply type's payload sits, or null when the type has
     * none. getReply() must be non-null, because switching on a null enum throws
     * NullPointerException. LOGIN_ACCEPTED, CACHE_HITS_RESPONSE and IMAGE_INFO_RESPONSE have keys
     * here, but setReply stores nothing for them. Their payloads must instead come from
     * setUserStatus, setProperty or setMatchingSignature.
     */
    private String getReplyKey()
    {
        String reply = null;
        
        switch ( getReply() )
        {
        case LOGIN_ACCEPTED:
            reply = PROP_USER;
            break;
          
        case IMAGE_SUBMISSION_RESPONSE:
            reply = PROP_SUBMISSION_RESPONSE;
            break;
            
        case KEYHOLE_SUBMISSION_RESPONSE:
        case META_SUBMISSION_RESPONSE:
            reply = PROP_RECORD_ID;
            break;
                    
        case IMAGE_LOOKUP_RESPONSE:
            reply = PROP_LOOKUP_RESPONSE;
            break;
            
        case ERROR_OCCURRED:
            reply = PROP_ERROR_MESSAGE;
            break;
            
        case CACHE_UPDATE_RESPONSE:
            reply = PROP_CACHE_UPDATE;
            break;
            
        case NUM_CACHE_AVAILABLE_RESPONSE:
            reply = PROP_NUM_HASHES_AVAILABLE;
            break;
            
        case CACHE_HITS_RESPONSE:
            reply = PROP_CACHE_HIT_UPDATE;
            break;
            
        // Shares PROP_LOOKUP_RESPONSE with IMAGE_LOOKUP_RESPONSE. Control then falls into default,
        // which only breaks, so this key is kept.
        case IMAGE_INFO_RESPONSE:
            reply = PROP_LOOKUP_RESPONSE;
            
        default:
            break;     
        }
        
        return reply;
    }
    
    /**
     * Returns null if nothing was stored. Throws ClassCastException if a non-String is there, for
     * example after setReply(ERROR_OCCURRED, someObject).
     */
    public String getErrorMessage()
    {
        String errorMessage = (String)m_data.get( PROP_ERROR_MESSAGE );

        return errorMessage;
    }
    
    public void setErrorMessage( String errorMessage )
    {
        m_data.put( PROP_ERROR_MESSAGE, errorMessage );
    }
    
    public void setUserStatus( UserStatus userStatus )
    {
        m_data.put( PROP_USER, userStatus );
    }

    public UserStatus getUserStatus()
    {
        return (UserStatus) m_data.get( PROP_USER );
    }

    public void setSubmissionResponse( SubmissionResponse submissionResponse )
    {
        m_data.put( PROP_SUBMISSION_RESPONSE, submissionResponse );
    }

    public SubmissionResponse getSubmissionResponse()
    {
        return (SubmissionResponse) m_data.get( PROP_SUBMISSION_RESPONSE );
    }
  
    /**
     * Uses the same key as IMAGE_LOOKUP_RESPONSE and IMAGE_INFO_RESPONSE payloads, so getResponse
     * returns this object for either reply type.
     */
    public void setMatchingSignature( MatchingSignature matchingSignature )
    {
        m_data.put( PROP_LOOKUP_RESPONSE, matchingSignature );
    }

    public MatchingSignature getMatchingSignature()
    {
        return (MatchingSignature) m_data.get( PROP_LOOKUP_RESPONSE );
    }

    /**
     * Finds the payload for the current reply type; when that type has no key, it falls back to
     * the error message. Example: after setReply(LOGIN_FAILED) and setErrorMessage("bad
     * password"), getReplyKey returns null, so the call returns "bad password".
     */
    public Object getResponse()
    {
        String key = getReplyKey();
        
        if (key == null)
        {
            key = PROP_ERROR_MESSAGE;
        }
        
        return m_data.get( key );
    }

    /**
     * Returns -1 when no id is stored, so an absent id cannot be told apart from one set to -1.
     */
    public int getRequestId()
    {
        int returnVal = -1;
        Integer requestId = (Integer)m_data.get( PROP_REQUEST_ID );
        
        if (requestId != null)
        {
            returnVal = requestId;
        }
        
        return returnVal;
    }

    public void setRequestId( int requestId )
    {
        m_data.put( PROP_REQUEST_ID, new Integer( requestId ) );
    }
     
    /**
     * Sets the command and request id, then stores requestObject unchecked under a key chosen by
     * requestType. Several types share one key; SUBMIT_IMAGE and DELETE_IMAGE both use
     * PROP_SUBMIT_IMAGE. A second addRequest of either kind on the same message therefore replaces
     * the first payload.
     */
    public void addRequest( E_VIEWER_COMMANDS requestType, int requestId , Object requestObject )
    {
        setCommand ( requestType );
        setRequestId( requestId );

        switch ( requestType )
        {
            case LOGIN:
            {
                String key = PROP_LOGIN;
                m_data.put( key, requestObject );
                break;
            }
            
            case SUBMIT_IMAGE:
            case DELETE_IMAGE:
            {
                String key = PROP_SUBMIT_IMAGE;
                m_data.put( key, requestObject );
                break;
            }
            
            case SUBMIT_KEYHOLE_CONTAINER:
            case DELETE_KEYHOLE_CONTAINER:
            case UPDATE_KEYHOLE_CONTAINER:
            {
                String key = PROP_KEYHOLE_DATA;
                m_data.put( key, requestObject );
                break;
            }

            case SUBMIT_NOTE:
            case UPDATE_NOTE:
            case DELETE_NOTE:
            {
                String key = PROP_IMAGE_NOTE;
                m_data.put( key, requestObject );
                break;
            }

            // Read back with getProperty(PROP_LOAD_IMAGE_DATA); no typed getter in this class
            // reads this key.
            case IMAGE_INFO:
            {
                String key = PROP_LOAD_IMAGE_DATA;
                m_data.put( key, requestObject );
                break;
            }
                
            // Uses the same key as setSignature, so both getSignature and the two-argument
            // getProperty return this payload.
            case LOOKUP_IMAGE:
            {
                String key = PROP_LOOKUP_IMAGE;
                m_data.put( key, requestObject );
                break;
            }   
            
            default:
                break;
        }
    }

    /**
     * Records only the reply type; the payload needs the two-argument overload or a typed setter.
     */
    public void setReply( E_MANAGER_REPLIES reply )
    {
        m_data.put( MESSAGE_REPLY, reply );
    }

    /**
     * Records the type, then stores reply under the key getReplyKey will look up. For
     * LOGIN_ACCEPTED, LOGIN_FAILED, NOT_LOGGED_IN, ITEM_DELETION_SUCCESSFUL, CACHE_HITS_RESPONSE
     * and IMAGE_INFO_RESPONSE, the reply object is dropped and only the type is kept.
     */
    public void setReply( E_MANAGER_REPLIES replyType, Object reply )
    {
        setReply( replyType );
        switch ( replyType )
        {
        case IMAGE_SUBMISSION_RESPONSE:
        {
            String key = PROP_SUBMISSION_RESPONSE;
            m_data.put( key, reply );
            break;
        }

        // getResultingRecordId casts this value to Long, so reply must be a Long for that getter
        // to work.
        case KEYHOLE_SUBMISSION_RESPONSE:
        case META_SUBMISSION_RESPONSE:
        {
            String key = PROP_RECORD_ID;
            m_data.put( key, reply );
            break;
        }

        case IMAGE_LOOKUP_RESPONSE:
        {
            String key = PROP_LOOKUP_RESPONSE;
            m_data.put( key, reply );
            break;
        }

        case ERROR_OCCURRED:
        {
            String key = PROP_ERROR_MESSAGE;
            m_data.put( key, reply );
            break;
        }

        case CACHE_UPDATE_RESPONSE:
        {
            String key = PROP_CACHE_UPDATE;
            m_data.put( key, reply );
            break;
        }

        case NUM_CACHE_AVAILABLE_RESPONSE:
        {
            String key = PROP_NUM_HASHES_AVAILABLE;
            m_data.put( key, reply );
            break;
        }

        default:
            break;     
        }
    }

    /**
     * With remove true the payload is taken out, and a later call returns null. DELETE_IMAGE
     * payloads are read here too, because addRequest stores them under this key.
     */
    public SubmissionRecord getImageSubmissionRecord( boolean remove )
    {
        if ( remove )
        {
            return (SubmissionRecord) m_data.remove( PROP_SUBMIT_IMAGE );
        }
        else
        {
            return (SubmissionRecord) m_data.get( PROP_SUBMIT_IMAGE );
        }
    }

    /**
     * Uses the same key as addRequest(LOGIN, ...).
     */
    public void setLoginRequest( LoginRequest loginRequest )
    {
        m_data.put( PROP_LOGIN, loginRequest );
    }

    public LoginRequest getLoginRequest( boolean remove )
    {
        if ( remove )
        {
            return (LoginRequest) m_data.remove( PROP_LOGIN );
        }
        else
        {
            return (LoginRequest) m_data.get( PROP_LOGIN );
        }
    }
    
    
    /**
     * Returns the payload of SUBMIT_NOTE, UPDATE_NOTE and DELETE_NOTE alike; getCommand tells
     * which one it is.
     */
    public ImageNote getImageNote( boolean remove )
    {
        if ( remove )
        {
            return (ImageNote) m_data.remove( PROP_IMAGE_NOTE );
        }
        else
        {
            return (ImageNote) m_data.get( PROP_IMAGE_NOTE );
        }
    }

    /**
     * Shared by the SUBMIT, UPDATE and DELETE keyhole commands; getCommand tells them apart.
     */
    public KeyholeContainerData getKeyholeContainer( boolean remove )
    {
        if ( remove )
        {
            return (KeyholeContainerData) m_data.remove( PROP_KEYHOLE_DATA );
        }
        else
        {
            return (KeyholeContainerData) m_data.get( PROP_KEYHOLE_DATA );
        }
    }

    /**
     * Returns null when unset, whereas getLongValue(PROP_RECORD_ID) would return -1.
     */
    public Long getResultingRecordId()
    {
        return (Long) m_data.get( PROP_RECORD_ID );
    }

    public void setResultingRecordId( long id )
    {
        m_data.put( PROP_RECORD_ID, new Long( id ) );
    }

    public void setSignature( Signature signature )
    {
        m_data.put( PROP_LOOKUP_IMAGE, signature );
    }

    public Signature getSignature( boolean remove )
    {
        if ( remove )
        {
            return (Signature) m_data.remove( PROP_LOOKUP_IMAGE );
        }
        else
        {
            return (Signature) m_data.get( PROP_LOOKUP_IMAGE );
        }
    }
    
    /**
     * Read back with getIntegerValue(PROP_NEW_CACHE_VERSION), which yields -1 when unset.
     */
    public void setNewCacheVersionNumber( int newCacheVersion )
    {
        m_data.put( PROP_NEW_CACHE_VERSION, new Integer( newCacheVersion ) );
    }

    /**
     * Delegates to getIntegerValue, so an unset type reads as -1.
     */
    public int getOSImageOSType() 
    {
       return getIntegerValue(PROP_IMAGE_OS_TYPE);
    }

    public void setOSImageOSType(int osType) 
    {
    	m_data.put( PROP_IMAGE_OS_TYPE, new Integer( osType ) );
    }
	
	
    /**
     * Returns -1 for an absent key or null value. An Integer stored under the key throws
     * ClassCastException; getLongValue(PROP_REQUEST_ID) is one example.
     */
    public long getLongValue( String name )
    {
        long returnVal = -1;
        Long value = (Long)m_data.get( name );
        
        if (value != null)
        {
            returnVal = value;
        }
        
        return returnVal;
    }
    

    /**
     * The same rule applies for Integer: getIntegerValue(PROP_RECORD_ID) after
     * setResultingRecordId throws ClassCastException, because that value is a Long.
     */
    public int getIntegerValue( String name )
    {
        int returnVal = -1;
        Integer value = (Integer)m_data.get( name );
        
        if (value != null)
        {
            returnVal = value;
        }
        
        return returnVal;
    }
}
