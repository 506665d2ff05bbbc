package com.tortelix.cache;

public class CacheContextFactory
{
	/**
	 * The directory comes from tortelix.cache.directory or "cache/" and is created when missing.
	 */
	public static final BTreeCacheContext createBTreeCacheContext(String cacheFile,String objectName)
	{
		return new BTreeCacheContext(cacheFile,objectName);
	}

	public static final BTreeCacheContext createBTreeCacheContext(String cacheDirectory,String cacheFile,String objectName)
	{
		return new BTreeCacheContext(cacheDirectory,cacheFile,objectName);
	}
}
