/*
 * Maps session ids to log files in one folder and back. save() picks a free id from the scan's
 * start time and writes through ScanSession.write, getSessions() reads each log header through
 * ScanSession.read, and delete() removes a log by id. No state is held, so each call looks at the
 * folder afresh.
 */
package com.tortelix.session;

import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanSession;
import com.tortelix.scan.ScanTiming;
import com.tortelix.viewer.dockingwindows.Controller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The store of scan session logs: one "&lt;id&gt;.log" file per session (format in ScanSession) in
 * the "sessions" folder of the data directory.
 */
public class SessionManager {

	private static final Logger log = Logger.getLogger(SessionManager.class);
	private static final String SESSION_DIRECTORY = "sessions";
	private static final String LOG_EXTENSION = ".log";

	private SessionManager() {
	}

	/**
	 * The folder holding the session logs, also offered as the folder for their PDF exports. With
	 * no data directory set it is "sessions" in the working directory.
	 */
	public static File getOutputDirectory() {
		return new File(Controller.getDataDirectory(), SESSION_DIRECTORY);
	}

	/**
	 * Every readable session, newest first. Files that cannot be read are logged and left out.
	 */
	public static List<ScanSession> getSessions() {
		List<ScanSession> sessions = new ArrayList<ScanSession>();
		// listFiles returns null when the folder does not exist yet or cannot be listed, which
		// gives an empty list.
		File[] logFiles = getOutputDirectory().listFiles();
		if (logFiles != null) {
			for (File logFile : logFiles) {
				String fileName = logFile.getName();
				if (!logFile.isFile() || !fileName.endsWith(LOG_EXTENSION)) {
					continue;
				}
				// The id is the file name without ".log", so "123-1.log" gives "123-1".
				String id = fileName.substring(0, fileName.length() - LOG_EXTENSION.length());
				try {
					sessions.add(ScanSession.read(id, logFile));
				} catch (IOException e) {
					log.warn("Skipping session log " + logFile + ": " + e.getMessage());
				}
			}
		}
		Collections.sort(sessions, new Comparator<ScanSession>() {
			public int compare(ScanSession a, ScanSession b) {
				// The arguments are compared as b then a, so larger start times sort first: starts
				// 5 and 9 come out as 9, 5.
				return Long.valueOf(b.getTimestamp()).compareTo(Long.valueOf(a.getTimestamp()));
			}
		});
		return sessions;
	}

	/**
	 * Keeps the log of a finished scan, named after its start time, and returns it.
	 *
	 * @throws IOException when the folder cannot be made or the log written
	 */
	public static ScanSession save(ScanTiming timing, List<FileRecord> files) throws IOException {
		File directory = getOutputDirectory();
		// mkdirs is tried only when the folder is missing, and it also makes any absent parent
		// folders.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("Unable to create " + directory);
		}
		String id = String.valueOf(timing.getStartTime());
		// With start 123 and 123.log already present, the loop tries 123-1, then 123-2, and keeps
		// the first name not on disk.
		for (int n = 1; new File(directory, id + LOG_EXTENSION).exists(); n++) {
			id = timing.getStartTime() + "-" + n;
		}
		return ScanSession.write(id, new File(directory, id + LOG_EXTENSION), timing, files);
	}

	/**
	 * Removes the log of the session with this id. An unknown id changes nothing.
	 */
	public static void delete(String id) {
		File logFile = new File(getOutputDirectory(), id + LOG_EXTENSION);
		// Checking exists() first lets an unknown id pass silently; only a failed delete of a
		// present file is logged.
		if (logFile.exists() && !logFile.delete()) {
			log.error("Unable to delete session log " + logFile);
		}
	}
}
