/*
 * Converts a ScanSnapshot to and from a byte array for a jdbm store through the Serializer
 * interface. serialize writes the start and end times as two leading longs, then tagged sections
 * for the host match, credentials, session details, hardware counts, environment flags and the two
 * entry sets, and ends with TAG_END. deserialize reads the two longs, then dispatches on each tag
 * until it meets TAG_END. Strings go through MINA's ByteBuffer with a zero byte written after
 * each, which getString takes as its terminator, so every writer and its reader must keep the same
 * field order. Session name, description, OS language, network host name and the indecent and
 * caution sets are not written.
 */
package com.tortelix.viewer.model;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Date;
import java.util.HashSet;

import jdbm.helper.Serializer;

import org.apache.mina.common.ByteBuffer;

/**
 * Writes a ScanSnapshot into a binary format and reads it back.
 */
public class ScanSnapshotSerializer implements Serializer
{
   static final long serialVersionUID = 1L;

   /**
    * A shared instance; the class keeps no state of its own apart from the static coders below.
    */
   public final static ScanSnapshotSerializer INSTANCE = new ScanSnapshotSerializer();
   /**
    * Created once and reused by every putString and getString call in this class.
    */
   private final static CharsetEncoder utf8Encoder = Charset.forName( "UTF-8" ).newEncoder();
   private final static CharsetDecoder utf8Decoder = Charset.forName( "UTF-8" ).newDecoder();
   
	/**
	 * One-byte section markers from 0x01 to 0x0F, all distinct so readers can tell sections apart.
	 * Changing any value means bytes stored earlier no longer parse.
	 */
	private final static byte TAG_HOST = 0x01;
	private final static byte TAG_CREDENTIALS = 0x02;
   private final static byte TAG_DETAILS = 0x03;
   private final static byte TAG_OS_INFO = 0x04;
   private final static byte TAG_NETWORK = 0x05;
   private final static byte TAG_TARGET = 0x06;
   private final static byte TAG_HARDWARE = 0x07;
   private final static byte TAG_ENVIRONMENT = 0x08;
   private final static byte TAG_ENTRY_SET_START = 0x09;
   private final static byte TAG_ENTRIES = 0x0A;
   private final static byte TAG_EXTRA_ENTRIES = 0x0B;
   private final static byte TAG_ENTRY = 0x0C;
   private final static byte TAG_DETAILS_END = 0x0D;
   private final static byte TAG_SET_END = 0x0E;
	private final static byte TAG_END = 0x0F;

   public byte[] serialize( Object obj ) throws IOException
   {
      @SuppressWarnings( "unused" )
      ByteBuffer buffer;
      // The buffer starts at 50 bytes and auto-expand grows it as writes pass the capacity.
      buffer = ByteBuffer.allocate( 50, false );
      buffer.setAutoExpand( true );

      ScanSnapshot entry = (ScanSnapshot) obj;

      // Start and end time must both be non-null. The ScanSnapshot constructor sets only the end
      // time, so a start time has to be set before serializing. The two longs always sit at byte
      // offsets 0 and 8.
      buffer.putLong( entry.getStartTime().getTime() );
      buffer.putLong( entry.getEndTime().getTime() );
      writeHost( buffer, entry.getHost() );
      writeCredentials( buffer, entry.getCredentials() );
      writeDetails( buffer, entry.getDetails() );
      writeHardware( buffer, entry.getHardware() );
      writeEnvironment( buffer, entry.getEnvironment() );
      writeEntrySet( buffer, entry.getEntries(), TAG_ENTRIES );
      writeEntrySet( buffer, entry.getExtraEntries(), TAG_EXTRA_ENTRIES );
      // The only byte that stops the read loop in deserialize.
      buffer.put( TAG_END );

      // position() equals the number of bytes written. flip() sets the limit there and rewinds to
      // 0, so get copies exactly those bytes and none of the spare capacity.
      byte[] buf = new byte[ buffer.position() ];
      buffer.flip().get( buf );

      return buf;
   }

   private void writeEntrySet( ByteBuffer buffer, HashSet<FileRecord> set, final byte tag ) throws CharacterCodingException
   {
      // Layout is start tag, set tag, int count, the entries, then TAG_SET_END. A null or empty
      // extra set writes 09 0B 00 00 00 00 0E, which is seven bytes.
      buffer.put( TAG_ENTRY_SET_START );
      buffer.put( tag );

      // A null set is written as count 0, so it reads back as an empty set rather than null.
      int len = ( set != null ) ? set.size() : 0;
      buffer.putInt( len );

      if( len != 0 )
      {
         for( FileRecord entry : set )
         {
            writeEntry( buffer, entry );
         }
      }

      buffer.put( TAG_SET_END );
   }

