/*
 * Snapshots the Java version, user name and user home of the running JVM through capture.
 * Snapshots are ordered by those three values in that order, with a null value sorting before a
 * set one.
 */
package com.tortelix.viewer.model;

import java.io.Serializable;

public class SystemInfo implements Serializable, Comparable<SystemInfo> {
	private static final long serialVersionUID = 4449435603207984756L;

	private String userHome;
	private String userName;
	private String javaVersion;
	
	/**
	 * Reads the system properties at call time, and a property that is not set leaves its field
	 * null.
	 */
	public static final SystemInfo capture() {
		SystemInfo info = new SystemInfo();
		
		info.setJavaVersion(System.getProperty("java.version"));
		info.setUserName(System.getProperty("user.name"));
		info.setUserHome(System.getProperty("user.home"));

		return info;
	}
	
	public String getJavaVersion() {
		return javaVersion;
	}
	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserHome() {
		return userHome;
	}
	public void setUserHome(String userHome) {
		this.userHome = userHome;
	}
	@Override
	public int compareTo(SystemInfo aInfo) {
		int result = 0;

		if (getJavaVersion() != null ||
			aInfo.getJavaVersion() != null) {
			if (getJavaVersion() == null) {
				result = -1;
			}
			else if (aInfo.getJavaVersion() == null) {
				result = 1;
			}
			else {
				// Versions compare as plain strings, not as numbers: "17" sorts before "9" because
				// '1' precedes '9'.
				result = getJavaVersion().compareTo(aInfo.getJavaVersion());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getUserName() != null ||
			aInfo.getUserName() != null) {
			if (getUserName() == null) {
				result = -1;
			}
			else if (aInfo.getUserName() == null) {
				result = 1;
			}
			else {
				result = getUserName().compareTo(aInfo.getUserName());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getUserHome() != null ||
			aInfo.getUserHome() != null) {
			if (getUserHome() == null) {
				result = -1;
			}
			else if (aInfo.getUserHome() == null) {
				result = 1;
			}
			else {
				result = getUserHome().compareTo(aInfo.getUserHome());
			}
			if (result != 0) {
				return result;
			}
		}
		// Zero here, since every pair was equal or null on both sides.
		return result;
	}
}
