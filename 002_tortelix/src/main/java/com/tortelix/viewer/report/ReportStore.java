/*
 * Keeps ScanSnapshot objects in a persistent B-tree keyed by report name, inside a reports folder
 * under the application's data directory. save and delete commit after each change, and loadAll
 * walks every entry of the tree and restores each snapshot's name from its key.
 */
package com.tortelix.viewer.report;

import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.report.model.ReportDescriptionSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jdbm.helper.StringComparator;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

public class ReportStore {
   private BTreeCacheContext cacheContext;
   /**
    * Field initializers run before the constructor body, so this path is ready when the cache
    * context is created; with a data directory of /data on Unix it becomes /data/reports.
    */
   private String storeDirectory = getStoreDirectory();
   private static final String fileSeparator = System.getProperty("file.separator");

   
   public ReportStore() {
	   this.cacheContext = CacheContextFactory.createBTreeCacheContext(
			   storeDirectory, "reportStore", "reportsV2.0");
		try {
			// A failed initialize is only printed, so the store is still constructed and later
			// save, load or delete calls run against that context.
			this.cacheContext.initialize(null, new StringComparator(), ReportDescriptionSerializer.INSTANCE);
		} catch (IOException e) {
			e.printStackTrace();
		}
   }
   
   public static String getStoreDirectory() {
	   return Controller.getDataDirectory() + fileSeparator + "reports";
   }
   
   public void save (ScanSnapshot report) throws IOException {
	   this.cacheContext.put(report.getName(), report);
	   this.cacheContext.commit();
   }

   public List<ScanSnapshot> loadAll() {
	   List<ScanSnapshot> reports = new ArrayList<ScanSnapshot>();
	   Tuple tuple = new Tuple();
	   // An IOException or ClassCastException ends the loop, and the method returns the snapshots
	   // read so far instead of failing.
	   try {
			TupleBrowser browser = cacheContext.getBTree().browse();
			while(browser.getNext(tuple)) {
				ScanSnapshot report = (ScanSnapshot)tuple.getValue();
				// the stored key is the report's name
				report.setName((String) tuple.getKey());
				reports.add(report);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
				}
	   return reports;
   }

   public boolean delete(ScanSnapshot report) {
	   boolean retval = false;
	   try {
		   // A null result means no entry had that name, so only a real removal is committed and
		   // reported as true.
		   retval = (cacheContext.delete(report.getName()) != null);
		   if (retval)
			   cacheContext.commit();
	   } catch (IOException e) {
		e.printStackTrace();
	}
	   return retval;
   }
}
