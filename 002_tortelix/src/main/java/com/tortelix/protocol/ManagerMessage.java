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
import java.util.Date;
import java.util.HashMap;

/**
 * This class is communicated between clients and the manager / server
 * software.
 */

public class ManagerMessage extends SRMessage implements Serializable {

	// Constants

	static final long serialVersionUID = -2842069530408844237L;

	/**
	 * Set when the sender has further messages following this one.
	 */
	private boolean m_moreMessagesComing;
	/**
	 * Property keys are short strings because they are the map keys carried in each serialized
	 * message. Sender and receiver must agree on every value.
	 */
	public static final transient String PROP_SEED_URL = "YouAreEl";
	public static final transient String PROP_IS_COPYRIGHT_APP = "cpRt";
	public static final transient String PROP_SIGNATURE_URL = "sigURL";
	public static final transient String PROP_STRICT_SEED_LOOKUP = "Strct";
	public static final transient String PROP_SEED_CATEGORIZATON = "Incoming";
	public static final transient String PROP_SEED_ID = "SeedId";
	public static final transient String PROP_UNCERTIFIED_SEED = "Ucs";
	public static final transient String PROP_CATEGORIZATION_RESPONSE = "srsp";
	public static final transient String PROP_MIMES = "mime";
	public static final transient String PROP_MKT_MSG = "mktMsg";
	public static final transient String PROP_IMAGE_DATA = "img";
	public static final transient String PROP_ERROR_MESSAGE = "em";
	public static final transient String PROP_USER = "usr";
	public static final transient String PROP_SUBMISSION_RESPONSE = "srsp";
	public static final transient String PROP_KEYHOLE_RESPONSE = "kRsp";
	public static final transient String PROP_LOOKUP_RESPONSE = "lkup";
	public static final transient String PROP_REQUEST_ID = "rqid";
	public static final transient String PROP_DELETION_RESPONSE = "drsp";
	public static final transient String PROP_RECORD_ID = "rcId";
	public static final transient String PROP_CACHE_LEVEL = "Cash";
	public static final transient String PROP_CACHE_UPDATE = "Cup";
	public static final transient String PROP_NEW_CACHE_VERSION = "NewC";
	public static final transient String PROP_HIGHEST_CP_ID = "HCPID";
	public static final transient String PROP_UNQUALIFIED_FLAG = "UNQ";
	public static final transient String PROP_ONLY_CERTIFIED_FLAG = "CRTD";
	public static final transient String PROP_WHO_REQUEST_SEED = "WHO";
	public static final transient String PROP_PROXIED_USER = "Prx";
	public static final transient String PROP_PROXY_IDENTIFIER = "PxId";
	public static final transient String PROP_IMAGE_ITSELF = "Image";
	public static final transient String PROP_NUM_DESIRED_IMAGES = "#img";
	public static final transient String PROP_NUM_HASHES_AVAILABLE = "HsAv";
	public static final transient String PROP_CACHE_HIT_UPDATE = "Chup";
	public static final transient String PROP_REFERENCE_ID = "RfId";
	public static final transient String PROP_IMAGE_OS_TYPE = "TypO";
	public static final transient String PROP_LOGIN = "login";
	public static final transient String PROP_SUBMIT_IMAGE = "subImg";
	public static final transient String PROP_DELETE_IMAGE = "delImg";
	public static final transient String PROP_LOOKUP_IMAGE = "locImg";
	public static final transient String PROP_LOAD_IMAGE_DATA = "IData";
	public static final transient String PROP_KEYHOLE_DATA = "keyDat";
	public static final transient String PROP_IMAGE_NOTE = "addN";
	public static final transient String PROP_DEL_NOTES = "delN";
	public static final transient String PROP_GET_EXTENDED_INFO = "extInfo";
	public static final transient String PROP_CLEAR_SEEDS_ON_RETURN = "clrRet";
	public static final transient String PROP_MESSAGE_NUMBER = "Msg#";
	public static final transient String PROP_ERROR_NUMBER = "Er#";
	public static final transient String PROP_KEYWORDS = "Kwds";
	public static final transient String PROP_MKT_MSG_ID = "MktMsgId";
	public static final transient String PROP_MKT_MSG_TYPE = "MktMsgType";
	
	
	/**
	 * Static counter shared by all instances and not serialized. Only m_messageNumber travels with
	 * a message, so the number a receiver sees comes from the sender's counter. It wraps to
	 * negative after Integer.MAX_VALUE messages.
	 */
	private static transient int MessageNumber = 0;
	private int m_messageNumber;

