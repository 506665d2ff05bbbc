/*
 * Account record for a user: credentials, name and email, enabled, law-enforcement, crawler and
 * admin flags, a weight, a numeric status, an offline maximum, a department id, an expiration date
 * with an expired flag, and a bitmask of user attributes. Nearly every member is a plain accessor;
 * the logic sits in checkPassword, getFullname, canSubmit and hasRights.
 */
package com.tortelix.protocol.responses;

import com.tortelix.protocol.requests.Category;

import java.io.Serializable;
import java.util.Date;

public class UserStatus implements Serializable, Response {
	static final long serialVersionUID = -5257499691190901423L;	
	/**
	 * Values intended for the status field; setStatus stores any int without checking it against
	 * these.
	 */
	public static final int STATUS_NOT_RATED = 1;
	public static final int STATUS_TRUSTED = 2;
	public static final int STATUS_UNTRUSTED = 3;	
	public static final transient int CRAWLER_ID = 1;

	protected int id;
	protected String username;
	protected String password;
	protected String firstName;
	protected String lastName;
	protected String emailAddress;

	protected Date expirationDate;
	protected boolean isExpired;
	
	protected boolean bEnabled;
	protected boolean bLawEnforcement;
	protected boolean bCrawler;
	protected int weight;
	protected int status;

	protected int offlineMax;
	protected boolean bIsAdmin;
	
	protected int departmentId;
	protected long userAttributes;
	
	public UserStatus() {}
	
	public UserStatus(String username, String password) {
		this();
		setUsername(username);
		setPassword(password);
	}

	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}	

	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isEnabled() {
		return bEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.bEnabled = enabled;
	}

	public boolean isLawEnforcement() {
		return bLawEnforcement;
	}

	public void setLawEnforcement(boolean lawEnforcement) {
		this.bLawEnforcement = lawEnforcement;
	}	

	/**
	 * Returns the stored bCrawler flag; it does not compare id with CRAWLER_ID as
	 * Submitter.isCrawler does.
	 */
	public boolean isCrawler() {
		return bCrawler;
	}

	public void setCrawler(boolean isCrawler) { 
		this.bCrawler = isCrawler;
	}
	
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}	
	
	public void setStatus(int status){
		this.status=status;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	/**
	 * Compares with String.equals on the stored password, so a password must be set before this is
	 * called.
	 */
	public boolean checkPassword(String password) {
		return getPassword().equals(password);
	}
	
	public boolean isAdmin() {
		return this.bIsAdmin;
	}
	
	public void setAdmin(boolean isAdmin) {
		bIsAdmin = isAdmin;
	}
	
	public void setFirstName(String firstName) {
	    this.firstName = firstName;
	}
	
	public String getFirstName() {
	    return this.firstName;
    }
    
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    
    public String getLastName() {
        return this.lastName;
    }
    
    /**
     * Joins the two names with one space; a null part is rendered as the text "null" by string
     * concatenation.
     */
    public String getFullname() { 
    	return firstName + " " + lastName; 
    }
    
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    
    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setOfflineCountMax(int max) {
        this.offlineMax = max;
    }
    
    public int getOfflineCountMax() {
        return this.offlineMax;
    }

	/**
	 * The result comes from bLawEnforcement alone; the category argument is not consulted.
	 */
	public boolean canSubmit(Category category) {
		return bLawEnforcement;
	}
	
	public void setDepartmentId(int deptId) {
		departmentId = deptId;
	}

	public int getDepartmentId() { 
		return departmentId;
	}

	/**
	 * An attribute mask of 0 grants every permission. Otherwise all bits of permissionBit must be
	 * set. With attributes 0b0110, bit 0b0010 gives true, but 0b0011 gives false because the
	 * masked value is 0b0010.
	 */
	public boolean hasRights(int permissionBit) {
		return userAttributes != 0 ? (userAttributes & permissionBit) == permissionBit : true;
	}
	
	public void setUserAttributes(long attributes) { 
		userAttributes = attributes;  
	}  

	public long getUserAttributes() { 
		return userAttributes; 
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isExpired() {
		return isExpired;
	}

	/**
	 * Only sets the flag; isExpired never compares expirationDate with the current time.
	 */
	public void expire() {
		isExpired = true;
		
	}
}