   private HashSet<FileRecord> readEntrySet( ByteBuffer buffer ) throws CharacterCodingException
   {
      HashSet<FileRecord> set = new HashSet<FileRecord>();
      
      // The start and set tags were already consumed by deserialize. Each readEntry call consumes
      // exactly one entry.
      int len = buffer.getInt();

      for( int i = 0; i < len; ++i )
      {
         set.add( readEntry( buffer ) );
      }
      
      // skip the set end tag
      buffer.get();

      return set;
   }

   private FileRecord readEntry( ByteBuffer buffer ) throws CharacterCodingException
   {
      FileRecord record = new FileRecord();

      // If the byte is not TAG_ENTRY, the byte is still consumed and null is returned, which
      // readEntrySet then adds to the set.
      byte tag = buffer.get();
      
      if( tag != TAG_ENTRY )
      {
         return null;
      }

      // getString reads up to the zero byte that writeEntry put after each string and consumes it.
      // "abc" is stored as 61 62 63 00 and comes back as "abc".
      record.setDirectory( buffer.getString( utf8Decoder ) );
      record.setFilename( buffer.getString( utf8Decoder ) );
      record.setLastAccessDate( buffer.getLong() );
      record.setModifiedDate( buffer.getLong() );
      record.setCreateDate( buffer.getLong() );
      record.setMd5( buffer.getString( utf8Decoder ) );
      record.setSha1( buffer.getString( utf8Decoder ) );

      // A length of 0 leaves the record's thumbnail as new FileRecord() sets it.
      int len = buffer.getInt();
      
      if( len > 0 )
      {
         byte[] thumbnail = new byte[ len ];
         buffer.get( thumbnail );
         record.setThumbnail( thumbnail );
      }
      
      return record;
   }

   private void writeEntry( ByteBuffer buffer, FileRecord entry ) throws CharacterCodingException
   {
      buffer.put( TAG_ENTRY );
      buffer.putString( entry.getDirectory(), utf8Encoder );
      buffer.put( (byte) 0 );
      buffer.putString( entry.getFilename(), utf8Encoder );
      buffer.put( (byte) 0 );
      buffer.putLong( entry.getLastAccessDate() );
      buffer.putLong( entry.getModifiedDate() );
      buffer.putLong( entry.getCreateDate() );
      buffer.putString( entry.getMd5(), utf8Encoder );
      buffer.put( (byte) 0 );
      buffer.putString( entry.getSha1(), utf8Encoder );
      buffer.put( (byte) 0 );
      // The thumbnail is written as an int length followed by raw bytes with no terminator, so the
      // reader relies on the length alone. The thumbnail must be non-null.
      buffer.putInt( entry.getThumbnail().length );
      buffer.put( entry.getThumbnail() );
   }

   private void writeEnvironment( ByteBuffer buffer, FlagSet environment )
   {
      buffer.put( TAG_ENVIRONMENT );
      // One byte per flag, 1 or 0, in the same order readEnvironment reads them.
      buffer.put( environment.getIncludeHidden() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getIncludeSystem() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getFollowLinks() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getRecursive() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getUseThumbnails() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getSkipEmpty() ? (byte) 1 : (byte) 0 );
      buffer.put( environment.getVerbose() ? (byte) 1 : (byte) 0 );
   }

   private FlagSet readEnvironment( ByteBuffer buffer )
   {
      FlagSet environment = new FlagSet();
      // Only a byte equal to 1 reads as true; any other value gives false.
      environment.setIncludeHidden( buffer.get() == 1 );
      environment.setIncludeSystem( buffer.get() == 1 );
      environment.setFollowLinks( buffer.get() == 1 );
      environment.setRecursive( buffer.get() == 1 );
      environment.setUseThumbnails( buffer.get() == 1 );
      environment.setSkipEmpty( buffer.get() == 1 );
      environment.setVerbose( buffer.get() == 1 );

      return environment;
   }
   
