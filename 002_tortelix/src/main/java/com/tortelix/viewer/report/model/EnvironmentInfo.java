/*
 * Holds the Java version, user name and home directory of a JVM as a value that can be serialized
 * and sorted. current() fills a new instance from the system properties. compareTo orders
 * instances field by field, with unset values first.
 */
package com.tortelix.viewer.report.model;

import java.io.Serializable;

public class EnvironmentInfo implements Serializable, Comparable<EnvironmentInfo> {
	private static final long serialVersionUID = 4449435603207984756L;

	private String javaVersion;
    private String userName;
    private String userHome;

    /**
     * Reads the java.version, user.name and user.home properties of the JVM this runs in, at the
     * moment of the call; each call builds a new instance.
     */
    public static final EnvironmentInfo current() {
    	EnvironmentInfo info = new EnvironmentInfo();
    	info.setJavaVersion(System.getProperty("java.version"));
    	info.setUserName(System.getProperty("user.name"));
    	info.setUserHome(System.getProperty("user.home"));
    	
    	return info;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String value) {
        this.javaVersion = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getUserHome() {
        return userHome;
    }

    public void setUserHome(String value) {
        this.userHome = value;
    }

	/**
	 * Compares javaVersion, then userName, then userHome, and stops at the first difference. A
	 * null field sorts before a set one, and two nulls fall through to the next field. For
	 * example, a null version against 1.8 returns -1 at once, without looking at the user fields.
	 */
	public int compareTo(EnvironmentInfo o) {
		int res = 0;
		
		if (this.getJavaVersion() == null && o.getJavaVersion() == null) {
			// both unset, go on with the next field
		} else if (this.getJavaVersion() == null) {
			return -1;
		} else if (o.getJavaVersion() == null) {
			return 1;
		} else {
			res = this.getJavaVersion().compareTo(o.getJavaVersion()); 
			
			if (res != 0) {
				return res;
			}
		}
		if (this.getUserName() == null && o.getUserName() == null) {
			// both unset, go on with the next field
		} else if (this.getUserName() == null) {
			return -1;
		} else if (o.getUserName() == null) {
			return 1;
		} else {
			res = this.getUserName().compareTo(o.getUserName()); 
			
			if (res != 0) {
				return res;
			}
		}
		if (this.getUserHome() == null && o.getUserHome() == null) {
			// both unset
		} else if (this.getUserHome() == null) {
			return -1;
		} else if (o.getUserHome() == null) {
			return 1;
		} else {
			res = this.getUserHome().compareTo(o.getUserHome()); 
			
			if (res != 0) {
				return res;
			}
		}
		
		return 0;
	}
}
