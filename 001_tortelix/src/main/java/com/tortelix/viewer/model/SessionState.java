package com.tortelix.viewer.model;

import java.io.Serializable;

public class SessionState implements Serializable, Comparable<SessionState> {
	private static final long serialVersionUID = -7082184771378979418L;

	protected OsInfo scanSettings;
	protected NetworkInfo viewSettings;
	
	protected SystemInfo systemInfo;
	
	public OsInfo getScanSettings() {
		return scanSettings;
	}
	public void setScanSettings(OsInfo scanSettings) {
		this.scanSettings = scanSettings;
	}
	public NetworkInfo getViewSettings() {
		return viewSettings;
	}
	public void setViewSettings(NetworkInfo viewSettings) {
		this.viewSettings = viewSettings;
	}
	
	/**
	 * Replaces all three fields with values taken from the current environment.
	 */
	public void resetDefaults() {
		scanSettings = OsInfo.detect();
		viewSettings = NetworkInfo.detect();
		systemInfo = SystemInfo.capture();
	}
	
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}
	public void setSystemInfo(SystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}
	
	/**
	 * The plain constructor leaves every field null, which compareTo cannot handle; this factory
	 * fills them.
	 */
	public static SessionState createDefault() {
		SessionState retValue = new SessionState();
		
		retValue.resetDefaults();
		
		return retValue;
	}
	@Override
	public int compareTo(SessionState aState) {
		int result;
		
		result = getScanSettings().compareTo(aState.getScanSettings());
		if (result != 0) {
			return result;
		}
		result = getViewSettings().compareTo(aState.getViewSettings());
		if (result != 0) {
			return result;
		}
		result = getSystemInfo().compareTo(aState.getSystemInfo());
		if (result != 0) {
			return result;
		}

		return result;
	}
}
