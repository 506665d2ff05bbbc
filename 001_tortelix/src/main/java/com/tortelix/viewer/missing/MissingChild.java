/*
 * Holds one missing-child case record and turns its raw fields into display text. Setters fill the
 * fields one at a time. The two string date setters parse US medium-style text with the shared
 * formatter, and the formatted getters use that same formatter, so input like "Oct 10, 1999"
 * round-trips. Height, weight and age are worked out on each call. The case URL is built by
 * splitting the case number into its letter prefix and its digit sequence. The constructor is
 * protected, so instances come from this package or from subclasses.
 */
package com.tortelix.viewer.missing;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

public class MissingChild {
    private static final String MISSING_STATUS = "Endangered Missing";
    public static final boolean ENABLED = true;
    public static final boolean VISIBLE = true;
    private static final String MALE = "Male";
    private static final String FEMALE = "Female";
    /**
     * Fixed 365-day year used by getAge; leap days are not counted.
     */
    private static final long DAYS_PER_YEAR = 365;
    /**
     * 86,400,000 ms, which fits in an int, so the multiplication does not overflow before widening
     * to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    protected ImageIcon photo;
    protected String circumstance;
    protected String firstName;
    protected String lastName;
    protected Date lastSeenDate;
    protected Date birthDate;
    protected String city;
    protected String state;
    protected String country;
    protected String caseNumber;
    protected String ethnicity;
    protected boolean female;
    protected String description;
    protected int heightInches;
    protected String hairColor;
    protected String eyeColor;
    protected int weight;
    /**
     * The two %s slots are filled in order by getCaseUrl: organisation prefix first, then case
     * sequence.
     */
    protected String caseUrlFormat =
	"http://www.ncmec.org/missingkids/servlet/PubCaseSearchServlet?act=viewChildDetail&LanguageCountry=en_US&searchLang=en_US&caseLang=en_US&orgPrefix=%s&caseNum=%s&seqNum=1";
    /**
     * Shared by both string date setters and both formatted getters; medium US style means text
     * like "Apr 25, 2008".
     */
    protected final DateFormat dateFormat =
	DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

    protected MissingChild() {

    }

    public String getFirstName() {
	return firstName;
    }

    public void setFirstName(String firstName) {
	this.firstName = firstName;
    }

    public String getLastName() {
	return lastName;
    }

    public void setLastName(String lastName) {
	this.lastName = lastName;
    }

    /**
     * Plain concatenation, so a null part appears as the text "null".
     */
    public String getFullName() {
	return getFirstName() + " " + getLastName();
    }

    public Date getBirthDate() {
	return birthDate;
    }

    /**
     * Parses text such as "Oct 10, 1999". On a ParseException the stack trace is printed and the
     * previous birth date stays in place.
     */
    public void setBirthDate(String birthDate) {
	try {
	    setBirthDate(dateFormat.parse(birthDate));
	} catch (ParseException e) {
	    e.printStackTrace();
	}
    }

    public void setBirthDate(Date birthDate) {
	this.birthDate = birthDate;
    }

