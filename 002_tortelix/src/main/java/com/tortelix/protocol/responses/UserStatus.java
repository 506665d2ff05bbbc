/*
 * Carries a user's account record between client and server as a serializable response, mostly
 * through plain getters and setters over protected fields. Permissions come from a bit mask in
 * userAttributes that hasRights tests, while a separate userType mask holds the VirtueSmart flag.
 * Fields never set keep Java defaults, so a fresh object has zero attributes, a null password and
 * is not expired, and that shapes how hasRights and checkPassword answer.
 */
package com.tortelix.protocol.responses;

import com.tortelix.protocol.requests.Category;

import java.io.Serializable;
import java.util.Date;

/**
 * UserStatus is an object exchanged between TorteLix clients and servers to
 * show a user's status, such as whether the account is enabled and its weight.
 */

public class UserStatus implements Serializable, Response
{
   
   /**
    * The version of this class.
    */
   static final long serialVersionUID = -5257499691190901423L;
      
   /**
    * Bit mask within userType, not a status code; isVirtueSmart tests this bit and its setter sets
    * or clears it.
    */
   private final static int VIRTUE_SMART_USER = 1;
   public final static int STATUS_NOT_RATED = 1;
   public final static int STATUS_TRUSTED = 2;
   public final static int STATUS_UNTRUSTED = 3;
   
   public final static transient int CRAWLER_ID = 1;
   
   protected int       id;
   protected String username;
   protected String password;
   protected String firstName;
   protected String lastName;
   protected String emailAddress;
   protected Date   expirationDate;
   protected boolean    isExpired;
   protected boolean    bEnabled;
   protected boolean    bLawEnforcement;
   protected boolean    bCrawler;
   protected int       weight;
   /**
    * Meant to hold one of the STATUS_ constants, but setStatus stores any int unchecked.
    */
   protected int       status; 
   protected int       offlineMax;
   protected boolean bIsAdmin;
   protected int		departmentId;
   protected int          organizationId;
   protected long      userAttributes;
   protected boolean   homeUser;
   protected boolean isSocialCommunityUser;
   protected int userType;

   
   public UserStatus()
   {
   }
   
   /**
    * Sets only the credentials; every other field stays at its default until its setter runs.
    */
   public UserStatus(String username, String password)
   {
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
      return this.id;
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
   
   public boolean isCrawler() {
      return bCrawler;
   }

   public void setCrawler( boolean isCrawler) {
      this.bCrawler = isCrawler;
   }

   public int getWeight() {
      return weight;
   }

   public void setWeight(int weight) {
      this.weight = weight;
   }
   
   public void setStatus(int status) {
      this.status = status;   
   }
   
   public int getStatus() {
      return status;
   }
   
   /**
    * Compares with equals on the stored password, so a password must have been set first, or the
    * call throws NullPointerException; a null argument gives false.
    */
   public boolean checkPassword(String passwd)
   {
      return (getPassword().equals(passwd));
   }

   public boolean isAdmin() {
      return bIsAdmin;
   }
   
   public void setAdmin(boolean admin) {
      this.bIsAdmin = admin;
   }
   
   public void setFirstName(String first) {
      this.firstName = first;
   }

   public String getFirstName() {
      return firstName;
   }
   
   public void setLastName(String last) {
      this.lastName = last;
   }

   public String getLastName() {
      return lastName;
   }
   
   /**
    * A null name prints as "null", so "Ann" with no last name gives "Ann null".
    */
   public String getFullname() {
      return firstName +' '+lastName;
   }

   public void setEmailAddress(String email) {
      this.emailAddress = email;
   }

   public String getEmailAddress() {
      return emailAddress;
   }
   
   public void setOfflineCountMax(int max) {
      this.offlineMax = max;
   }
   
   public int getOfflineCountMax() {
      return offlineMax;
   }
   
   /**
    * The category is not consulted; the answer is the law-enforcement flag alone.
    */
   public boolean canSubmit(Category category) {
      return bLawEnforcement;
   }
   
   public void setOrganizationId( int orgId )
   {
     organizationId = orgId;
   }

   public int getOrganizationId()
   {
    return organizationId;
   }

   public void setDepartmentId( int deptId )
   {
     this.departmentId = deptId;
   }

   public int getDepartmentId()
   {
    return this.departmentId;
   }   
   
   /**
    * Every bit in the mask must be present: attributes 6 with mask 2 gives true, with mask 10
    * gives false. Zero attributes, the default, grant any mask, and mask 0 always passes.
    */
   public boolean hasRights( long permissionBit )
   {
       boolean hasBit = true;
       
       // If attributes is zero then we ignore the permission, we return true.
       if( userAttributes != 0 )
       {
           // AND the attributes with the given permission bit.
           hasBit = ( userAttributes & permissionBit ) == permissionBit;
       }
       
       return hasBit;
   }
   
   public void setUserAttributes( long attributes )
   {
       userAttributes = attributes;
   }
   
   public long getUserAttributes()
   {
       return userAttributes;
   }
   
	public Date getExpirationDate()
	{
		return expirationDate;
	}
	
	public void setExpirationDate( Date expirationDate )
	{
		this.expirationDate = expirationDate;
	}
   
   /**
    * Reads only the flag that expire sets; the expiration date is never consulted.
    */
   public boolean isExpired()
   {
      return isExpired;
   }
   
	/**
	 * Only ever sets the flag; no method here clears it again.
	 */
	public void expire()
	{
		this.isExpired = true;
	}
	
	public boolean isHomeUser()
	{
		return homeUser;		
	}

	public void isHomeUser(boolean homey)
	{
		this.homeUser = homey;
	}

   /**
    * Tests bit 1 only, so userType 3 and 1 both answer true, 2 answers false.
    */
   public boolean isVirtueSmart()
   {
      return ( ( userType & VIRTUE_SMART_USER ) == VIRTUE_SMART_USER );    
   }

   /**
    * Changes only bit 1 and leaves other userType bits alone: setting on 6 gives 7, clearing on 7
    * gives 6.
    */
   public void isVirtueSmart( boolean bVirtueSmart )
   {
      if( bVirtueSmart )
      {
         userType |= VIRTUE_SMART_USER;
      }
      else
      {
         userType &= ( ~VIRTUE_SMART_USER );      
      }
   }

	public boolean isSocialCommunityUser()
	{
		return isSocialCommunityUser;
	}

	public void isSocialCommunityUser(boolean isSocialCommunityUser)
	{
	}	
   
}
