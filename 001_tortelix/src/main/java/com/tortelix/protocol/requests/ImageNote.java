/*
 * A request to submit, update or delete a note about one image, carrying observed genders, age
 * ranges and races as bit sets alongside a people count, free text, case data, creation time and
 * ids. Each group's constants are distinct powers of two, so the add methods OR a bit in, the
 * query methods mask it out, and the string methods join the set bits in a fixed order with
 * commas. Case fields live in a separate CaseInfo that the case methods delegate to. The request
 * type starts as SUBMIT_NOTE and the do methods switch it.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.responses.Submitter;

import java.io.Serializable;
import java.util.Date;

public class ImageNote extends Request implements Cloneable, Serializable
{

	static final long serialVersionUID = 2612159746400992525L;

	//Gender constants
	public static final int GENDER_MALE = 1;
	/**
	 * Bit values so both genders can be set at once; a mask of 3 means male and female.
	 */
	public static final int GENDER_FEMALE = 2;
	
	//Age range constants
	public static final int AGE_RANGE_1 = 1;
	/**
	 * Each range is its own bit, 1, 2, 4, 8, 16, so any mix fits in agesRepresented; e.g. 5 marks
	 * the first and third ranges.
	 */
	public static final int AGE_RANGE_2 = 2;
	public static final int AGE_RANGE_3 = 4;
	public static final int AGE_RANGE_4 = 8;
	public static final int AGE_RANGE_5 = 16;
	
	//Race constants
	public static final int RACE_WHITE = 1;
	public static final int RACE_BLACK = 2;
	public static final int RACE_LATIN = 4;
	public static final int RACE_ASIAN = 8;
	public static final int RACE_OTHER = 16;
	
	//Human representations of ages
	private static final String AGE_RANGE_1_STRING = "0-5";
	private static final String AGE_RANGE_2_STRING = "6-9";
	private static final String AGE_RANGE_3_STRING = "10-14";
	private static final String AGE_RANGE_4_STRING = "14-18";
	private static final String AGE_RANGE_5_STRING = "Adult";
	
	//Human representations of race
	private static final String RACE_WHITE_STRING = "White";
	private static final String RACE_BLACK_STRING = "Black";
	private static final String RACE_LATIN_STRING = "Latin";
	private static final String RACE_ASIAN_STRING = "Asian";
	private static final String RACE_OTHER_STRING = "Other";
	
	protected int gendersRepresented; 	//Which genders (male and/or female) observed for this note
	protected int agesRepresented;		//Which age ranges observed for this note
	protected int racesRepresented;	//Which races observed
	protected int numberOfPeople; 		//Number of people observed in this note
	protected CaseInfo caseInfo;		//Law case data
	protected String notesText; 		//User defined information
	/**
	 * Set at construction; setCreateDate replaces it with a new Date.
	 */
	protected Date createdDate = new Date(); 			//Object generation time
	//Identifier of the image this note belongs to
	protected long imageId;

	protected int userId;				//UserId for this note

	//Identifier of this note
	protected long id;	

	/**
	 * Setting this through setSubmitter also copies its id into userId.
	 */
	protected Submitter submitter;
	/**
	 * Constructor
	 */
	public ImageNote()
	{
		// Starts with an empty CaseInfo, whose case number is null and status false, so the case
		// methods can be called at once.
		super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_NOTE);
		caseInfo=new CaseInfo();
	}

	/**
	 * Copies the case into a new CaseInfo so the two notes don't share case state, and rebuilds
	 * createdDate from its time; id and submitter are not copied, so the copy starts with id 0 and
	 * no submitter.
	 */
	public ImageNote(ImageNote note)
	{
		super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_NOTE);
		this.caseInfo				= new CaseInfo(note.getCaseInfo());
		this.setNotesText( note.getNotesText() );
		this.setCreateDate( note.getCreateDate().getTime() );
		this.setImageId(note.getImageId());
		this.setUserId( note.getUserId() );
		this.setAgesRepresented(note.getAgesRepresented());
		this.setGendersRepresented( note.getGendersRepresented() );
		this.setRacesRepresented(note.getRacesRepresented());
		this.setNumberOfPeople(note.getNumberOfPeople());		
	}
	
	
	/**
	 * Changes only the request type; the note's fields stay as they are.
	 */
	public void doDeleteNote()
	{
		setRequestType(ManagerMessage.E_VIEWER_COMMANDS.DELETE_NOTE);
	}
	public void doUpdateNote()
	{
		setRequestType(ManagerMessage.E_VIEWER_COMMANDS.UPDATE_NOTE);
	}


	public boolean maleRepresented()
	{
		// Masks out the male bit; e.g. a mask of 2 gives false, 3 gives true.
		return((GENDER_MALE &gendersRepresented) == GENDER_MALE);
	}

	public boolean femaleRepresented()
	{
		return((GENDER_FEMALE&gendersRepresented) == GENDER_FEMALE);
	}
	
	public void addMale() //Marks male as represented
	{
		// OR leaves any other bits set, and repeating the call changes nothing.
		gendersRepresented = gendersRepresented | GENDER_MALE;
	}
	
	public void addFemale() //Marks female as represented
	{
		gendersRepresented = gendersRepresented | GENDER_FEMALE;
	}
	
	public int getGendersRepresented()
	{
		return gendersRepresented;
	}

	
	public boolean ageRange1Represented()
	{
		return((AGE_RANGE_1&agesRepresented)==AGE_RANGE_1);
	}
	
	public boolean ageRange2Represented()
	{
		return((AGE_RANGE_2&agesRepresented)==AGE_RANGE_2);
	}
	
	public boolean ageRange3Represented()
	{
		return((AGE_RANGE_3&agesRepresented)==AGE_RANGE_3);
	}
	
	public boolean ageRange4Represented()
	{
		return((AGE_RANGE_4&agesRepresented)==AGE_RANGE_4);
	}
	
	public boolean ageRange5Represented()
	{
		return((AGE_RANGE_5&agesRepresented)==AGE_RANGE_5);
	}
	
	public void addAgeRange1() //Marks the 1st age range as represented
	{
		agesRepresented = agesRepresented | AGE_RANGE_1;
	}
	
	public void addAgeRange2() //Marks the 2nd age range as represented
	{
		agesRepresented = agesRepresented | AGE_RANGE_2;
	}
	
	public void addAgeRange3() //Marks the 3rd age range as represented
	{
		agesRepresented = agesRepresented | AGE_RANGE_3;	
	}
	
	public void addAgeRange4() //Marks the 4th age range as represented
	{
		agesRepresented = agesRepresented | AGE_RANGE_4;
	}
	
	public void addAgeRange5() //Marks the 5th age range as represented
	{
		agesRepresented = agesRepresented | AGE_RANGE_5;
		
	}
	
	public int getAgesRepresented()
	{
		return agesRepresented;
	}
	/**
	 * Replaces the whole age mask, unlike the add methods which only set bits; nothing limits it
	 * to the five defined bits.
	 */
	public void setAgesRepresented(int agesRepresented)
	{
		this.agesRepresented=agesRepresented;
	}
	
	public boolean whiteRepresented()
	{
		// Same masking with the race constants; e.g. racesRepresented 17 makes whiteRepresented
		// and otherRepresented true.
		return(RACE_WHITE == (racesRepresented&RACE_WHITE));
	}
	
	public boolean blackRepresented()
	{
		return(RACE_BLACK == (racesRepresented&RACE_BLACK));
	}
	
	public boolean latinRepresented()
	{
		return(RACE_LATIN == (racesRepresented&RACE_LATIN));
	}
	
	public boolean asianRepresented()
	{
		return(RACE_ASIAN == (racesRepresented&RACE_ASIAN));
	}
	
	public boolean otherRepresented()
	{
		return(RACE_OTHER == (racesRepresented&RACE_OTHER));
	}
	
	public void addRaceWhite() //Marks white as represented
	{
		racesRepresented = racesRepresented | RACE_WHITE;
	}
	
	public void addRaceBlack() //Marks black as represented
	{
		racesRepresented = racesRepresented | RACE_BLACK;
	}
	
	public void addRaceLatin() //Marks Latin as represented
	{
		racesRepresented = racesRepresented | RACE_LATIN;
	}
	
	public void addRaceAsian() //Marks Asian as represented
	{
		racesRepresented = racesRepresented | RACE_ASIAN;
	}
	
	public void addRaceOther() //Marks Other as represented
	{
		racesRepresented = racesRepresented | RACE_OTHER;
	}
	
	public int getRacesRepresented()
	{
		return racesRepresented;
	}

	public void setNotesText( String text )
	{
		notesText = text;
	}

	public String getNotesText()
	{
		return notesText;
	}

	public void setCaseNumber( String caseNumber )
	{
		// Writes into the held caseInfo; after setCaseInfo(null) this and the other case methods
		// throw NullPointerException.
		caseInfo.setCaseNumber(caseNumber);
	}

	public String getCaseNumber()
	{
		return( caseInfo.getCaseNumber() );
	}

	public void closeCase()
	{
		caseInfo.setStatus(false);
	}

	public void openCase()
	{
		caseInfo.setStatus(true);
	}

	public void setCaseStatus( boolean bStatus )
	{
		caseInfo.setStatus(bStatus);
	}

	public boolean isCaseOpen()
	{
		return(caseInfo.getStatus());
	}

	public boolean getCaseStatus()
	{
		return(caseInfo.getStatus());
	}
	
	public void setCaseInfo(CaseInfo caseInfo) {
		// Stores the reference itself, so later changes through either holder are seen by both.
		this.caseInfo = caseInfo;
	}

	public CaseInfo getCaseInfo() {
		return caseInfo;
	}
	
	public void setCreateDate( long currentTimeMillis )
	{
		// Builds a new Date from epoch milliseconds, e.g. the value of System.currentTimeMillis().
		createdDate = new Date(currentTimeMillis);
	}

	public Date getCreateDate()
	{
		return createdDate;
	}

	public void setImageId( long imageId )
	{
		this.imageId = imageId;
	}

	public long getImageId()
	{
		return imageId;
	}

	public void setUserId(int currentUserId) {
		userId = currentUserId;
	}

	public int getUserId() {
		return userId;
	}

	public String getGenderString()
	{
		// Letters with no separator: male only gives "M", both give "MF", none gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		if (maleRepresented())
			sb.append("M");
		if (femaleRepresented())
			sb.append("F");
			
		return(sb.toString());
	}


	public String getAgeString()
	{
		StringBuilder sb = new StringBuilder();
		// Appends set ranges in bit order and adds a comma only after earlier text; e.g. a mask of
		// 6 gives "6-9,10-14" and 0 gives an empty string.
		if (ageRange1Represented())
			sb.append("0-5");
		if (ageRange2Represented())
		{
			if (sb.length()>0)
				sb.append(",");
			sb.append("6-9");
		}
		if (ageRange3Represented())
		{
			if (sb.length()>0)
				sb.append(",");
			sb.append("10-14");			
		}
		if (ageRange4Represented())
		{
			if (sb.length()>0)
				sb.append(",");
			sb.append("14-18");
		}
		if(ageRange5Represented())
		{
			if (sb.length()>0)
				sb.append(",");
			sb.append("Adult");
		}
		return sb.toString();
	}
	
	
	public String getRace()
	{
		StringBuilder sb = new StringBuilder();
		// Same pattern as getAgeString; e.g. a mask of 9 gives "White,Asian".
		if(whiteRepresented())
			sb.append("White");
		
		if(blackRepresented())
		{
			if(sb.length() >0)
				sb.append(",");
			sb.append("Black");
					
		}
		if(latinRepresented())
		{
			if(sb.length() >0)
				sb.append(",");
			sb.append("Latin");
		}
		if(asianRepresented())
		{
			if(sb.length() >0)
				sb.append(",");
			sb.append("Asian");
		}
		if(otherRepresented())
		{
			if(sb.length() >0)
				sb.append(",");
			sb.append("Other");		
		}
		return sb.toString();
	}
	
	
	
	public Object getActions()
	{
		// Returns an empty string whatever the note holds.
		return("");
	}
	
	public int getNumberOfPeople()
	{
		return numberOfPeople;
	}
	
	/**
	 * No range check; any int, including a negative one, is stored.
	 */
	public void setNumberOfPeople(int numPeople)
	{
		numberOfPeople=numPeople;
	}
	
	public void setGendersRepresented(int gendersRepresented)
	{
		this.gendersRepresented = gendersRepresented;
	}
	
	public void setRacesRepresented(int racesRepresented)
	{
		this.racesRepresented = racesRepresented;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return(super.clone());
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSubmitter(Submitter submitter) {
		this.submitter = submitter;
		// A null submitter is stored but leaves userId unchanged.
		if ( submitter != null )
			setUserId(submitter.getId());
	}

	public Submitter getSubmitter() {
		return submitter;
	}
}
