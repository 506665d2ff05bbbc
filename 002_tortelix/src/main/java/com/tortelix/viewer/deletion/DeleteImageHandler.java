package com.tortelix.viewer.deletion;

import browser.cache.records.CacheRecord;
import browser.cache.records.firefox.FirefoxCacheRecord;
import browser.cache.records.internetexplorer.InternetExplorerCacheRecord;
import browser.cache.records.safari.SafariCacheRecord;

import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.common.ResourcesSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.resources.Messages;

/**
 * Handles {@link List}s of {@link ScanResult}s for the file system and removes them.
 * All files are either a part of a file caching or a flat file. When calling
 * {@link DeleteImageHandler#deleteFiles(List)} all files are processed assuming that they may
 * require special handling. 
 * This class should be used with Jakarta resources.
 *
 */
public class DeleteImageHandler {
	
	/**
	 * Loaded once per class and declared before the message strings below, because static fields
	 * initialise in textual order and those strings read from it.
	 */
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	
	private static final String firefoxMessage =  messages.getMessage("DeleteImageHandler.browser.firefox");
	
	private static final String internetExplorerMessage = messages.getMessage("DeleteImageHandler.browser.internetExplorer");

	private static final String safariMessage =  messages.getMessage("DeleteImageHandler.browser.safari");
	
	private static final String safariWarning = messages.getMessage("DeleteImageHandler.browser.safari.warning");
	
	private static final String titleText =  messages.getMessage("DeleteImageHander.title.text");
	
	/**
	 * {@link HashSet} to maintain a list of the Firefox caches named in the scan results.
	 */
	protected HashSet<String> firefoxPaths = new HashSet<String>();
	
	/**
	 * {@link HashSet} to maintain a list of the IE caches named in the scan results.
	 */
	protected HashSet<String> internetExplorerPaths = new HashSet<String>();
	
	/**
	 * Set to maintain a list of any other cache named in the scan results.
	 */
	protected HashSet<String> otherPaths = new HashSet<String>();

	/**
	 * The {@link DeleteCallback} used by this class to communicate which files were
	 * deleted 
	 */
	protected DeleteCallback callback;
	
	/**
	 * Behaviour flags; not assigned or read by this class.
	 */
	protected int flags;
	
	/**
	 * Flag to determine if the Safari warning dialog is still to be shown.
	 */
	protected boolean warnSafari = true;
	
	
	/**
	 * Constructor
	 * @param flags	not used by this handler
	 * @param callback	receiver of the deletion results
	 */
	public DeleteImageHandler(int flags, DeleteCallback callback) {
		this.setCallback(callback);
	}
	
	/**
	 * Assumes a {@link List} of {@link ScanResult}s is passed in and deletes everything
	 * @param results	{@link List} of {@link ScanResult}s to be deleted. 
	 */
	public void deleteFiles(List<ScanResult> results) {
		ArrayList<ScanResult> deletedFiles = new ArrayList<ScanResult>();
		// The lock on the list is held through every dialog and the callback, so other code
		// locking the same list waits until the user has answered all prompts.
		synchronized(results) {
			for (Iterator<ScanResult> iterator = results.iterator(); iterator.hasNext();) {
				ScanResult entry = iterator.next();
				// Cached entries are removed by whole cache location; any other entry is treated
				// as a single file at its full path.
				if(entry instanceof CachedFileEntry) {
					CacheRecord record = ((CachedFileEntry)entry).getCacheRecord();
					if(record instanceof FirefoxCacheRecord) {
						if (checkFirefox((FirefoxCacheRecord)record)) {
							deletedFiles.add(entry);
						}
					} else if (record instanceof InternetExplorerCacheRecord) {
						if (checkInternetExplorer((InternetExplorerCacheRecord)record)) {
							deletedFiles.add(entry);
						}
					} else if (record instanceof SafariCacheRecord) {
						// Unsupported currently
						if (checkSafari((SafariCacheRecord)record)) {
							// Records of any other cache type are neither deleted nor reported.
							deletedFiles.add(entry);
						}
					}

				} else {
					File f = new File(entry.getFullPath());
					// This returns false for a missing file or a non-empty directory, and the
					// entry is then left out of the report.
					if (f.delete()) {
						deletedFiles.add(entry);
					}
				}

			}
			// The path sets are never cleared by this class, so each callback also reports caches
			// confirmed in earlier calls on the same handler.
			HashSet<String> deletedPaths = new HashSet<String>();
			deletedPaths.addAll(firefoxPaths);
			deletedPaths.addAll(internetExplorerPaths);
			deletedPaths.addAll(otherPaths);
			// Called even when nothing was deleted, with an empty list; a null callback throws
			// here.
			this.getCallback().onDeleted(deletedFiles, deletedPaths);
		}
	}
	
