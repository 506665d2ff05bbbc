/*
 * Holds one missing-child record as plain fields and turns them into display text. Date strings
 * are parsed and formatted with a per-instance US medium DateFormat, and a string that fails to
 * parse leaves the earlier value in place. Weight and height are stored in pounds and inches and
 * rendered with metric values in brackets. The case number is split into a letter prefix and a
 * digit part to fill the detail URL template. Age is worked out from the birth date in whole
 * 365-day years.
 */
package com.tortelix.viewer.missing;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

public class MissingChildProfile {
	
    /**
     * getStatus returns this fixed text whatever the record's fields hold.
     */
    private static final String missingStatus = "Endangered Missing";
    public static final boolean showPhoto = true;
    public static final boolean showDetails = true;
    private static final String MALE = "Male";
    private static final String FEMALE = "Female";
    
    /**
     * Age ignores leap days, so a result near a birthday can be off by one.
     */
    private static final long DAYS_PER_YEAR = 365;
    /**
     * 86,400,000 fits in an int, so the product does not overflow before it is widened to long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    
    protected ImageIcon photo;
    protected String organization;
    protected String firstName;
    protected String lastName;
    protected Date missingDate;
    protected Date birthDate;
    protected String hairColor;
    protected String race;
    protected String complexion;
    protected String caseNumber;
    protected boolean female;
    protected String eyeColor;
    protected int weight;
    protected int height;
    protected String description;
    protected String location;
    protected String url;
    /**
     * The two %s slots take the organisation prefix and the case-number digits, in that order.
     */
    protected String detailUrlTemplate = "http://www.ncmec.org/missingkids/servlet/PubCaseSearchServlet?act=viewChildDetail&LanguageCountry=en_US&searchLang=en_US&caseLang=en_US&orgPrefix=%s&caseNum=%s&seqNum=1";
    protected final DateFormat dateFormat;
 
    /**
     * Protected, so only subclasses and classes in this package can create a profile.
     */
    protected MissingChildProfile(){
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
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
     * A name that was never set appears as "null" in the joined text.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public Date getBirthDate() {
        return birthDate;
    }
    
    /**
     * On a ParseException the trace is printed and the earlier birth date is kept.
     */
    public void setBirthDate(String dateString){
        try{
            setBirthDate(dateFormat.parse(dateString));
        }catch (ParseException ex){
            ex.printStackTrace();
        }
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getHairColor() {
        return hairColor;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getComplexion() {
        return complexion;
    }

    public void setComplexion(String complexion) {
        this.complexion = complexion;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }
    
    /**
     * The flag defaults to false, so a profile reads as Male until setFemale(true) is called.
     */
    public String getGender(){
        return isFemale() ? FEMALE : MALE;
    }
    
    public boolean isFemale() {
        return female;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public int getWeight() {
        return weight;
    }
    
    public void setWeight(int weight) {
        this.weight = weight;
    }
    
    /**
     * Pounds are divided by 2.2 and rounded: 110 gives "110 lbs (50 kg)".
     */
    public String formatWeight(){
        StringBuilder weightBuilder = new StringBuilder();
        int weightKg = Math.round(getWeight()/2.2f);
        weightBuilder.append(getWeight())
        		.append(" lbs ")
        		.append("(")
        		.append(weightKg)
        		.append(" kg)");
        return weightBuilder.toString();
    }
    
    public int getHeight() {
        return height;
    }
    
    /**
     * Inches are split into feet and remainder, and centimetres are rounded: 62 gives 5'2" (157
     * cm), since 62 × 2.54 = 157.48.
     */
    public String formatHeight(){
            
    	int height_ft = getHeight()/12;
    	int height_in = getHeight()% 12;
        int heightCm = Math.round(getHeight()*2.54f);
        
        StringBuilder heightBuilder = new StringBuilder();
        heightBuilder.append(height_ft)
        		.append("'")
        		.append(height_in)
        		.append('"')
        		.append(" (")
        		.append(heightCm)
        		.append(" cm)");
        return heightBuilder.toString();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    } 
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getOrganization(){
        return organization;
    }
    
    public void setOrganization(String org){
        organization = org;
    }
    
    public String getStatus() {
        return missingStatus;
    }

    public ImageIcon getPhoto() {
        return photo;
    }
    
    public void setPhoto(ImageIcon photo){
        this.photo = photo;
    }

    public Date getMissingDate() {
        return missingDate;
    }
    
    public void setMissingDate(String dateString){
        try{
            setMissingDate(dateFormat.parse(dateString));
        }catch(ParseException ex){
            ex.printStackTrace();
        }
    }
    
    public void setMissingDate(Date missingDate) {
        this.missingDate = missingDate;
    }
    
    /**
     * Splitting on digit runs leaves a single part only for letters followed by digits:
     * "NCMC123443" gives ["NCMC"], while "A1B2" gives two parts and the prefix stays empty. A null
     * case number throws.
     */
    protected String getOrgPrefix(){
        String prefix = "";
        
        String[] parts = getCaseNumber().split("\\d+");
        if(parts.length == 1) prefix = parts[0];
        return prefix;
    }
    
	/**
	 * Splitting on non-digit runs gives ["", "123443"] for "NCMC123443", so index 1 holds the
	 * digits. A bare "123443" yields one part, so the result is empty.
	 */
	protected String getCaseNumberDigits() {
        String digits = "";
        String[] parts = getCaseNumber().split("\\D+");
        if(parts.length == 2) digits = parts[1];
        return digits;
	}
     
    /**
     * If the case number does not match the prefix-plus-digits form, one or both slots are filled
     * with empty strings.
     */
    public String buildDetailUrl(){
        return String.format(detailUrlTemplate, getOrgPrefix(), getCaseNumberDigits());
    }
    
    public String getBirthDateText(){
        return dateFormat.format(getBirthDate());
    }
 
    public String getMissingDateText(){
        return dateFormat.format(getMissingDate());
    }
    
    /**
     * Elapsed milliseconds are divided by a day, then by 365, and truncated: 3,650 days gives
     * "10". A null birth date throws on getTime.
     */
    public String getAge() {
        long birthTime = getBirthDate().getTime();
        return Long.toString((System.currentTimeMillis() - birthTime) / MILLIS_PER_DAY / DAYS_PER_YEAR);
    }
}
