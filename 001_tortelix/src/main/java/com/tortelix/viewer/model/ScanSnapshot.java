package com.tortelix.viewer.model;

import com.tortelix.viewer.report.model.ReportSpecification;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

/**
 * One recorded scan: times, host match, signature, session details, counts, flags and sets of file
 * records. Reports are kept as snapshots; see the report view below.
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
	private ReportSpecification environment; 
   private HashSet<FileRecord> entries;
	private HashSet<FileRecord> extraEntries;
	private HashSet<FileRecord> indecentEntries;
	private HashSet<FileRecord> cautionEntries;
	/**
	 * Free text stored with the report. Starts empty rather than null, because the report store
	 * writes it as a string.
	 */
	private String description = "";
	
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
    * End time defaults to now and environment to a new ReportSpecification. Start time, hardware and both
    * entry sets stay null until set.
    */
   public ScanSnapshot()
	{
      getDetails().resetDefaults();
      setEnvironment( new ReportSpecification() );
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

   public ReportSpecification getEnvironment()
	{
		return environment;
	}

	public void setEnvironment( ReportSpecification environment )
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

	/*
	 * The report view of a snapshot. The report code names the parts of a snapshot by what they
	 * hold: the session name is the report name, the host match is the suspect (investigator
	 * info) with its address, the credentials are the location of the examined computer, the
	 * details are the computer info, the hardware counters are the category counts, the
	 * environment flags are the report specification, and the two entry sets are the child and
	 * explicit images.
	 */

	public String getName()
	{
		return getSessionName();
	}

	public void setName( String name )
	{
		setSessionName( name );
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public SignatureMatch getInvestigatorInfo()
	{
		return getHost();
	}

	public void setInvestigatorInfo( SignatureMatch investigatorInfo )
	{
		setHost( investigatorInfo );
	}

	/**
	 * A null location means the computer stands at the suspect's address, as the suspect info
	 * panel's "use suspect address" box says, so the suspect's address is returned then. Null
	 * only when neither is known.
	 */
	public FileSignature getLocation()
	{
		if( getCredentials() == null && getHost() != null )
		{
			return getHost().getSignature();
		}

		return getCredentials();
	}

	public void setLocation( FileSignature location )
	{
		setCredentials( location );
	}

	public SessionState getComputerInfo()
	{
		return getDetails();
	}

	public void setComputerInfo( SessionState computerInfo )
	{
		setDetails( computerInfo );
	}

	public CountSummary getSummary()
	{
		return getHardware();
	}

	public void setSummary( CountSummary summary )
	{
		setHardware( summary );
	}

	public ReportSpecification getSpecification()
	{
		return getEnvironment();
	}

	public void setSpecification( ReportSpecification specification )
	{
		setEnvironment( specification );
	}

	public HashSet<FileRecord> getChildImages()
	{
		return getEntries();
	}

	public void setChildImages( HashSet<FileRecord> images )
	{
		setEntries( images );
	}

	public HashSet<FileRecord> getExplicitImages()
	{
		return getExtraEntries();
	}

	public void setExplicitImages( HashSet<FileRecord> images )
	{
		setExtraEntries( images );
	}

	public HashSet<FileRecord> getIndecentImages()
	{
		return indecentEntries;
	}

	public void setIndecentImages( HashSet<FileRecord> images )
	{
		this.indecentEntries = images;
	}

	public HashSet<FileRecord> getCautionImages()
	{
		return cautionEntries;
	}

	public void setCautionImages( HashSet<FileRecord> images )
	{
		this.cautionEntries = images;
	}

	/**
	 * The date entered as the report date, which is the start time. A snapshot built without the
	 * report dialog has none, and then its end time stands for it.
	 */
	public Date getReportDate()
	{
		return ( getStartTime() != null ) ? getStartTime() : getEndTime();
	}

	/**
	 * The time the snapshot was taken from the scan, which is the end time.
	 */
	public Date getScanDate()
	{
		return getEndTime();
	}
}
