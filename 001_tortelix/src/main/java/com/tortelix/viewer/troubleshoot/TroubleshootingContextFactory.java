/*
 * Assembles a TroubleshootingContext from the dialog's choices. The description and environment
 * entries are always added; thread dumps, system info, log files and the email are each added only
 * when their flag is true. Everything is captured at the moment of the call.
 */
package com.tortelix.viewer.troubleshoot;

import com.tortelix.diagnostics.EnvironmentInfo;
import com.tortelix.viewer.model.SessionState;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * Factory for TroubleshootingContext instances.
 */
public class TroubleshootingContextFactory {
	public static TroubleshootingContext create(String description, boolean threadDumps, boolean systemInfo, boolean logFiles, boolean acknowledged, String email) {
		TroubleshootingContext context = new TroubleshootingContext();
		context.setDescription(description);
		context.setExtraEntries(EnvironmentInfo.getAttachedItems());
		
		if (threadDumps) {
			addThreadDumps(context);
		}
		if (systemInfo) {
			addSystemInfo(context);
		}
		if (logFiles) {
			addLogFiles(context);
		}
		if (acknowledged) {
			context.setEmailAddress(email);
		}
		return context;			
	}
	
	private static void addThreadDumps(TroubleshootingContext context) {
		// Takes a snapshot of every live thread's stack at this moment.
		context.setThreadDumps(Thread.getAllStackTraces());
	}
	
	private static void addSystemInfo(TroubleshootingContext context) {
		context.setSystemInfo(SessionState.createDefault());
	}

	/**
	 * Collects the file paths of FileAppenders attached to this class's own logger. Other appender
	 * types are skipped, and the files are only referenced, not read.
	 */
	private static void addLogFiles(TroubleshootingContext context) {
		Logger logger = Logger.getLogger(TroubleshootingContextFactory.class);
		Enumeration appenders = logger.getAllAppenders();
		while (appenders.hasMoreElements()) {
			Appender appender = (Appender) appenders.nextElement();
			if (appender instanceof FileAppender) {
				context.addAttachedFile(new File(((FileAppender) appender).getFile()));
			}
		}
	}

}
