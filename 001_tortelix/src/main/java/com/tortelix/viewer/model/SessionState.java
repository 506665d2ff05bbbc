/*
 * Groups the OS info, network info and Java environment of a computer, each also reachable under
 * the report names below. resetDefaults replaces all three with freshly detected values, and
 * createDefault returns a new instance filled that way. compareTo orders states by OS info, then
 * network info, then environment.
 */
package com.tortelix.viewer.model;

import com.tortelix.viewer.report.model.EnvironmentInfo;

import java.io.Serializable;

public class SessionState implements Serializable, Comparable<SessionState> {
	private static final long serialVersionUID = -7082184771378979418L;

	protected OsInfo scanSettings;
	protected NetworkInfo viewSettings;
	
	protected EnvironmentInfo systemInfo;
	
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
	 * Overwrites whatever parts were set before.
	 */
	public void resetDefaults() {
		scanSettings = OsInfo.detect();
		viewSettings = NetworkInfo.detect();
		systemInfo = EnvironmentInfo.current();
	}
	
	public EnvironmentInfo getSystemInfo() {
		return systemInfo;
	}
	public void setSystemInfo(EnvironmentInfo systemInfo) {
		this.systemInfo = systemInfo;
	}
	
	public static SessionState createDefault() {
		SessionState retValue = new SessionState();
		
		retValue.resetDefaults();
		
		return retValue;
	}
	@Override
	public int compareTo(SessionState aState) {
		int result;
		
		// Each part is called directly, so both states need all three parts non-null, as
		// createDefault provides. A null part throws a NullPointerException.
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

		// Only 0 reaches this return.
		return result;
	}

	/*
	 * The report names of the three parts: the OS info of the computer, its network info and the
	 * Java environment.
	 */
	public OsInfo getOsInfo() {
		return getScanSettings();
	}
	public void setOsInfo(OsInfo osInfo) {
		setScanSettings(osInfo);
	}
	public NetworkInfo getNetworkInfo() {
		return getViewSettings();
	}
	public void setNetworkInfo(NetworkInfo networkInfo) {
		setViewSettings(networkInfo);
	}
	public EnvironmentInfo getEnvironmentInfo() {
		return getSystemInfo();
	}
	public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
		setSystemInfo(environmentInfo);
	}
}
