/*
 * Describes who submitted something: a numeric id, a department id, a username and a
 * law-enforcement flag. Its checks compare the id or department against fixed constants. The
 * NIST-cached flag is transient, so it reads false after deserialization. The UserStatus
 * constructor also starts it as false.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class Submitter implements Serializable {

  private static final long serialVersionUID = -7713923636191510366L;

  /**
   * CRAWLER_ID is compared with the submitter id, TORTELIX_DEPT_ID with the department id, even
   * though both are 1.
   */
  public static final transient int CRAWLER_ID = 1;
  public static final transient int OTTO_SUBMISSION_ID = 1893; //submitter id used for Otto submissions
  public static final transient int TORTELIX_DEPT_ID = 1;
  public static final transient int OFFLINE_SUBMISSION = -1;

  /**
   * Compared against CRAWLER_ID and OTTO_SUBMISSION_ID. A default-constructed submitter has id 0
   * and department 0, so it matches none of the constant checks.
   */
  protected int id;
  protected int departmentId;
  protected String username;
  protected boolean bLawEnforcement;
  transient boolean isNistCached; //a flag used for clients displaying objects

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
    // Delegates to the full constructor so the same setters run. user must not be null.
    this(user.getId(), user.getDepartmentId(), user.getUsername(), user.isLawEnforcement(), false);
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getDisplayableUsername() {
    String display = username;
    if (username != null) {
      // Cuts the name at the first @, so "user@host" gives "user". With the @ at index 0, as in
      // "@host", or with no @ at all, the name is returned whole.
      int index = display.indexOf("@");
      if (index > 0) {
        display = display.substring(0, index);
      }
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
    bLawEnforcement = lawEnforcement;
  }

  public boolean isCrawler() {
    return id == CRAWLER_ID;
  }

  public boolean isOtto() {
    return id == OTTO_SUBMISSION_ID;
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

  /**
   * Overwrites the department id with -1, so the real department is lost and isTorteLix becomes
   * false.
   */
  public void submittedOffline() {
    departmentId = OFFLINE_SUBMISSION;
  }

  public boolean wasSubmittedOffline() {
    return departmentId == OFFLINE_SUBMISSION;
  }
}
