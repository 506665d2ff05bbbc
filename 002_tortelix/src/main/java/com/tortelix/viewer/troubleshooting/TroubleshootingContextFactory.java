/*
 * Builds a TroubleshootingContext from the dialog's choices. The description and the registered
 * scan reports are always set. The thread dump, default session state, log files and email address
 * are each added only when their flag is true.
 */
package com.tortelix.viewer.troubleshooting;

import com.tortelix.scan.ScanReportRegistry;
import com.tortelix.viewer.model.SessionState;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class TroubleshootingContextFactory {
	public static TroubleshootingContext createContext(String description, boolean stackTraceIncluded, boolean machineInfoIncluded, boolean filesAttached, boolean acknowledgement, String email) {
		TroubleshootingContext context = new TroubleshootingContext();
		context.setDescription(description);
		context.setExtras(ScanReportRegistry.getReports());
		if (stackTraceIncluded) {
			addThreadDump(context);
		}
		if (machineInfoIncluded) {
			addReportModel(context);
		}
		if (filesAttached) {
			addLogFiles(context);
		}
		if (acknowledgement) {
			context.setEmailAddress(email);
		}
		return context;
	}
	
	private static void addThreadDump(TroubleshootingContext context) {
		// Takes a snapshot of every live thread's stack at the moment of this call.
		context.setThreadStackTraces(Thread.getAllStackTraces());
	} 
	
	private static void addReportModel(TroubleshootingContext context) {
		context.setReportModel(SessionState.createDefault());
	}

	// Attaches every file that a log4j file appender of this logger writes to.
	private static void addLogFiles(TroubleshootingContext context) {
		// getAllAppenders lists only the appenders attached directly to this logger, not those
		// inherited from parent loggers such as the root logger.
		Enumeration<?> appenders = Logger.getLogger(TroubleshootingContextFactory.class).getAllAppenders();
		while(appenders.hasMoreElements()) {
			Appender appender = (Appender) appenders.nextElement();
			if (appender instanceof FileAppender) {
				// The path is used as the appender reports it; the file is not checked for
				// existence here.
				context.addAttachment(new File(((FileAppender) appender).getFile()));
			}
		}
	}
}
