/*
 * Identifies who submitted an image: user id, department id, username, a law-enforcement flag and
 * a nist-cached flag. The UserStatus constructor copies the first four from an account and always
 * starts nist-cached as false. Crawler and offline checks compare against fixed constants. The
 * crawler check uses the user id, and the offline check uses the department id.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class Submitter implements Serializable {
	private static final long serialVersionUID = -7713923636191510366L;

	public static final transient int CRAWLER_ID = 1;
 	public static final transient int TORTELIX_DEPT_ID = 1;
 	/**
 	 * Marks an offline submission by replacing the department id. After submittedOffline the real
 	 * department is lost, and the department-1 check returns false.
 	 */
 	public static final transient int OFFLINE_SUBMISSION = -1; 
 	

	protected int id;
 	protected int departmentId;

	protected String username;

 	protected boolean bLawEnforcement;
 	/**
 	 * Transient, so it is not serialized and reads false on the receiving side.
 	 */
 	transient boolean isNistCached;
	
	public Submitter() {
	}

	public Submitter(int id, int departmentId, String username, boolean isLawEnforcement, boolean isNistCached) {
		setId(id);
		setDepartmentId(departmentId);
		setUsername(username);
		setLawEnforcement(isLawEnforcement);
		setNistCached(isNistCached);
	}

	public Submitter(UserStatus user) {
		this(user.getId(), user.getDepartmentId(), user.getUsername(), user.isLawEnforcement(), false);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * returns a version of the username that is suitable for displaying in the UI
	 */
	public String getDisplayableUsername() {
		String display = username;
		if(username != null) {
			// Only a '@' after the first character cuts the name. "user@host" becomes "user",
			// while "@host" and names without '@' come back unchanged.
			int index = display.indexOf("@");
			if(index > 0)
				display = display.substring(0, index);
		}
		return display;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isLawEnforcement() {
		return bLawEnforcement;
	}

	public void setLawEnforcement(boolean lawEnforcement) {
		this.bLawEnforcement = lawEnforcement;
	}

	public boolean isCrawler() {
		return id == CRAWLER_ID;
	}	
	
	public boolean isTorteLix() {
		return departmentId == TORTELIX_DEPT_ID;
	}
	
	public void setDepartmentId(int deptId) {
		departmentId = deptId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

 	public boolean isNistCached() {
 		return isNistCached;
 	}

 	public void setNistCached(boolean isNistCached) { 
 		this.isNistCached = isNistCached;
 	}

 	public void submittedOffline() {
 		departmentId = OFFLINE_SUBMISSION;
 	}

 	public boolean wasSubmittedOffline() {
 		return departmentId == OFFLINE_SUBMISSION;
 	}	
}
