/*
 * Encodes a CacheUsageRecord as a short md5 length, the md5 bytes and an int count in a fixed
 * 24-byte buffer, and decodes the same layout; a 16-byte md5 uses 22 bytes, leaving two zero bytes
 * at the end.
 */
package com.tortelix.cache;

import java.io.IOException;
import java.nio.ByteBuffer;

import jdbm.helper.Serializer;

public class CacheUsageRecordSerializer implements Serializer
{
	static final long serialVersionUID = 1L;

	public final static CacheUsageRecordSerializer INSTANCE = new CacheUsageRecordSerializer();
	
	public byte[] serialize(final Object obj) throws IOException 
	{
		ByteBuffer bb = ByteBuffer.allocate(24);
		CacheUsageRecord record = (CacheUsageRecord)obj;
		bb.putShort((short)record.getMd5().length);
		bb.put(record.getMd5());
		bb.putInt(record.getCount());
		
		return bb.array();
	}

	public Object deserialize( final byte[] serialized ) throws IOException
	{
		ByteBuffer bb = ByteBuffer.wrap(serialized);
		CacheUsageRecord record = new CacheUsageRecord();
		byte[] md5 = new byte[bb.getShort()];
		bb.get(md5);
		record.setMd5(md5);
		record.setCount(bb.getInt());
		
		return record;
	}
}