	/**
	 * Checks to see if the cache for Firefox should be deleted. If the user confirms,
	 * the files in that location are removed recursively.
	 * @param firfoxRecord	A firefox record for a record deleted in the scanning.
	 * @return	boolean flag indicating if the cache was deleted (true) or not (false).
	 */
	protected boolean checkFirefox(FirefoxCacheRecord firfoxRecord) {
		return confirmAndDelete(firfoxRecord, firefoxPaths, firefoxMessage);
	}

	/**
	 * Checks to see if the cache for Internet Explorer should be deleted. If the user confirms,
	 * the files in that location are removed recursively.
	 * @param internetExplorerRecord	An IE record for a record deleted in the scanning.
	 * @return	boolean flag indicating if the cache was deleted (true) or not (false).
	 */
	protected boolean checkInternetExplorer(InternetExplorerCacheRecord internetExplorerRecord) {
		return confirmAndDelete(internetExplorerRecord, internetExplorerPaths, internetExplorerMessage);
	}
	
	/**
	 * Safari caches are not deleted. Shows a warning to the user the first time only.
	 * @param safariRecord	A Safari record for a record deleted in the scanning.
	 * @return	always false, the cache is not deleted.
	 */
	protected boolean checkSafari(SafariCacheRecord safariRecord) {
		// The flag is cleared after the first dialog, so the warning appears once per handler
		// instance.
		if(warnSafari) {
			JOptionPane.showMessageDialog(null, safariWarning, titleText, JOptionPane.INFORMATION_MESSAGE);
			warnSafari = false;
		}
		return false;
	}
	
	/**
	 * Helper method to confirm deletion of a {@link CacheRecord}'s location with the user
	 * and clean up the cache if the user indicates deletion should occur.
	 * @param record	the cache record for the cache location
	 * @param cacheSet	the set of files known to be deleted to date, must have a unique cache attached to the file object
	 * @param browser	the browser this cache represents
	 * @return	boolean flag indicating if the cache was deleted (true) or not (false).
	 */
	protected boolean confirmAndDelete(CacheRecord record, HashSet<String> cacheSet,  String browser) {
		boolean delete = false;
		String filePath = record.getFilePath();
		// Only the first record of a cache path prompts the user, and later records of that path
		// count as deleted. A "No" is not remembered, so the next record from the same path asks
		// again.
		if(!cacheSet.contains(filePath)) {
			// The dialog is modal with no parent and blocks the calling thread. Closing it returns
			// CLOSED_OPTION, which counts as "No".
			int confirmDelete = JOptionPane.showConfirmDialog(null, confirmMessage(filePath, browser), titleText, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (confirmDelete == JOptionPane.YES_OPTION) {		
				// Failures inside the recursive delete are not reported, so the path is recorded
				// and true returned even if some files remain.
				deleteRecursive(new File(filePath));
				cacheSet.add(filePath);
				delete = true;
			}
		} else {
			//File path checked previously by user
			delete = true;
		}
		return delete;
	}
	
	/**
	 * Helper method to construct confirmation messages to be shown to the user.
	 * @param currentDeletionFile	The current deletion item. Whether it is a directory of single file.
	 * @param browserName	the browser this cache represents
	 * @return	the {@link String} representation of the confirmation message
	 */
	private String confirmMessage(String currentDeletionFile, String browserName) {
		// The message arguments are the browser name first, then the path.
		return messages.getMessage("DeleteImagesHandler.message.text", browserName, currentDeletionFile);
	}
	
	/**
	 * Deletes a single {@link File}, or recursively the files below a directory
	 * @param file	file or directory whose files are to be deleted
	 */
	private void deleteRecursive(File file) {
		// Only regular files are removed; directories are walked but stay in place. A path that is
		// neither a file nor a directory, such as a missing one, is skipped.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error.
			if (files == null) {
				return;
			}
			for (File f : files) {
				deleteRecursive(f);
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