    public String getCity() {
	return city;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getState() {
	return state;
    }

    public void setState(String state) {
	this.state = state;
    }

    public String getCountry() {
	return country;
    }

    public void setCountry(String country) {
	this.country = country;
    }

    public String getCaseNumber() {
	return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
	this.caseNumber = caseNumber;
    }

    /**
     * Only two outcomes: an unset flag is false and reads as Male.
     */
    public String getGender() {
	return isFemale() ? FEMALE : MALE;
    }

    public boolean isFemale() {
	return female;
    }

    public void setFemale(boolean female) {
	this.female = female;
    }

    public String getEthnicity() {
	return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
	this.ethnicity = ethnicity;
    }

    public int getWeight() {
	return weight;
    }

    public void setWeight(int weight) {
	this.weight = weight;
    }

    /**
     * Divides pounds by 2.2 and rounds to get kilograms. For example, 80 lbs gives 36.36, shown as
     * "80 lbs (36 kg)".
     */
    public String formatWeight() {
	StringBuilder result = new StringBuilder();
	int kilograms = Math.round(getWeight() / 2.2f);
	result.append(getWeight()).append(" lbs ").append("(").append(kilograms)
		.append(" kg)");
	return result.toString();
    }

    public int getHeightInches() {
	return heightInches;
    }

    /**
     * Splits total inches into feet and remainder, and converts to centimetres at 2.54 per inch.
     * For example, 53 gives 4'5" (135 cm), since 53 × 2.54 = 134.62 rounds up.
     */
    public String formatHeight() {
	int feet = getHeightInches() / 12;
	int inches = getHeightInches() % 12;
	int cm = Math.round(getHeightInches() * 2.54f);
	StringBuilder result = new StringBuilder();
	result.append(feet).append("'").append(inches).append('"')
		.append(" (").append(cm).append(" cm)");
	return result.toString();
    }

    public void setHeightInches(int heightInches) {
	this.heightInches = heightInches;
    }

    public String getHairColor() {
	return hairColor;
    }

    public void setHairColor(String hairColor) {
	this.hairColor = hairColor;
    }

    public String getEyeColor() {
	return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
	this.eyeColor = eyeColor;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public String getCircumstance() {
	return circumstance;
    }

    public void setCircumstance(String circumstance) {
	this.circumstance = circumstance;
    }

    /**
     * The same constant for every record; no field backs it.
     */
    public String getStatus() {
	return MISSING_STATUS;
    }

    public ImageIcon getPhoto() {
	return photo;
    }

    public void setPhoto(ImageIcon photo) {
	this.photo = photo;
    }

    public Date getLastSeenDate() {
	return lastSeenDate;
    }

    /**
     * Same parse-or-print behaviour as the string birth-date setter.
     */
    public void setLastSeenDate(String lastSeenDate) {
	try {
	    setLastSeenDate(dateFormat.parse(lastSeenDate));
	} catch (ParseException e) {
	    e.printStackTrace();
	}
    }

    public void setLastSeenDate(Date lastSeenDate) {
	this.lastSeenDate = lastSeenDate;
    }

    /**
     * Splitting on digit runs leaves the letters before them. "NCMC1094659" gives ["NCMC"] because
     * Java drops the trailing empty piece, so the prefix is "NCMC". Any other piece count yields
     * an empty string. A case number must be set first.
     */
    protected String getOrgPrefix() {
	String result = "";
	String[] pieces = getCaseNumber().split("\\d+");
	if (pieces.length == 1) {
	    result = pieces[0];
	}
	return result;
    }

    /**
     * Splitting on non-digit runs leaves a leading empty piece and then the digits. "NCMC1094659"
     * gives ["", "1094659"], so the sequence is "1094659"; any other piece count yields an empty
     * string.
     */
    protected String getCaseSequence() {
	String result = "";
	String[] pieces = getCaseNumber().split("\\D+");
	if (pieces.length == 2) {
	    result = pieces[1];
	}
	return result;
    }

    /**
     * For the sample case number, the query ends with orgPrefix=NCMC&caseNum=1094659.
     */
    public String getCaseUrl() {
	return String.format(caseUrlFormat, getOrgPrefix(), getCaseSequence());
    }

    /**
     * Needs the birth date to be set; the last-seen variant below needs its date in the same way.
     */
    public String getFormattedBirthDate() {
	return dateFormat.format(getBirthDate());
    }

    public String getFormattedLastSeenDate() {
	return dateFormat.format(getLastSeenDate());
    }

    /**
     * Elapsed time against the current clock is truncated to whole days, then to whole 365-day
     * years. For example, 4,000 days gives 10. A birth date is required.
     */
    public String getAge() {
	long ms = getBirthDate().getTime();
	long msSinceBirth = System.currentTimeMillis() - ms;
	long daysSinceBirth = msSinceBirth / MILLIS_PER_DAY;
	long yearsSinceBirth = daysSinceBirth / DAYS_PER_YEAR;
	return Long.toString(yearsSinceBirth);
    }
}
