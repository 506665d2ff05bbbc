package com.tortelix.viewer.troubleshooting;

import com.tortelix.model.ServerAddress;
import com.tortelix.scan.ScanReport;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.report.model.ComputerInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Snapshot written by the save action. Every non-null field, including ComputerInfo, ScanReport,
 * UserStatus and ServerAddress values, must be serializable, or writeObject throws
 * NotSerializableException.
 */
public class TroubleshootingContext implements Serializable {
		/**
		 * Changing this value makes previously saved files fail to deserialize with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 4567906698445547870L;
		private long creationTime;
		private Map<ThreadInfo, StackTraceElement[]> threadStackTraces;
		private ComputerInfo reportModel;
		private String emailAddress;
		private String description;
		private ArrayList<File> attachments;
		private ArrayList<ScanReport> extras;
		private boolean acknowledged;
		private boolean attachFiles;
		private UserStatus userStatus;
		private ServerAddress session;

		/**
		 * Creation time is in milliseconds since the epoch.
		 */
		public TroubleshootingContext() {
			setCreationTime(System.currentTimeMillis());
		}
		
		public void setThreadStackTraces(Map<Thread, StackTraceElement[]> stackTraces) {
			// Thread is not serializable, so each key is replaced by a ThreadInfo copy. The
			// TreeMap keeps threads in ascending id order. Its comparator is serialized with it,
			// which is why the comparator implements Serializable.
			threadStackTraces = new TreeMap<ThreadInfo,  StackTraceElement[]>(new ThreadInfoComparator());
			for (Thread thread : stackTraces.keySet()) {
				threadStackTraces.put(new ThreadInfo(thread), stackTraces.get(thread));
			}
		}
		
		public Map<ThreadInfo, StackTraceElement[]> getThreadStackTraces() {
			return threadStackTraces;
		}
		
		public void setReportModel(ComputerInfo model) {
			reportModel = model;
		}
		
		public ComputerInfo getReportModel() {
			return reportModel;
		}
		
		public String getEmailAddress() {
			return emailAddress;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public ArrayList<File> getAttachments() {
			return attachments;
		}

		public void setAttachments(ArrayList<File> attachments) {
			this.attachments = attachments;
		}
		
		public void addAttachment(File file) {
			// The list is created on the first file, so it stays null when nothing was attached.
			if (attachments == null) {
				attachments = new ArrayList<File>();
			}
			attachments.add(file);
		}

		public boolean isAcknowledged() {
			return acknowledged;
		}

		public void setAcknowledged(boolean acknowledged) {
			this.acknowledged = acknowledged;
		}

		public boolean isAttachFiles() {
			return attachFiles;
		}

		public void setAttachFiles(boolean attachFiles) {
			this.attachFiles = attachFiles;
		}

		public UserStatus getUserStatus() {
			return userStatus;
		}

		public void setUserStatus(UserStatus userStatus) {
			this.userStatus = userStatus;
		}

		public ServerAddress getSession() {
			return session;
		}

		public void setSession(ServerAddress session) {
			this.session = session;
		}

		public void setExtras(ArrayList<ScanReport> extras) {
			this.extras = extras;
		}

		public ArrayList<ScanReport> getExtras() {
			return extras;
		}

		public long getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(long creationTime) {
			this.creationTime = creationTime;
		}
		
		// Orders threads by their id.
		private static class ThreadInfoComparator implements Comparator<ThreadInfo>, Serializable {
			private static final long serialVersionUID = 1495017669568765224L;

			public int compare(ThreadInfo arg0, ThreadInfo arg1) {
				return (int)(arg0.getId() - arg1.getId());
			}
			
		}
}
