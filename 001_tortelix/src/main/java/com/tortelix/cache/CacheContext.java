package com.tortelix.cache;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import jdbm.RecordManager;
import jdbm.helper.Serializer;

import org.apache.log4j.Logger;

/**
 * @see <code>com.tortelix.cache.CacheContextFactory</code>
 */
public abstract class CacheContext<T>
{
	protected final static Logger logger = Logger.getLogger(CacheContext.class);

	private final static String CACHE_DIRECTORY = "cache/";

	protected RecordManager recman;
	protected String dbFileName;
	protected String dbName;

	protected Serializer valueSerializer;
	protected Serializer keySerializer;
	protected Comparator<T> keyComparator;

	/**
	 * User selectable database directory, created if missing. A trailing
	 * System.getProperty("file.separator") is appended when absent.
	 */
	public CacheContext(String databaseDirectory, String dbFileName, String dbName)
	{
		// The separator is appended so the file name can be joined directly, e.g. "data" + "/" +
		// "urls" gives "data/urls".
		if (!databaseDirectory.endsWith(System.getProperty("file.separator")))
			databaseDirectory += System.getProperty("file.separator");
		// Both constructors create the directory when missing.
		ensureDirectory(databaseDirectory);
		this.dbFileName = databaseDirectory + dbFileName;
		this.dbName = dbName;
	}

	private static void ensureDirectory(String databaseDirectory)
	{
		new File(databaseDirectory).mkdirs();
	}

	/*
	 * Uses System Properties to obtain database directory, or
	 * CACHE_DIRECTORY.
	 */
	public CacheContext(String dbFileName, String dbName)
	{
		// Falls back to "cache/" relative to the working directory when tortelix.cache.directory
		// is unset.
		String propDirName = System.getProperty("tortelix.cache.directory", CACHE_DIRECTORY);
		if (!propDirName.endsWith(System.getProperty("file.separator")))
			propDirName += System.getProperty("file.separator");

		ensureDirectory(propDirName);
		this.dbFileName = propDirName + dbFileName;
		this.dbName = dbName;
	}

	public void close() throws IOException
	{
		// Commits before closing so pending changes are written. initialize must have run first,
		// or recman is null.
		recman.commit();
		recman.close();
	}

	public void commit() throws IOException
	{
		recman.commit();
	}

	public void reset() throws IOException
	{
		// The record manager is closed before its files are deleted.
		close();

		deleteDbFiles();

		// reinitialize the collection
		initialize(getKeySerializer(), getKeyComparator(), getValueSerializer(), true);
	}

	protected void deleteDbFiles()
	{
		System.gc();
		deleteFile(dbFileName);
		// jdbm keeps data in a ".db" file and its transaction log in ".lg". Both are removed along
		// with the bare name.
		deleteFile(dbFileName + ".db");
		deleteFile(dbFileName + ".lg");
	}

	public void clear()
	{
		try
		{
			// Unlike reset, this leaves the context closed, so initialize must run again before
			// further use.
			close();
			deleteDbFiles();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void deleteFile(String fileName)
	{
		File file = new File(fileName);
		if (file.exists())
		{
			try
			{
				// File.delete signals failure by returning false, so the exists() check below is
				// what detects it.
				file.delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (file.exists())
			{
				logger.error("WARNING:  Cannot delete file: " + file);
			}
		}
	}

	protected String getDbFileName()
	{
		return dbFileName;
	}

	/**
	 * Loads the collection or creates a new one; when reset is true the
	 * existing database files are deleted first.
	 * 
	 * @return whether a new collection is created
	 * 
	 * @throws IOException
	 */
	public abstract boolean initialize(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer, boolean reset) throws IOException;

	/**
	 * Loads the collection if already exists or create a new one.
	 * 
	 * @param keySerializer
	 * @param keyComparator
	 * @param valueSerializer
	 * @return whether a new collection is created
	 * @throws IOException
	 */
	public abstract boolean initialize(Serializer keySerializer, Comparator keyComparator, Serializer valueSerializer) throws IOException;

	public abstract void put(T pair) throws IOException;

	public abstract void put(Object key, Object value) throws IOException;

	public abstract Object get(Object key) throws IOException;

	public abstract long getNumberOfRecords() throws IOException;

	public Serializer getValueSerializer()
	{
		return valueSerializer;
	}

	public void setValueSerializer(Serializer valueSerializer)
	{
		this.valueSerializer = valueSerializer;
	}

	public Serializer getKeySerializer()
	{
		return keySerializer;
	}

	public void setKeySerializer(Serializer keySerializer)
	{
		this.keySerializer = keySerializer;
	}

	public Comparator<T> getKeyComparator()
	{
		return keyComparator;
	}

	public void setKeyComparator(Comparator<T> keyComparator)
	{
		this.keyComparator = keyComparator;
	}

}