	public enum E_VIEWER_COMMANDS {
		NOP, LOGIN, SUBMIT_IMAGE, DELETE_IMAGE, LOOKUP_IMAGE, SUBMIT_KEYHOLE_CONTAINER, UPDATE_KEYHOLE_CONTAINER, DELETE_KEYHOLE_CONTAINER, SUBMIT_NOTE, UPDATE_NOTE, DELETE_NOTE, UPDATE_CACHE, GET_CACHE_AVAILABLE, UPDATE_CACHE_HITS, SHUTTER_DOWN, IMAGE_INFO, GET_NEXT_SEEDS, CATEGORIZE_SEED, LOOKUP_SEED, MIME_TYPES, GET_MARKETING_MESSAGE, KEYWORDS, LOOKUP_USER, LOAD_IMAGE, NEXT_IMAGES_TO_REVIEW,
	};

	public enum E_MANAGER_REPLIES {
		LOGIN_ACCEPTED, LOGIN_FAILED, NOT_LOGGED_IN, IMAGE_SUBMISSION_RESPONSE, META_SUBMISSION_RESPONSE, KEYHOLE_SUBMISSION_RESPONSE, ITEM_DELETION_SUCCESSFUL, IMAGE_LOOKUP_RESPONSE, CACHE_UPDATE_RESPONSE, NUM_CACHE_AVAILABLE_RESPONSE, CACHE_HITS_RESPONSE, ERROR_OCCURRED, IMAGE_INFO_RESPONSE, NEXT_SEED_ONBOARD, NO_SEEDS_REMAINING, SEED_CATEGORIZATION_RESPONSE, SEED_NOT_FOUND, MIME_TYPES_ABOARD, MARKETING_MESSAGE_ONBOARD, KEYWORDS_REPLY, USER_LOOKUP_REPLY, IMAGE_LOADED, NEXT_IMAGES_RETURNED
	};

	// Functions

	/**
	 * Ctor, generates a unique id
	 */

	private static transient String m_locker = "Can'tUseintForThis";

	public ManagerMessage() {
		// The lock makes the read-and-increment atomic, so two threads constructing messages at
		// once never get the same number.
		synchronized (m_locker) {
			m_messageNumber = MessageNumber++;
		}
	}

	/**
	 * This constructor is used for creating reply messages and must encapsulate
	 * the request id. It also makes a new time stamp to indicate when the
	 * reply is being sent back.
	 * 
	 * @param sourceMessage
	 */
	public ManagerMessage(ManagerMessage sourceMessage) {
		// Replaces the map with a shallow copy of the request's entries, so the reply carries the
		// request id and other request properties. Values are shared with the source, but later
		// puts and removes on one map don't show in the other. This constructor takes no number
		// from the counter, so getMessageNumber returns 0 for a reply, and moreMessages starts
		// false.
		m_data = new HashMap<String, Object>(sourceMessage.m_data);
		// Overwrites any time stamp copied from the request, so "st" marks when the reply was
		// built.
		m_data.put("st", new Date());
	}

	public void setCommand(E_VIEWER_COMMANDS command) {
		m_data.put("cmd", command);
	}

	public E_VIEWER_COMMANDS getCommand() {
		// Returns null when no command was set. It throws ClassCastException if "cmd" holds
		// another type.
		E_VIEWER_COMMANDS command = (E_VIEWER_COMMANDS) m_data.get("cmd");
		return command;
	}

	public void setProperty(String property, Object value) {
		m_data.put(property, value);
	}

	public Object getProperty(String propName, boolean remove) {
		if (remove) {
			// Returns the value and takes it out of the message, so a second read gets null.
			return m_data.remove(propName);
		}
		return m_data.get(propName);
	}

	public Object getProperty(String property) {
		return m_data.get(property);
	}

	/**
	 * A property may often be a string, but not always. This function takes a
	 * property name and if a String is associated with that name, it returns
	 * that String. If the object is NOT a String, then null is returned.
	 * 
	 * @param propertyName
	 *            a String which is the name of the message property.
	 * @return the String associated with that property name or null if the
	 *         property is not associated with a String.
	 */
	public String getPropertyString(String propertyName) {
		String valueString = null;
		Object value = m_data.get(propertyName);
		if (value instanceof String) {
			valueString = (String) value;
		}
		return valueString;
	}

	public E_MANAGER_REPLIES getReply() {
		E_MANAGER_REPLIES reply = null;
		try {
			reply = (E_MANAGER_REPLIES) m_data.get("reply");
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			// Rethrown after printing, so a "reply" entry of another type still fails the caller
			// with ClassCastException.
			throw ex;
		}
		return reply;
	}

