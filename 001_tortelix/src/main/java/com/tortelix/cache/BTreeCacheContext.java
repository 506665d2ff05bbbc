/*
 * Keeps a persistent JDBM B-tree of key/value records in one database file. initialize opens the
 * record manager and either reloads the tree registered under dbName or creates and registers a
 * new one. After that, get, put, delete and the counting methods act on that tree. Until
 * initialize has run the tree is null, so reads return null or empty and writes are only logged.
 * Nothing is committed here; commit and close come from CacheContext.
 */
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

public class BTreeCacheContext extends CacheContext<KeyValuePair<?, ?>>
{
	static Logger logger = Logger.getLogger(BTreeCacheContext.class);
	
	protected BTree btree;

	public BTreeCacheContext(String dbFileName, String dbName)
	{
		super(dbFileName, dbName);
	}

	public BTreeCacheContext(String cacheDir, String dbFileName, String dbName)
	{
		super(cacheDir, dbFileName, dbName);
	}

	public Object get(Object key) throws IOException
	{
		if(key == null)
		{
			logger.error("Key == null");
			return null;
		}
		
		return btree != null ? btree.find(key) : null;
	}

	public boolean initialize(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer) throws IOException
	{
		return initialize(keySerializer, keyComparator, valueSerializer, false);
	}

	/**
	 * With reset true the old files are deleted and a fresh tree is always built; otherwise a tree
	 * already registered in the file is reloaded. Returns true only when a tree was created.
	 */
	public boolean initialize(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer, boolean reset) throws IOException
	{
		if (reset)
		{
			super.deleteDbFiles();
		}

		boolean isNewBTree = false;

		setValueSerializer(valueSerializer);
		setKeySerializer(keySerializer);
		setKeyComparator(keyComparator);

		Properties options = new Properties();
		options.setProperty("jdbm.cache.size", "2");
		options.setProperty("jdbm.threadSafe", "TRUE");
		recman = RecordManagerFactory.createRecordManager(getDbFileName(), options);

		if (reset)
		{
			isNewBTree = createBTree(keySerializer, keyComparator, valueSerializer);
		}
		else
		{
			// reuse the record id of btree
			long recid = recman.getNamedObject(dbName);
			// A zero record id means no tree is registered under dbName in this file yet.
			if (recid != 0)
			{
				logger.info("Reloading BTree " + getDbFileName() + ":" + dbName);
				btree = BTree.load(recman, recid);
			}
			else
			{
				// create a new btree
				isNewBTree = createBTree(keySerializer, keyComparator, valueSerializer);
			}
		}

		return isNewBTree;
	}

	private boolean createBTree(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer) throws IOException
	{
		boolean isNewBTree = true;
		logger.info("Creating new BTree " + getDbFileName() + ":" + dbName);
		btree = BTree.createInstance(recman, keyComparator, keySerializer, valueSerializer);
		if (btree != null)
		{
			// Registering the record id under dbName is what lets a later initialize without reset
			// find and reload this tree.
			recman.setNamedObject(dbName, btree.getRecid());
		}
		return isNewBTree;
	}

	public void put(KeyValuePair<?, ?> pair) throws IOException
	{
		put(pair.getKey(), pair.getValue());
	}

	public void put(Object key, Object value) throws IOException
	{
		if (btree != null && key != null && value != null)
		{
			// The true flag replaces any value already stored under the key.
			btree.insert(key, value, true);
		}
		else
		{
			logger.error("Invalid operation: ");
			logger.error(key);
			logger.error(value);
		}
	}

	public Object delete(Object key) throws IOException
	{
		Object oldValue = null;
		if (btree != null)
		{
			oldValue = btree.remove(key);
		}
		return oldValue;
	}

	public boolean isEmpty() throws IOException
	{
		if (btree == null)
			return true;

		boolean bEmpty = true;
		Tuple tuple = new Tuple();
		TupleBrowser browser = btree.browse();
		// Reading only the first entry is enough to decide, without walking the whole tree.
		if(browser.getNext(tuple))
			bEmpty = false;
		
		return bEmpty;
	}

	public long getNumberOfRecords() throws IOException
	{
		if (btree == null)
			return 0;

		long cnt = 0;

		Tuple tuple = new Tuple();
		TupleBrowser browser = btree.browse();
		// Counts by walking every entry, so the cost grows with the tree size, and a stored
		// description record is counted too.
		while (browser.getNext(tuple))
		{
			cnt++;
		}

		return cnt;
	}
	
	public CacheDescriptionRecord getVersionInfo()
	{
		CacheDescriptionRecord cacheDescriptionRecord = null;
		if(btree != null)
		{
			try
			{
				// The description record lives in the same tree under a fixed byte[] key; a read
				// failure is printed and null is returned.
				cacheDescriptionRecord = (CacheDescriptionRecord)btree.find(CacheDescriptionRecord.getKey());
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return cacheDescriptionRecord;
	}

	public BTree getBTree()
	{
		return btree;
	}
}
