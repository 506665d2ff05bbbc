/*
 * Serializable bundle of troubleshooting data: creation time, thread dumps, system info,
 * description, email, attached log files, extra entries and several flags.
 * TroubleshootingContextFactory fills it, PreviewDialog displays it, and TroubleshootingDialog
 * writes it whole as one Java-serialized object. Parts that were not requested stay null.
 */
package com.tortelix.viewer.troubleshoot;

import com.tortelix.client.ClientInfo;
import com.tortelix.diagnostics.AttachedItem;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.model.SessionState;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Troubleshooting data collected for saving or previewing.
 */
public class TroubleshootingContext implements Serializable {
	private static final long serialVersionUID = 4567906698445547870L;
	private long timestamp;
	private Map<ThreadInfo,StackTraceElement[]> threadDumps;
	private SessionState systemInfo;
	private String emailAddress;
	private String description;
	private ArrayList<File> attachedFiles;
	private ArrayList<AttachedItem> extraEntries;
	private boolean stackTracesIncluded;
	private boolean acknowledged;
	private UserStatus userStatus;
	private ClientInfo clientInfo;
	
	/**
	 * Records the creation time in epoch milliseconds when the context is built.
	 */
	public TroubleshootingContext() {
		setTimestamp(System.currentTimeMillis());
	}
	
	/**
	 * Replaces any earlier dumps. Each live Thread key becomes a ThreadInfo snapshot, and the
	 * TreeMap orders entries by thread ID, so threads 12, 1 and 5 iterate as 1, 5, 12. If the
	 * comparator sees two keys as equal, only the later stack is kept.
	 */
	public void setThreadDumps(Map<Thread, StackTraceElement[]> traces) {
		// sort by ID
		threadDumps = new TreeMap<ThreadInfo,StackTraceElement[]>(new ThreadIdComparator());
		for (Thread t : traces.keySet()) {
			threadDumps.put(new ThreadInfo(t), traces.get(t));
		}
	}
	
	public Map<ThreadInfo, StackTraceElement[]> getThreadDumps() {
		return threadDumps;
	}
	
	public void setSystemInfo(SessionState sysInfo) {
		this.systemInfo = sysInfo;
	}
	
	public SessionState getSystemInfo() {
		return systemInfo;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public void setEmailAddress(String feedback) {
		this.emailAddress = feedback;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public ArrayList<File> getAttachedFiles() {
		return attachedFiles;
	}
	
	public void setAttachedFiles(ArrayList<File> files) {
		this.attachedFiles = files;
	}
	
	/**
	 * Creates the list on first use, so files can be added one at a time without calling
	 * setAttachedFiles first; duplicates are kept.
	 */
	public void addAttachedFile(File file) {
		if (attachedFiles == null) {
			attachedFiles = new ArrayList<File>();
		}
		attachedFiles.add(file);
	}
	
	public boolean isStackTracesIncluded() {
		return stackTracesIncluded;
	}
	
	public void setStackTracesIncluded(boolean stackTracesIncluded) {
		this.stackTracesIncluded = stackTracesIncluded;
	}
	public boolean isAcknowledged() {
		return acknowledged;
	}
	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}
	public UserStatus getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(UserStatus userStatus) {
		this.userStatus = userStatus;
	}
	public ClientInfo getClientInfo() {
		return clientInfo;
	}
	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}
	
	public void setExtraEntries(ArrayList<AttachedItem> items) {
		extraEntries = items;
	}
	
	public ArrayList<AttachedItem> getExtraEntries() {
		return extraEntries;
	}
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Must be Serializable because a serialized TreeMap writes its comparator along with its
	 * entries.
	 */
	private static class ThreadIdComparator implements Comparator<ThreadInfo>, Serializable {
		private static final long serialVersionUID = 1495017669568765224L;

		public int compare(ThreadInfo o1, ThreadInfo o2) {
			return (int) (o1.getThreadId() - o2.getThreadId());
		}
	}
}
