/*
 * Writes CacheRecord and CacheDescriptionRecord values as byte arrays whose first byte tags the
 * type, and reads them back by dispatching on that tag; an unknown tag deserializes to null.
 */
package com.tortelix.cache;

import java.io.IOException;
import java.nio.ByteBuffer;

import jdbm.helper.Serializer;

public final class CacheRecordSerializer implements Serializer
{
	static final long serialVersionUID = 1L;

	public final static CacheRecordSerializer INSTANCE = new CacheRecordSerializer();
	
	private final static byte CACHE_RECORD_ID = (byte)0xFF;
	private final static byte CACHE_DESCRIPTION_ID = (byte)0xFE;
	
	/**
	 * Returns a byte[] representation of obj.
	 */
	public byte[] serialize(final Object obj) throws IOException 
	{
		ByteBuffer bb = null;
		if(obj instanceof CacheRecord)
		{
			CacheRecord rec = (CacheRecord)obj;
			// The layout is tag, one category byte, then the md5 bytes; for a 16-byte md5 that is
			// 18 bytes.
			bb = ByteBuffer.allocate(rec.getMd5().length + /*CACHE_RECORD_ID + category*/ 2);
			bb.put(CACHE_RECORD_ID);
			bb.put((byte)rec.getCategory());
			bb.put(rec.getMd5());
		}
		else if(obj instanceof CacheDescriptionRecord)
		{
			CacheDescriptionRecord s = (CacheDescriptionRecord)obj;
			// SIZE covers three longs and the use-count byte (25); one more byte holds the tag,
			// giving 26.
			bb = ByteBuffer.allocate(CacheDescriptionRecord.SIZE + 1);
			bb.put(CACHE_DESCRIPTION_ID);
			bb.putLong(s.getHighestSafeId());
			bb.putLong(s.getLastUpdatedMillis());
			bb.putLong(s.getHighestChildPornId());
			bb.put(s.getCurrentUses());
		}		
		return bb.array();
	}

	/**
	 * Returns the Object corresponding to serialized.
	 */
	public Object deserialize( final byte[] serialized ) throws IOException
	{
		Object obj = null;

		ByteBuffer bb = ByteBuffer.wrap(serialized);
		byte id = bb.get();
		
		//CacheRecord
		if(id == CACHE_RECORD_ID)
		{
			CacheRecord rec = new CacheRecord();
			rec.setCategory(bb.get());
			rec.setMd5(bb);
			obj = rec;
		}
		//CacheDescriptionRecord
		else if(id == CACHE_DESCRIPTION_ID)
		{
			CacheDescriptionRecord s = new CacheDescriptionRecord();
			s.setHighestSafeId(bb.getLong());
			// Fields are read in the order written: highest safe id, update time in milliseconds,
			// then the second id.
			s.setLastUpdated(bb.getLong());
			s.setHighestChildPornId(bb.getLong());
			// A record that ends after the three longs keeps a use count of 0.
			if(bb.hasRemaining())
				s.setCurrentUses(bb.get());
			obj = s;
		}
		return obj;
	}
}
