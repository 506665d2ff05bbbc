package com.tortelix.cache;

import java.io.IOException;
import java.util.Comparator;
import java.util.Properties;

import jdbm.RecordManagerFactory;
import jdbm.btree.BTree;
import jdbm.helper.Serializer;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

import org.apache.log4j.Logger;

/**
 * Cache context stored in a JDBM BTree. The btree field stays null until initialize runs, and
 * every accessor treats a null tree as an empty cache rather than failing.
 */
public class BTreeCacheContext extends CacheContext<KeyValuePair<?, ?>> {

	static Logger logger = Logger.getLogger(BTreeCacheContext.class);
	protected BTree btree;
	
	public BTreeCacheContext(String directory, String dbName){
		super(directory, dbName);
	}
	
	public BTreeCacheContext(String directory, String dbName, String option){
		super(directory, dbName, option);
	}
	
	/**
	 * Returns null for a null key or before initialize has set the tree. Otherwise it returns
	 * whatever the BTree lookup yields.
	 */
	public Object get(Object key) throws IOException{
		if (key == null){
			logger.error("Key == null");
			return null;
		}
		if (btree != null){
			return btree.find(key);
		}
		return null;
	}
	public boolean initialize(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer) throws  IOException{
		return initialize(keySerializer, keyComparator, valueSerializer, false);
	}
	

	/**
	 * With overwriteExisting set, deleteDbFiles() runs before the record manager opens and a new tree is
	 * always created. Returns true only when a new tree is created; reloading an existing tree
	 * returns false.
	 */
	public boolean initialize(Serializer keySerializer, Comparator keyComparator, 
								Serializer valueSerializer,	boolean overwriteExisting) throws IOException {
		boolean bConfigured = false;
		if (overwriteExisting){           
			deleteDbFiles();
		}
		setValueSerializer(valueSerializer);
		setKeySerializer(keySerializer);
		setKeyComparator(keyComparator);

		Properties props = new Properties( );
		props.setProperty("jdbm.cache.size", "2");
		props.setProperty("jdbm.threadSafe", "TRUE");
			
		recman = RecordManagerFactory.createRecordManager( getDbFileName(), props );
		
		if (overwriteExisting){
			bConfigured = createBTree(keySerializer, keyComparator, valueSerializer);
		}
		else{                              
			// JDBM returns 0 when no object is registered under the name, so 0 means no tree has
			// been stored under dbName yet.
			long recId = recman.getNamedObject( dbName );
			if ( recId != 0 ){
				logger.info("Reloading BTree " + getDbFileName() + ":" + dbName);
			    btree = BTree.load( recman, recId );
			} 
			else{
				bConfigured = createBTree(keySerializer, keyComparator, valueSerializer);
			}
		}
			
		return bConfigured;
	}
		
	/**
	 * Always returns true. Registering the record id under dbName is what lets a later initialize
	 * without overwrite reload this tree.
	 */
	private boolean createBTree(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer) throws IOException{
		boolean b = true;
		logger.info("Creating new BTree " + getDbFileName() + ":" + dbName);
		
		btree = BTree.createInstance(recman, keyComparator, keySerializer, valueSerializer );
		if (btree != null){
			recman.setNamedObject( dbName, btree.getRecid() );
		}
		return b;
	}
	
	
    public void put(KeyValuePair<?, ?> cacheRecord) throws IOException{
    	put(cacheRecord.getKey(),  cacheRecord.getValue());
    }

    
	/**
	 * A missing tree, key or value is logged and ignored; nothing is thrown.
	 */
	public void put(Object key, Object value) throws IOException{
    	if (btree == null || key == null || value == null){
    		logger.error("Invalid operation: ");
    		logger.error(key);
    		logger.error(value);
    		return;
    	}
		
    	btree.insert(key, value, true);	// replace existing value
	}

	public Object delete(Object key) throws IOException{
		Object result = null;
		if (btree != null){
			result = btree.remove(key);
		}

		return result;
	}
	
	/**
	 * Stops at the first tuple, so the cost does not grow with the cache size.
	 */
	public boolean isEmpty() throws IOException{
		boolean b = false;
		if (btree == null){
			return true;
		}
		Tuple tup = new Tuple();

		b = true;
		TupleBrowser browser = btree.browse();
		if (browser.getNext(tup)){
			b = false;
		}

		return b;
	}
	
	/**
	 * Walks every entry, so the cost is linear in the number of records.
	 */
	public long getNumberOfRecords() throws IOException{
		long numRecords = 0;
    	if (btree == null){
    		return numRecords;
    	}
		Tuple tup = new Tuple();
		
		TupleBrowser browser = btree.browse();
		while(browser.getNext(tup)){
			numRecords++;
		}
		return numRecords;
	}
	
	/**
	 * Returns null when there is no tree, when the lookup throws, or when nothing is stored under
	 * the description key.
	 */
	public CacheDescriptionRecord getVersionInfo(){
		CacheDescriptionRecord versionInfo = null;
		if (btree != null){
			try{
				versionInfo = (CacheDescriptionRecord)btree.find(CacheDescriptionRecord.getKey());
			} catch(IOException ioe){
				ioe.printStackTrace();
			}
			
		}
		
		return versionInfo;
	}
	
	
	public BTree getBTree(){
		return btree;
	}

	/**
	 * Reads every record to find entries that cannot be read, printing a dot every 1000 records.
	 * Any Throwable counts as failure. Returns false when there is no tree or the scan fails.
	 */
	public boolean validateCache(boolean reset){
		Tuple tup = new Tuple();
		long numRecords = 0;
    	if (btree == null){
    		return false;
    	}
		System.out.print("Checking " + getDbFileName());

		try{
			TupleBrowser browser = btree.browse();
			while(browser.getNext(tup)){
				numRecords++;
				if (numRecords % 1000 == 0){
					System.out.print(".");
				}
			}
		} catch(Throwable t){
	        if (reset){
		        try {
					reset();
				} catch (IOException e) {
					e.printStackTrace();
				}

	        }
	        return false;
		}
		System.out.println();
		System.out.println(numRecords + " records.");
		return true;
	}

}
