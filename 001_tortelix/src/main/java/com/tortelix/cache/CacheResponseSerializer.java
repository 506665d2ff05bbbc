/*
 * Encodes CacheResponse and CacheVersionRecord values for JDBM with a leading tag byte, and
 * decodes them by that tag, returning null for any other tag. These tag values are local to this
 * class: CacheRecordSerializer uses the same bytes for different types.
 */
package com.tortelix.cache;

import java.io.IOException;

import jdbm.helper.Serializer;

import org.apache.mina.common.ByteBuffer;

public class CacheResponseSerializer implements Serializer
{
  static final long serialVersionUID = 1L;

  public final static CacheResponseSerializer INSTANCE = new CacheResponseSerializer();
  
  private final static byte CACHE_VERSION_RECORD = (byte)0xFF;
  private final static byte CACHE_RESPONSE_RECORD = (byte)0xFE;

  public byte[] serialize(final Object obj) throws IOException 
  {
    ByteBuffer bb = null;
    if(obj instanceof CacheVersionRecord)
    {
      CacheVersionRecord rec = (CacheVersionRecord)obj;
      bb = ByteBuffer.allocate(9, false);
      // Auto-expand lets the MINA buffer grow past its initial capacity as fields are put.
      bb.setAutoExpand(true);
      bb.put(CACHE_VERSION_RECORD);
      bb.putShort(rec.getMajorVersion());
      bb.putShort(rec.getMinorVersion());
    }
    else if(obj instanceof CacheResponse)
    {
      CacheResponse rec = (CacheResponse)obj;
      bb = ByteBuffer.allocate(rec.getMd5().length , false);
      bb.setAutoExpand(true);
      bb.put(CACHE_RESPONSE_RECORD);
      //md5
      bb.putShort((short)rec.getMd5().length);
      bb.put(rec.getMd5());
      bb.putLong(rec.getTimestamp());
      bb.putLong(rec.getImageId());
      bb.put((byte)(rec.isCertified()?1:0));
      bb.put((byte)(rec.isCrawled()?1:0));
      //categories
      bb.put((byte)rec.getCategories().size());
      for(Integer i : rec.getCategories())
        bb.putInt(i);     
    }
    return bb.array();
  }

  public Object deserialize( final byte[] serialized ) throws IOException
  {

    ByteBuffer bb = ByteBuffer.wrap(serialized);
    byte id = bb.get();
    

    //CacheResponse
    if(id == CACHE_RESPONSE_RECORD)
    {
      CacheResponse rec = new CacheResponse();  
      byte[] md5 = new byte[bb.getShort()];
      bb.get(md5);
      rec.setMd5(md5);
      rec.setTimestamp(bb.getLong());
      rec.setImageId(bb.getLong());
      // The flags were written as 1 or 0, so any other byte reads as false.
      rec.isCertified((bb.get() == 1));
      rec.isCrawled((bb.get() == 1));
      byte numOfCategories = bb.get();
      for(int i=0;i<numOfCategories;i++)
        rec.addCategory(bb.getInt());
      return rec;
    }
    //CacheVersionRecord 
    else if(id == CACHE_VERSION_RECORD)
    {
      CacheVersionRecord vr = new CacheVersionRecord();
      vr.setMajorVersion(bb.getShort());
      vr.setMinorVersion(bb.getShort());
      return vr;
    }
    return null;
  }
}