	/**
	 * A given manager reply, will have as part of it's reply structure, a key
	 * associated with the data related to the reply that was returned. This
	 * function returns that key.
	 * 
	 * @return the key based on the message type and reply contents, or null
	 *         if the reply has no associated data key.
	 */
	private String getReplyKey() {
		String replyKey = null;
		E_MANAGER_REPLIES reply = this.getReply();
		if (reply != null) {
			// Reply types with no case here give a null key, and getResponse then falls back to
			// the error message. The user-status replies are filled by setUserStatus rather than
			// setReply(type, object).
			switch (this.getReply()) {
			case USER_LOOKUP_REPLY:
			case LOGIN_ACCEPTED:
				replyKey = PROP_USER;
				break;
			case IMAGE_SUBMISSION_RESPONSE:
				replyKey = PROP_SUBMISSION_RESPONSE;
				break;
			case KEYHOLE_SUBMISSION_RESPONSE:
			case META_SUBMISSION_RESPONSE:
				replyKey = PROP_RECORD_ID;
				break;
			case IMAGE_LOOKUP_RESPONSE:
				replyKey = PROP_LOOKUP_RESPONSE;
				break;
			case ERROR_OCCURRED:
				replyKey = PROP_ERROR_MESSAGE;
				break;
			case CACHE_UPDATE_RESPONSE:
				replyKey = PROP_CACHE_UPDATE;
				break;
			case NUM_CACHE_AVAILABLE_RESPONSE:
				replyKey = PROP_NUM_HASHES_AVAILABLE;
				break;
			case CACHE_HITS_RESPONSE:
				replyKey = PROP_CACHE_HIT_UPDATE;
				break;
			case IMAGE_INFO_RESPONSE:
				replyKey = PROP_LOOKUP_RESPONSE;
				break;
			case NEXT_SEED_ONBOARD:
				replyKey = PROP_UNCERTIFIED_SEED;
				break;
			case SEED_CATEGORIZATION_RESPONSE:
				replyKey = PROP_CATEGORIZATION_RESPONSE;
				break;
			case MIME_TYPES_ABOARD:
				replyKey = PROP_MIMES;
				break;
			case KEYWORDS_REPLY:
				replyKey = PROP_KEYWORDS;
				break;
			case MARKETING_MESSAGE_ONBOARD:
				replyKey = PROP_MKT_MSG;
				break;
			}
		}
		return replyKey;
	}

	/**
	 * If the reply for this message indicates that an error occurred, than this
	 * function can be used to return the error message if there is one.
	 * 
	 * @return null if no error occurred or there is an error, but no message,
	 *         otherwise it returns the error message as a string
	 */
	public String getErrorMessage() {
		// Throws ClassCastException if setReply(ERROR_OCCURRED, ...) was given something other
		// than a String.
		String errorMessage = (String) m_data.get(PROP_ERROR_MESSAGE);
		return errorMessage;
	}

	/**
	 * Sets the error message for the reply with which the message is associated
	 * 
	 * @param errorMessage
	 *            a String that contains the message to be shared
	 */
	public void setErrorMessage(String errorMessage) {
		m_data.put(PROP_ERROR_MESSAGE, errorMessage);
	}

	public void setUserStatus(UserStatus userStatus) {
		m_data.put(PROP_USER, userStatus);

	}

	public UserStatus getUserStatus() {
		return (UserStatus) m_data.get(PROP_USER);
	}

	public UserStatus removeUserStatus() {
		return (UserStatus) m_data.remove(PROP_USER);
	}

	public void setSubmissionResponse(SubmissionResponse submissionResponse) {
		m_data.put(PROP_SUBMISSION_RESPONSE, submissionResponse);
	}

	public SubmissionResponse getSubmissionResponse() {
		return (SubmissionResponse) m_data.get(PROP_SUBMISSION_RESPONSE);
	}

	public void setMatchingSignature(MatchingSignature matchingSignature) {
		m_data.put(PROP_LOOKUP_RESPONSE, matchingSignature);
	}

	/**
	 * @return a matching signature object containing the matching signatures
	 *         or null if none was set.
	 */
	public MatchingSignature getMatchingSignature() {
		return (MatchingSignature) m_data.get(PROP_LOOKUP_RESPONSE);
	}

	public Object getResponse() {
		String key = getReplyKey();
		if (key == null) {
			// With no reply set, or with an unmapped reply, the error message is returned, or null
			// if none was set.
			key = PROP_ERROR_MESSAGE;
		}
		return m_data.get(key);
	}

