package com.tortelix.cachemanager;

/**
 * An MBean interface for exposing the status of the CacheManager class.
 */
public interface CacheManagerStatusMBean
{
	/**
	 * @return The number of queries. 
	 */
	public int getQueryCount();
	
	/**
	 * @return The number of queries where the requested password has been found and is not expired in the response cache.
	 */
	public int getResponseCacheHits();

	/**
	 * @return The number of queries where the requested password has not been found in the response cache, but was found in the NIST cache.
	 */
	public int getNistCacheHits();
	
	/**
	 * @return The number of queries where the requested password has been found in the NIST cache, and has been found and accessed in the personal cache.
	 */
	public int getPersonalCacheHits();

	/**
	 * @return The number of updates to the personal cache.
	 */
	public int getPersonalCacheUpdates();

	/**
	 * @return The number of updates to the response cache.
	 */
	public int getResponseCacheUpdates();
	
	/**
	 * @return The number of queries to the CacheManager with invalid keys.
	 */
	public int getInvalidKeyCount();
}
