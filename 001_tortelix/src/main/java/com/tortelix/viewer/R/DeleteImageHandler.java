/*
 * Deletes a list of image submissions and reports which ones were removed. Items backed by a
 * browser cache record go to a per-browser method: Firefox and Internet Explorer ask the user once
 * per cache location and then clear the files below it, while Safari only shows a warning. Any
 * other item is deleted as a single file. The location sets are fields, so a location confirmed in
 * an earlier call is neither asked about again nor dropped from later reports. After the loop, the
 * callback receives the deleted items and the union of all location sets.
 */
package com.tortelix.viewer.R;

import cache.parser.records.CacheRecord;
import cache.parser.records.firefox.FirefoxCacheRecord;
import cache.parser.records.safari.SafariCacheRecord;
import cache.parser.records.explorer.InternetExplorerCacheRecord;

import com.tortelix.model.CacheRecordItem;
import com.tortelix.model.ImageSubmission;
import com.tortelix.common.ResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.resources.Messages;

public class DeleteImageHandler {
	
	/**
	 * Static fields are initialized in textual order, so this bundle must be declared before the
	 * message constants below that read from it.
	 */
	private static Messages  messages = ResourceLoader.load(
		"com.tortelix.viewer.resources.clientViewer", true);

	private static final String firefoxName = messages.getMessage("DeleteImageHandler.browser.firefox");
	private static final String internetExplorerName = messages.getMessage("DeleteImageHandler.browser.internetExplorer");
	private static final String safariName = messages.getMessage("DeleteImageHandler.browser.safari");
	private static final String safariWarning = messages.getMessage("DeleteImageHandler.browser.safari.warning");
	private static final String titleText = messages.getMessage("DeleteImageHander.title.text");
	
	/**
	 * Cache locations the user confirmed and cleared, kept for the handler's lifetime; a path
	 * found here counts as deleted without asking again.
	 */
	protected HashSet<String> firefoxPaths;
	protected HashSet<String> internetExplorerPaths;
	protected HashSet<String> pendingPaths;
	
	protected DeleteCallback callback;
	
	public DeleteImageHandler(DeleteCallback callback) {
		super();
		
		firefoxPaths = new HashSet<String>();
		internetExplorerPaths = new HashSet<String>();
		pendingPaths = new HashSet<String>();
		
		this.setCallback(callback);
	}
	
	public void deleteItems(List<ImageSubmission> items) {
		ArrayList<ImageSubmission> deleted = new ArrayList<ImageSubmission>();
		
		// Holds the caller's list lock for the whole pass, including the callback, so code
		// synchronizing on the same list cannot change it during iteration.
		synchronized (items) {
			for (ImageSubmission imageSubmission : items) {
				
				// A cache record of any type other than the three checked here falls through every
				// branch and is neither deleted nor reported.
				if (imageSubmission instanceof CacheRecordItem) {
					CacheRecord cacheRecord = ((CacheRecordItem) imageSubmission).getCacheRecord();
					
					if (cacheRecord instanceof FirefoxCacheRecord) {
						if (deleteFirefoxRecord((FirefoxCacheRecord) cacheRecord)) {
							deleted.add(imageSubmission);
						}
					} else if (cacheRecord instanceof InternetExplorerCacheRecord) {
						if (deleteInternetExplorerRecord((InternetExplorerCacheRecord) cacheRecord)) {
							deleted.add(imageSubmission);
						}
					} else if (cacheRecord instanceof SafariCacheRecord) {
						if (deleteSafariRecord((SafariCacheRecord) cacheRecord)) {
							deleted.add(imageSubmission);
						}
					}
					
				} else {
					// A false result from File.delete, for example when the file is missing, keeps
					// the item out of the deleted list.
					boolean deleteSuccessful = (new File(imageSubmission.getFullPath())).delete();
					if (deleteSuccessful) {
						deleted.add(imageSubmission);
					}
				}
				
			}
			
			// Because the sets live across calls, this union also carries locations cleared by
			// earlier deleteItems calls.
			Set<String> pathsToScan = new HashSet<String>();
			pathsToScan.addAll(firefoxPaths);
			pathsToScan.addAll(internetExplorerPaths);
			pathsToScan.addAll(pendingPaths);
			
			getCallback().onItemsDeleted(deleted, pathsToScan);
		}
	}
	
	protected boolean deleteFirefoxRecord(FirefoxCacheRecord record) {
		return confirmAndDelete(record, firefoxPaths, firefoxName);
	}
	
	protected boolean deleteInternetExplorerRecord(InternetExplorerCacheRecord record) {
		return confirmAndDelete(record, internetExplorerPaths, internetExplorerName);
	}
	
	/**
	 * Safari items are never reported as deleted; the warning dialog appears once for each Safari
	 * item in the list.
	 */
	protected boolean deleteSafariRecord(SafariCacheRecord record) {
		JOptionPane.showMessageDialog(null, safariWarning, titleText, JOptionPane.INFORMATION_MESSAGE);
		return false;
	}
	
	/**
	 * Asks once per cache location before clearing it; a location already cleared counts as deleted.
	 */
	protected boolean confirmAndDelete(CacheRecord record, HashSet<String> paths, String browserName) {
		boolean deleteHappened = false;
		String currentPath = record.getPath();
		
		// Example: two Firefox items share path P. The first asks, the user answers yes, P is
		// added and true is returned; the second finds P and returns true with no dialog. If the
		// user answers no, P is not added, so the next item with P asks again.
		if (paths.contains(currentPath) == false) {
			int result = JOptionPane.showConfirmDialog(
				null, buildMessage(currentPath, browserName),
				titleText, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if (result == JOptionPane.YES_OPTION) {
				File current = new File(currentPath);
				// The outcome of deleteRecursively is not checked, so the path is marked cleared
				// even if some files could not be deleted.
				deleteRecursively(current);
				
				paths.add(currentPath);
				deleteHappened = true;
			}
		} else {
			deleteHappened = true;
		}
		
		return deleteHappened;
	}
	
	private String buildMessage(String path, String browser) {
		String result = "";
		result = messages.getMessage("DeleteImagesHandler.message.text", browser, path);
		
		return result;
	}
	
	// Deletes the files below the given location; directories themselves are kept.
	private void deleteRecursively(File fileObject) {
		if (fileObject.isFile()) {
			fileObject.delete();
		} else if (fileObject.isDirectory()) {
			// listFiles returns null when the directory cannot be read; that directory is then
			// skipped.
			File[] fileArray = fileObject.listFiles();
			if (fileArray != null) {
				for (File file : fileArray) {
					deleteRecursively(file);
				}
			}
			
		}
	}
	
	public DeleteCallback getCallback() {
		return callback;
	}
	
	public void setCallback(DeleteCallback callback) {
		this.callback = callback;
	}

}