	public int getRequestId() {
		// -1 means no request id was set. A stored -1 reads the same.
		int returnVal = -1;
		Integer requestId = (Integer) m_data.get(PROP_REQUEST_ID);
		if (requestId != null) {
			returnVal = requestId.intValue();
		}
		return returnVal;
	}

	public void setRequestId(int requestId) {
		m_data.put(PROP_REQUEST_ID, new Integer(requestId));
	}

	/**
	 * When viewers add a request, they package it up into this class. Their
	 * request could be to add an image signature or delete one, or add a
	 * note or delete one and so on. All of these commands get dealt with
	 * via this single function.
	 * 
	 * @param requestType
	 *            describes the kind of request to be made.
	 * @param requestObject
	 *            is the specific data associated with that request.
	 */
	public void addRequest(E_VIEWER_COMMANDS requestType, Object requestObject) {
		// The command is stored even when null, which clears any earlier command. For commands
		// without a case, such as NOP or UPDATE_CACHE, only the command is kept and requestObject
		// is dropped.
		this.setCommand(requestType);
		if (requestType != null) {
			switch (requestType) {
			case LOOKUP_USER:
			// LOOKUP_USER shares the login slot, so getLoginRequest reads its payload too.
			case LOGIN:
				m_data.put(PROP_LOGIN, requestObject);
				break;
			case SUBMIT_IMAGE:
			// Deletions share the submission slot, so getImageSubmissionRecord serves both
			// commands.
			case DELETE_IMAGE:
				m_data.put(PROP_SUBMIT_IMAGE, requestObject);
				break;
			case SUBMIT_KEYHOLE_CONTAINER:
			case DELETE_KEYHOLE_CONTAINER:
			case UPDATE_KEYHOLE_CONTAINER:
				m_data.put(PROP_KEYHOLE_DATA, requestObject);
				break;
			case SUBMIT_NOTE:
			case UPDATE_NOTE:
			case DELETE_NOTE:
				m_data.put(PROP_IMAGE_NOTE, requestObject);
				break;
			case IMAGE_INFO:
				m_data.put(PROP_LOAD_IMAGE_DATA, requestObject);
				break;
			case LOOKUP_IMAGE:
				m_data.put(PROP_LOOKUP_IMAGE, requestObject);
				break;
			}
		}
	}

	public void setReply(E_MANAGER_REPLIES reply) {
		m_data.put("reply", reply);
	}

	public void setReply(E_MANAGER_REPLIES replyType, Object reply) {
		this.setReply(replyType);
		// setReply(replyType) has already run, so a null replyType stores a null reply and then
		// throws NullPointerException here. Reply types without a case keep only the type, and the
		// reply object is dropped.
		switch (replyType) {
		case IMAGE_SUBMISSION_RESPONSE:
			m_data.put(PROP_SUBMISSION_RESPONSE, reply);
			break;
		case KEYHOLE_SUBMISSION_RESPONSE:
		case META_SUBMISSION_RESPONSE:
			m_data.put(PROP_RECORD_ID, reply);
			break;
		case IMAGE_LOOKUP_RESPONSE:
			m_data.put(PROP_LOOKUP_RESPONSE, reply);
			break;
		case ERROR_OCCURRED:
			m_data.put(PROP_ERROR_MESSAGE, reply);
			break;
		case CACHE_UPDATE_RESPONSE:
			m_data.put(PROP_CACHE_UPDATE, reply);
			break;
		case NUM_CACHE_AVAILABLE_RESPONSE:
			m_data.put(PROP_NUM_HASHES_AVAILABLE, reply);
			break;
		case NEXT_SEED_ONBOARD:
			m_data.put(PROP_UNCERTIFIED_SEED, reply);
			break;
		case SEED_CATEGORIZATION_RESPONSE:
			m_data.put(PROP_CATEGORIZATION_RESPONSE, reply);
			break;
		case MIME_TYPES_ABOARD:
			m_data.put(PROP_MIMES, reply);
			break;
		case KEYWORDS_REPLY:
			m_data.put(PROP_KEYWORDS, reply);
			break;
		case MARKETING_MESSAGE_ONBOARD:
			m_data.put(PROP_MKT_MSG, reply);
			break;
		}
	}

	public SubmissionRecord getImageSubmissionRecord(boolean remove) {
		if (remove) {
			return (SubmissionRecord) m_data.remove(PROP_SUBMIT_IMAGE);
		}
		return (SubmissionRecord) m_data.get(PROP_SUBMIT_IMAGE);
	}

