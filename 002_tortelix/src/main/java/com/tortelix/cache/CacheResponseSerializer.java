/*
 * Converts cache values to bytes and back for JDBM. A leading tag byte picks the layout: a version
 * record of two shorts, or a response record with md5, timestamp, image id, three flag bytes and
 * categories. deserialize reads the fields in the order serialize writes them, so both sides must
 * change together.
 */
package com.tortelix.cache;

import java.io.IOException;

import jdbm.helper.Serializer;

import org.apache.mina.common.ByteBuffer;

public class CacheResponseSerializer implements Serializer  {
	static final long serialVersionUID = 1L;
    public  final static CacheResponseSerializer INSTANCE = new CacheResponseSerializer();
    private static final byte CACHE_VERSION_RECORD = (byte)0xFF;
    private static final byte CACHE_RESPONSE_RECORD = (byte)0xFE;

    
    public byte[] serialize(Object objectIn) throws IOException{
		ByteBuffer buffer = null;
		
		if (objectIn instanceof CacheVersionRecord){
			CacheVersionRecord cvr = (CacheVersionRecord)objectIn;

			// The data written is 5 bytes: the tag, then the major and minor shorts.
			buffer = ByteBuffer.allocate(9, false);
			buffer.setAutoExpand(true);
			buffer.put(CACHE_VERSION_RECORD);
			buffer.putShort(cvr.getMajorVersion());
			buffer.putShort(cvr.getMinorVersion());

			
		} else if (objectIn instanceof CacheResponse){
			CacheResponse cr = (CacheResponse)objectIn;
	
			// The starting capacity is only the md5 length, and auto-expand grows the buffer; a
			// 16-byte md5 with 2 categories writes 1+2+16+8+8+3+1+8 = 47 bytes.
			buffer = ByteBuffer.allocate(cr.getMd5().length,false);
			buffer.setAutoExpand(true);
			buffer.put(CACHE_RESPONSE_RECORD);

			// md5 - length (short), then bytes
			buffer.putShort((short)cr.getMd5().length);
			buffer.put(cr.getMd5());

			
			// date - long (8 bytes)
			buffer.putLong(cr.getTimestamp());
			// imageId - long (8 bytes)
			buffer.putLong(cr.getImageId());
	
			buffer.put((byte)(cr.isCertified() ? 1 : 0));       // boolean (1 byte)
			buffer.put((byte)(cr.isCrawled() ? 1 : 0));        		// boolean (1 byte)
			buffer.put((byte)(cr.isKeywordFiltered() ? 1 : 0));        // boolean (1 byte)
			
			/*	categories - array of int (4 bytes each)
			 *  write the count first (1 byte), then the array of int
			 * */
			buffer.put((byte)cr.getCategories().size());
			for (Integer category : cr.getCategories()){
				buffer.putInt(category);
			}
		}
		
		// Any other object type leaves buffer null, so this throws NullPointerException. array()
		// returns the whole backing array, so unused trailing capacity is stored too but never
		// read back.
		return buffer.array();
	}
	
	public Object deserialize(byte[] bytes) throws IOException{
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		
		byte b = buffer.get();
		if (b == CACHE_RESPONSE_RECORD){
	
			CacheResponse cr = new CacheResponse();
			
			// MD5 Hash
			int md5Size = buffer.getShort();
			byte[] md5 = new byte[md5Size];
			buffer.get(md5);
			cr.setMd5(md5);
			
			cr.setTimestamp(buffer.getLong());	// long (8 bytes)		
			cr.setImageId(buffer.getLong());			// long (8 bytes)
	
			// Any byte other than 1 reads as false.
			boolean bCertified =  buffer.get() == 1;
			cr.isCertified(bCertified);			
			
			boolean bCrawled =  buffer.get() == 1;			
			cr.isCrawled(bCrawled);			
	
			boolean bKeywordFiltered =  buffer.get() == 1;			
			cr.setKeywordFiltered(bKeywordFiltered);		
	
			// The count was written as one byte and is read back signed, so at most 127 categories
			// survive; 200 is stored as -56, and then none are read.
			byte numCategories = buffer.get();
			for (byte i=0; i<numCategories; i++){
				cr.addCategory(buffer.getInt());
			}
	
			return cr;
		} else if (b == CACHE_VERSION_RECORD){
			/* cache version record */
			
			CacheVersionRecord cvr = new CacheVersionRecord();
			cvr.setMajorVersion(buffer.getShort());
			cvr.setMinorVersion(buffer.getShort());

			return cvr;
		} else{
			// An unknown tag yields null rather than an exception.
			return null;
		}
	}
}
