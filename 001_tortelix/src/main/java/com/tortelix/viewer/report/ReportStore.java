/*
 * Saves, lists and deletes ScanSnapshots in a B-tree cache. The constructor opens the cache with
 * string key ordering and a snapshot serializer, and each change is committed right after it is
 * made.
 */
package com.tortelix.viewer.report;

import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.model.ScanSnapshotSerializer;
import com.tortelix.viewer.dockingwindows.Controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jdbm.helper.StringComparator;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

/**
 * Persists ScanSnapshots in a B-tree cache keyed by string, in a directory taken from the
 * tortelix.reports.directory property.
 */
public class ReportStore {
	private BTreeCacheContext cache;
	/**
	 * Field initializers run before the constructor body, so the directory is ready when the cache
	 * is created; defaultDirectory is evaluated even when the property is set.
	 */
	private String directory = System.getProperty("tortelix.reports.directory",defaultDirectory());
	private static final String fileSeparator = System.getProperty("file.separator");

	public ReportStore() {
	    cache = CacheContextFactory.createBTreeCacheContext(directory,"reportStore","reports");
		try {
			cache.initialize(null,new StringComparator(),ScanSnapshotSerializer.INSTANCE);
		} catch (IOException e) {
			// A failed initialize is only printed, and the store is still constructed.
			e.printStackTrace();
		}
	}
	
	private String defaultDirectory() {
		return Controller.getDataDirectory()+fileSeparator+"reports";
	}
	
	public void saveReport(ScanSnapshot report) throws IOException {
		cache.put(report.getKey(), report);
        cache.commit();
	}
	
	public List<ScanSnapshot> listReports() {
        List<ScanSnapshot> stored = new ArrayList<ScanSnapshot>();

        Tuple t = new Tuple();
        
        try {
        	TupleBrowser browser = cache.getBTree().browse();
        	// Walks every entry in ascending key order and attaches each key to its snapshot. On
        	// an IOException, or a value that is not a ScanSnapshot, it returns the snapshots read
        	// so far.
        	while (browser.getNext(t)) {
        		ScanSnapshot report = (ScanSnapshot)t.getValue();
        		report.setCachedKey((String)t.getKey());
        		stored.add(report);
        	}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return stored;
	}
	
	public boolean deleteReport(ScanSnapshot report) {
		boolean deleted = false;
		try {
			// True only when the cache returned a removed value, and commit runs only then; an
			// IOException thrown by commit still leaves the result true.
			deleted = cache.delete(report.getKey())!=null;
			if (deleted) cache.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return deleted;
	}
	
}
