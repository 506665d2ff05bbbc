package com.tortelix.cachemanager;

import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.SRMBean;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class for exposing the status of the CacheManager class through an MBean.
 */
public class CacheManagerStatus implements CacheManagerStatusMBean, SRMBean
{
	/** The number of queries */
	protected AtomicInteger queryCount					= new AtomicInteger(0);
	/** The number of queries where the requested password has been found and is not expired in the response cache */
	protected AtomicInteger responseCacheHits			= new AtomicInteger(0);
	/** The number of queries where the requested password has been found but is expired in the response cache */
	protected AtomicInteger expiredResponseCacheHits	= new AtomicInteger(0);
	/** The number of queries where the requested password has not been found in the response cache, but was found in the NIST cache */
	protected AtomicInteger nistCacheHits				= new AtomicInteger(0);
	/** The number of queries where the requested password has been found in the NIST cache, and has been found and accessed in the personal cache */
	protected AtomicInteger personalCacheHits			= new AtomicInteger(0);
	/** The number of updates to the personal cache */
	protected AtomicInteger personalCacheUpdates			= new AtomicInteger(0);
	/** The number of updates to the response cache */
	protected AtomicInteger responseCacheUpdates		= new AtomicInteger(0);
	/** The number of queries with invalid keys */
	protected AtomicInteger invalidKeyCount				= new AtomicInteger(0);
	
	/**
	 * Registers this status object with the JMX manager.
	 */
	public CacheManagerStatus()
	{
		// Field initializers run before this body, so every counter already exists when the bean
		// becomes visible to JMX clients.
		JMXManager.getInstance().register(this, SRJMXHelper.createObjectName("type=Cache Manager Status", null));
	}
	
	
	/**
	 * Getters read each counter on its own without locking, so values read one after another may
	 * come from different moments.
	 */
	public int getQueryCount() { return queryCount.intValue(); }

	public int getResponseCacheHits() { return responseCacheHits.intValue(); }

	public int getNistCacheHits() { return nistCacheHits.intValue(); }

	public int getPersonalCacheHits() { return personalCacheHits.intValue(); }

	public int getPersonalCacheUpdates() { return personalCacheUpdates.intValue(); }

	public int getResponseCacheUpdates() { return responseCacheUpdates.intValue(); }
	
	public int getInvalidKeyCount() { return invalidKeyCount.intValue(); }

	
	/**
	 * Only getters are in the MBean interface, so JMX clients can read these counts but never
	 * change them; increments come only from this package or subclasses.
	 */
	protected void recordQuery() { queryCount.incrementAndGet(); }
	
	/**
	 * incrementAndGet wraps past Integer.MAX_VALUE to Integer.MIN_VALUE, so a long-running counter
	 * can turn negative.
	 */
	protected void recordResponseCacheHit()			{ responseCacheHits.incrementAndGet(); }
	
	protected void recordExpiredResponseCacheHit()	{ expiredResponseCacheHits.incrementAndGet(); }
	
	protected void recordNistCacheHit()				{ nistCacheHits.incrementAndGet(); }
	
	protected void recordPersonalCacheHit()			{ personalCacheHits.incrementAndGet(); }
	
	protected void recordPersonalCacheUpdate()		{ personalCacheUpdates.incrementAndGet(); }
	
	protected void recordResponseCacheUpdate()		{ responseCacheUpdates.incrementAndGet(); }
	
	protected void recordInvalidKey()				{ invalidKeyCount.incrementAndGet(); }
}