	public void setLoginRequest(LoginRequest loginRequest) {
		m_data.put(PROP_LOGIN, loginRequest);
	}

	public LoginRequest getLoginRequest(boolean remove) {
		if (remove) {
			return (LoginRequest) m_data.remove(PROP_LOGIN);
		}
		return (LoginRequest) m_data.get(PROP_LOGIN);
	}

	public ImageNote getImageNote(boolean remove) {
		if (remove) {
			return (ImageNote) m_data.remove(PROP_IMAGE_NOTE);
		}
		return (ImageNote) m_data.get(PROP_IMAGE_NOTE);
	}

	public KeyholeContainerData getKeyholeContainer(boolean remove) {
		if (remove) {
			return (KeyholeContainerData) m_data.remove(PROP_KEYHOLE_DATA);
		}
		return (KeyholeContainerData) m_data.get(PROP_KEYHOLE_DATA);
	}

	/**
	 * On the server side, if an operation succeeded, the submission of a new
	 * image, does this message reply contain the record id that was allocated
	 * for that image.
	 * 
	 * @return the id of the newly created database entry for the item
	 */
	public Long getResultingRecordId() {
		// Returns null when absent. Throws ClassCastException if setReply stored a record id that
		// is not a Long.
		return (Long) m_data.get(PROP_RECORD_ID);
	}

	public void setResultingRecordId(long id) {
		m_data.put(PROP_RECORD_ID, new Long(id));
	}

	public void setSignature(Signature signature) {
		m_data.put(PROP_LOOKUP_IMAGE, signature);
	}

	public Signature getSignature(boolean remove) {
		if (remove) {
			return (Signature) m_data.remove(PROP_LOOKUP_IMAGE);
		}
		return (Signature) m_data.get(PROP_LOOKUP_IMAGE);
	}

	public void setNewCacheVersionNumber(int newCacheVersion) {
		m_data.put(PROP_NEW_CACHE_VERSION, new Integer(newCacheVersion));
	}

	public int getOSImageOSType() {
		return getIntegerValue(PROP_IMAGE_OS_TYPE);
	}

	public void setOSImageOSType(int osType) {
		m_data.put(PROP_IMAGE_OS_TYPE, new Integer(osType));
	}

	public long getLongValue(String name) {
		// -1 is returned for a missing entry and can't be told apart from a stored -1. A value of
		// another type throws ClassCastException.
		long returnVal = -1;
		Long value = (Long) m_data.get(name);
		if (value != null) {
			returnVal = value.longValue();
		}
		return returnVal;
	}

	public int getIntegerValue(String name) {
		// The same -1 convention as getLongValue, also used by getOSImageOSType and getErrorCode.
		int returnVal = -1;
		Integer value = (Integer) m_data.get(name);
		if (value != null) {
			returnVal = value.intValue();
		}
		return returnVal;
	}

	/**
	 * if more messages is true, then it has more specific messages to be sent
	 * from the sender.
	 * 
	 * @param moreMessages
	 */
	public void moreMessages(boolean moreMessages) {
		m_moreMessagesComing = moreMessages;
	}

	public boolean moreMessages() {
		return m_moreMessagesComing;
	}

	public int getMessageNumber() {
		return m_messageNumber;
	}

	public int getErrorCode() {
		return getIntegerValue(PROP_ERROR_NUMBER);
	}

	public void setErrorCode(int errorCode) {
		this.setAttribute(PROP_ERROR_NUMBER, new Integer(errorCode));
	}

	public UserStatus getProxiedUser() {
		UserStatus user = null;
		// Returns null when no proxied user was attached.
		if (getAttribute(PROP_PROXIED_USER) != null) {
			user = (UserStatus) this.getAttribute(PROP_PROXIED_USER);
		}
		return user;
	}

	public void setProxiedUser(UserStatus user) {
		this.setAttribute(PROP_PROXIED_USER, user);
	}

	public void setProxyIdentifier(int identifier) {
		this.setAttribute(PROP_PROXY_IDENTIFIER, Integer.valueOf(identifier));
	}

	public int getProxyIdentifier() {
		// Unlike the -1 getters, this one returns 0 when no identifier is set.
		int proxyId = 0;
		if (this.getAttribute(PROP_PROXY_IDENTIFIER) != null) {
			proxyId = (Integer) this.getAttribute(PROP_PROXY_IDENTIFIER);
		}
		return proxyId;
	}

	public boolean isProxiedRequest() {
		// A request counts as proxied by the presence of the proxied user alone. The proxy
		// identifier is not checked.
		return (this.getAttribute(PROP_PROXIED_USER) != null);
	}

}