   private void writeHardware( ByteBuffer buffer, CountSummary summary )
   {
      buffer.put( TAG_HARDWARE );
      // Seven ints of 4 bytes each, so the section is 29 bytes including its tag. readHardware
      // must use the same order.
      buffer.putInt( summary.getIdenticalCount() );
      buffer.putInt( summary.getErrorCount() );
      buffer.putInt( summary.getSimilarCount() );
      
      buffer.putInt( summary.getPendingCount() );
      buffer.putInt( summary.getUniqueCount() );
      buffer.putInt( summary.getFailedCount() );
      buffer.putInt( summary.getSkippedCount() );
   }

   private CountSummary readHardware( ByteBuffer buffer )
   {
      CountSummary summary = new CountSummary();
      summary.setIdenticalCount( buffer.getInt() );
      summary.setErrorCount( buffer.getInt() );
      summary.setSimilarCount( buffer.getInt() );
      
      summary.setPendingCount( buffer.getInt() );
      summary.setUniqueCount( buffer.getInt() );
      summary.setFailedCount( buffer.getInt() );
      summary.setSkippedCount( buffer.getInt() );
      
      return summary;
   }
   
   private void writeDetails( ByteBuffer buffer, SessionState details ) throws CharacterCodingException
   {
      buffer.put( TAG_DETAILS );

      // Each part writes its own tag: scan settings as OsInfo, view settings as NetworkInfo and
      // system info as SystemInfo.
      writeOsInfo( buffer, details.getScanSettings() );
      writeNetwork( buffer, details.getViewSettings() );
      writeTarget( buffer, details.getSystemInfo() );
      
      buffer.put( TAG_DETAILS_END );
   }

   private SessionState readDetails( ByteBuffer buffer ) throws CharacterCodingException
   {
      SessionState details = new SessionState();
      
      byte tag = buffer.get();

      // Sub-sections are accepted in any order until TAG_DETAILS_END. A part that is absent keeps
      // whatever new SessionState() holds.
      while( tag != TAG_DETAILS_END )
      {
         switch( tag )
         {
            case TAG_OS_INFO:
               details.setScanSettings( readOsInfo( buffer ) );
               break;
            
            case TAG_NETWORK:
               details.setViewSettings( readNetwork( buffer ) );
               break;
            
            case TAG_TARGET:
               details.setSystemInfo( readTarget( buffer ) );
               break;
         }
         
         tag = buffer.get();
      }
      
      return details;
   }

