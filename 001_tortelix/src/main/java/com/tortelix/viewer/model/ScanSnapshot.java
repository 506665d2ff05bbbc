package com.tortelix.viewer.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

/**
 * One recorded scan: times, host match, signature, session details, counts, flags and two sets of
 * file records.
 */
public class ScanSnapshot implements Serializable, Comparable<ScanSnapshot>
{
	private static final long serialVersionUID = 1421493537221369293L;
	private String sessionName;
	private Date startTime, endTime;
	private SignatureMatch host = new SignatureMatch();
	private FileSignature credentials = new FileSignature();
   private SessionState details = new SessionState();
   private CountSummary hardware;
	private FlagSet environment; 
   private HashSet<FileRecord> entries;
	private HashSet<FileRecord> extraEntries;
	
	/**
	 * Transient, so Java serialization drops it and getKey builds a fresh key afterwards.
	 */
	private transient String cachedKey;

	/**
	 * On both sides, start and end times, host, credentials, details, environment, entries and
	 * extra entries must be non-null. Only the session name may be null, and a null name sorts
	 * first.
	 */
	public int compareTo( ScanSnapshot that )
	{
		if( getSessionName() != null || that.getSessionName() != null )
		{
			if( getSessionName() == null )
			{
				return -1;
			}

			if( that.getSessionName() == null )
			{
				return 1;
			}

			int i = getSessionName().compareTo( that.getSessionName() );

			if( i != 0 )
			{
				return i;
			}
		}

		int i = getStartTime().compareTo( that.getStartTime() );

		if( i != 0 )
		{
			return i;
		}

      i = getEndTime().compareTo( that.getEndTime() );

      if( i != 0 )
      {
         return i;
      }

      i = getHost().compareTo( that.getHost() );

		if( i != 0 )
		{
			return i;
		}

		i = getCredentials().compareTo( that.getCredentials() );

		if( i != 0 )
		{
			return i;
		}

		i = getDetails().compareTo( that.getDetails() );

		if( i != 0 )
		{
			return i;
		}

		i = getEnvironment().compareTo( that.getEnvironment() );

		if( i != 0 )
		{
			return i;
		}

		// The operands are reversed, so the snapshot with more entries sorts first. Sizes are
		// non-negative ints, so the difference cannot overflow.
		i = that.getEntries().size() - this.getEntries().size();

		if( i != 0 )
		{
			return i;
		}

		return ( that.getExtraEntries().size() - this.getExtraEntries().size() );

	}

   /**
    * End time defaults to now and environment to a new FlagSet. Start time, hardware and both
    * entry sets stay null until set.
    */
   public ScanSnapshot()
	{
      getDetails().resetDefaults();
      setEnvironment( new FlagSet() );
      setEndTime( new Date() );
	}

	public SignatureMatch getHost()
	{
		return host;
	}

	public void setHost( SignatureMatch host )
	{
		this.host = host;
	}

	public FileSignature getCredentials()
	{
		return credentials;
	}

	public void setCredentials( FileSignature credentials )
	{
		this.credentials = credentials;
	}

   public SessionState getDetails()
   {
      return details;
   }

   public void setDetails( SessionState details )
   {
      this.details = details;
   }

   public FlagSet getEnvironment()
	{
		return environment;
	}

	public void setEnvironment( FlagSet environment )
	{
		this.environment = environment;
	}

	public CountSummary getHardware()
	{
	   return hardware;
	}

	public void setHardware( CountSummary hardware )
	{
	   this.hardware = hardware;
	}

	public String getSessionName()
	{
		return sessionName;
	}

	public void setSessionName( String sessionName )
	{
		this.sessionName = sessionName;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime( Date initiateTime )
	{
		this.startTime = initiateTime;
	}

   public Date getEndTime()
   {
      return endTime;
   }

   public void setEndTime( Date completeTime )
   {
      this.endTime = completeTime;
   }

   public HashSet<FileRecord> getEntries()
	{
		return entries;
	}

	public void setEntries( HashSet<FileRecord> entries )
	{
		this.entries = entries;
	}

	public HashSet<FileRecord> getExtraEntries()
	{
		return extraEntries;
	}

	public void setExtraEntries( HashSet<FileRecord> extraEntries )
	{
		this.extraEntries = extraEntries;
	}
	
	/**
	 * Creates the set on first use. Duplicates are decided by FileRecord's equals and hashCode.
	 */
	public void addEntry( FileRecord entry )
	{
		if( entries == null )
		{
			entries = new HashSet<FileRecord>();
		}
		
		entries.add( entry );
	}
	
	public void addExtraEntry( FileRecord entry )
	{
		if( extraEntries == null )
		{
			extraEntries = new HashSet<FileRecord>();
		}
		
		extraEntries.add( entry );
	}

	/**
	 * Null when there is no host match.
	 */
	public String getHostName()
	{
		String hostName = null;

		if( getHost() != null )
		{
			hostName = getHost().getDatabaseName();
		}

		return hostName;
	}
	
	public void setCachedKey( String cachedKey )
	{
		this.cachedKey = cachedKey;
	}

	/**
	 * Built once and then reused. A key built later for the same session differs because it embeds
	 * the time. For example, session "scan1" at 1234 ms gives "scan11234", and a null name gives
	 * "null1234".
	 */
	public String getKey()
	{
		if( cachedKey == null )
		{
			cachedKey = buildKey();
		}

		return cachedKey;
	}

	private String buildKey()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( getSessionName() );
		builder.append( System.currentTimeMillis() );

		return builder.toString();
	}
}
