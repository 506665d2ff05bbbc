package com.tortelix.cache;

import java.util.Date;

/*
 * Describes the state of a cache: last update time, highest ids seen
 * and a use counter.
 */
public class CacheDescriptionRecord
{
	/**
	 * Three 8-byte longs plus one byte: 8 + 8 + 8 + 1 = 25. The serializer's tag byte is not
	 * included.
	 */
	public final static int SIZE = Long.SIZE / 8 + Long.SIZE / 8 + Long.SIZE / 8 + Byte.SIZE/8;//25
	
	private final static String KEY = "CacheDescriptionRecord";
	
	private Date lastUpdatedOn; 
	private long highestSafeId; 
	private long highestChildPornId; 
	
	private byte currentUses;

	public Date getLastUpdatedOn()
	{
		return lastUpdatedOn;
	}

	public void setLastUpdated(Date lastUpdatedOn)
	{
		this.lastUpdatedOn = lastUpdatedOn;
	}

	public void setLastUpdated(long lastUpdatedMilliSec)
	{
		this.lastUpdatedOn = new Date(lastUpdatedMilliSec);
	}

	public long getLastUpdatedMillis()
	{
		// Throws NullPointerException if no update time has been set.
		return lastUpdatedOn.getTime();
	}
	
	public long getHighestSafeId()
	{
		return highestSafeId;
	}

	public void setHighestSafeId(long highestSafeId)
	{
		this.highestSafeId = highestSafeId;
	}

	public long getHighestChildPornId()
	{
		return highestChildPornId;
	}

	public void setHighestChildPornId(long highestChildPornId)
	{
		this.highestChildPornId = highestChildPornId;
	}

	/*
	 * The key under which the CacheDescriptionRecord is stored,
	 * returned as byte[] to match byte[] key comparators.
	 */
	public static Object getKey()
	{
		// Encodes with the platform default charset. Each call returns a new array, so key
		// matching depends on a content-comparing comparator.
		return KEY.getBytes();
	}

	public byte getCurrentUses()
	{
		return currentUses;
	}

	public void setCurrentUses(byte currentUses)
	{
		this.currentUses = currentUses;
	}
	
	public void incrementUseCount()
	{
		// The counter is a byte and wraps from 127 to -128.
		currentUses++;
	}
}