   private void writeTarget( ByteBuffer buffer, SystemInfo info ) throws CharacterCodingException
   {
      buffer.put( TAG_TARGET );

      // Java version, user name and home directory, each followed by the zero terminator that
      // readTarget's getString stops at.
      buffer.putString( info.getJavaVersion(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( info.getUserName(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( info.getUserHome(), utf8Encoder );
      buffer.put( (byte) 0 );
   }

   private SystemInfo readTarget( ByteBuffer buffer ) throws CharacterCodingException
   {
      SystemInfo info = new SystemInfo();
      
      info.setJavaVersion( buffer.getString( utf8Decoder ) );
      info.setUserName( buffer.getString( utf8Decoder ) );
      info.setUserHome( buffer.getString( utf8Decoder ) );

      return info;
   }

   private void writeNetwork( ByteBuffer buffer, NetworkInfo info ) throws CharacterCodingException
   {
      buffer.put( TAG_NETWORK );

      // Only address and MAC are stored, so a NetworkInfo read back has a null host name.
      buffer.putString( info.getAddress(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( info.getMacAddress(), utf8Encoder );
      buffer.put( (byte) 0 );
   }

   private NetworkInfo readNetwork( ByteBuffer buffer ) throws CharacterCodingException
   {
      NetworkInfo info = new NetworkInfo();
      
      info.setAddress( buffer.getString( utf8Decoder ) );
      info.setMacAddress( buffer.getString( utf8Decoder ) );

      return info;
   }

   private void writeOsInfo( ByteBuffer buffer, OsInfo info ) throws CharacterCodingException
   {
      buffer.put( TAG_OS_INFO );

      // Four values are stored; the OS language is not, so it reads back as null.
      buffer.putString( info.getHostname(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( info.getOsName(), utf8Encoder );
      buffer.put( (byte) 0 );
      
      buffer.putString( info.getOsVersion(), utf8Encoder );
      buffer.put( (byte) 0 );
      
      buffer.putString( info.getOsArch(), utf8Encoder );
      buffer.put( (byte) 0 );
   }
   
   private OsInfo readOsInfo( ByteBuffer buffer ) throws CharacterCodingException
   {
      OsInfo info = new OsInfo();
      
      info.setHostname( buffer.getString( utf8Decoder ) );
      info.setOsName( buffer.getString( utf8Decoder ) );
      info.setOsVersion( buffer.getString( utf8Decoder ) );
      info.setOsArch( buffer.getString( utf8Decoder ) );
      
      return info;
   }

   private void writeHost( ByteBuffer buffer, SignatureMatch match ) throws CharacterCodingException
   {
      buffer.put( TAG_HOST );

      // Database name and note come first, then the nested signature, which writeCredentials opens
      // with its own TAG_CREDENTIALS.
      buffer.putString( match.getDatabaseName(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( match.getMatchNote(), utf8Encoder );
      buffer.put( (byte) 0 );

      writeCredentials( buffer, match.getSignature() );
   }

   private SignatureMatch readHost( ByteBuffer buffer ) throws CharacterCodingException
   {
      SignatureMatch match = new SignatureMatch();

      match.setDatabaseName( buffer.getString( utf8Decoder ) );
      match.setMatchNote( buffer.getString( utf8Decoder ) );

      // Reads one byte. The signature is read only when that byte is TAG_CREDENTIALS, which
      // writeHost always writes.
      if( buffer.get() == TAG_CREDENTIALS )
      {
         match.setSignature( readCredentials( buffer ) );
      }

      return match;
   }

   private void writeCredentials( ByteBuffer buffer, FileSignature sig ) throws CharacterCodingException
   {
      buffer.put( TAG_CREDENTIALS );

      // Five hash strings in the order MD5, SHA-1, SHA-256, CRC32, fuzzy hash; readCredentials
      // reads them in the same order.
      buffer.putString( sig.getMd5String(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( sig.getSha1String(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( sig.getSha256String(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( sig.getCrc32String(), utf8Encoder );
      buffer.put( (byte) 0 );

      buffer.putString( sig.getFuzzyHashString(), utf8Encoder );
      buffer.put( (byte) 0 );
   }

   private FileSignature readCredentials( ByteBuffer buffer ) throws CharacterCodingException
   {
      FileSignature sig = new FileSignature();

      sig.setMd5String( buffer.getString( utf8Decoder ) );
      sig.setSha1String( buffer.getString( utf8Decoder ) );
      sig.setSha256String( buffer.getString( utf8Decoder ) );
      sig.setCrc32String( buffer.getString( utf8Decoder ) );
      sig.setFuzzyHashString( buffer.getString( utf8Decoder ) );

      return sig;
   }

   public Object deserialize( byte[] bytes ) throws IOException
   {
      ByteBuffer buffer = ByteBuffer.wrap( bytes );
      // Constructor defaults stay for any section not found in the bytes, for example hardware and
      // both entry sets remain null.
      ScanSnapshot entry = new ScanSnapshot();
   	
      long start = buffer.getLong();
      entry.setStartTime( new Date( start ) );
      
      long end = buffer.getLong();
      entry.setEndTime( new Date( end ) );
      
      byte tag = buffer.get();
      
      // Each case consumes exactly its own payload, so the next byte read is again a tag.
      while( tag != TAG_END )
      {
      	switch( tag )
      	{
      		case TAG_HOST:
      			entry.setHost( readHost( buffer ) );
      			break;
      			
      		case TAG_CREDENTIALS:
      			entry.setCredentials( readCredentials( buffer ) );
      			break;

            case TAG_DETAILS:
               entry.setDetails( readDetails( buffer ) );
               break;

            case TAG_HARDWARE:
               entry.setHardware( readHardware( buffer ) );
               break;
            
            case TAG_ENVIRONMENT:
               entry.setEnvironment( readEnvironment( buffer ) );
               break;
            
      		case TAG_ENTRY_SET_START:
      		   // The subtag chooses which set to fill. readEntrySet then reads the count, the
      		   // entries and the closing TAG_SET_END.
      		   byte subtag = buffer.get();
      		   
      		   if( subtag == TAG_ENTRIES )
      		   {
      		      entry.setEntries( readEntrySet( buffer ) );
      		   }
      		   else if( subtag == TAG_EXTRA_ENTRIES )
      		   {
      		      entry.setExtraEntries( readEntrySet( buffer ) );
      		   }
      			break;
      	}
      	
         tag = buffer.get();
      }

      return entry;
   }

}
