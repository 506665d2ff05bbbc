/*
 * Records one image submission as a SUBMIT_IMAGE request. It links the image Signature, the
 * submitting user id and Submitter, the category, web page, domain, keyword statistics and OS
 * flags. Helpers derive the image id and name from the Signature and format the KeywordData
 * figures as strings. The status checks read the Submitter and treat a missing one differently
 * from check to check.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.responses.Submitter;

import java.io.Serializable;
import java.util.Date;

public class SubmissionRecord extends Request implements Serializable,
        Cloneable
{
    static final long        serialVersionUID = -457535218518139026L;

    /**
     * Each OS code is a distinct single bit, so several can be OR-ed together in osType.
     */
    public static final transient  int OS_MAC	= 0x00000001;
    public static final transient  int OS_WINDOWS	= 0x00000002;
    public static final transient  int OS_UNIX	= 0x00000004;

    protected int           userId;
    protected long          submissionId;
    protected long          webPageId;
    protected Signature             signature;
    protected Category      category;
    protected String        tld;
    protected Submitter     submitter;
    protected Date          submittedDate;
    protected KeywordData   keywordData;
    protected int           osType;
    

    public SubmissionRecord(int userId, Category category)
    {
        super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE);
    	this.setUserId(userId);
        this.setCategory(category);
    }

    public SubmissionRecord(Signature signature, int userId, Category category)
    {
        super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE);

    	this.setSignature(signature);
        this.setUserId(userId);
        this.setCategory(category);
    }
    
    public SubmissionRecord clone()
    {
    	SubmissionRecord ret;
    	
    	// The copy gets a null category, and its submittedDate and osType keep their defaults. The
    	// signature, submitter and keyword data are shared by reference.
    	ret = new SubmissionRecord(this.getSignature(), this.getUserId(), null);
    	ret.setSubmitter(this.getSubmitter());
    	ret.setWebPageId(this.getWebPageId());
    	ret.setTopLevelDomain(this.getTopLevelDomain());
    	ret.setKeywordData(this.getKeywordData());
    	ret.setSubmissionId(getSubmissionId());
    	return ret;
    }
    
    public String toString()
    {
    	// Gives "null" when no signature is set.
    	return String.valueOf(getSignature());
    }

    public int getUserId()
    {
        return this.userId;
    }

	public long getImageId() 
	{
		// Returns INVALID_ID (-1) when no signature is attached.
		return (this.getSignature() == null) ? Signature.INVALID_ID : this.getSignature().getId();
	}

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public boolean matchesCategoryId(int categoryId)
    {
        // The category must be set, or this throws NullPointerException. The same holds for
        // matchesCategory.
        return categoryId == this.getCategory().getId();
    }

    public boolean matchesCategory(Category incomingCategory)
    {
        return incomingCategory.getId() == this.getCategory().getId();
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public void setTopLevelDomain(String tld)
    {
        this.tld = tld;
    }

    public String getTopLevelDomain()
    {
        return tld;
    }

    public Signature getSignature()
    {
        return signature;
    }

    public void setSignature(Signature signature)
    {
        this.signature = signature;
    }
    
    public void setSubmittedDate(Date subbedDate)
    {
        submittedDate = subbedDate;
    }
    
    public Date getSubmittedDate()
    {
        return submittedDate;
    }

    public void setSubmitter(Submitter submitter)
    {
        this.submitter = submitter;
    }

    public Submitter getSubmitter()
    {
        return submitter;
    }

	public void setSubmissionId(long submissionId) 
	{
		this.submissionId = submissionId;
	}

	public long getSubmissionId() 
	{
		return this.submissionId;
	}

	public void setWebPageId(long webPageId) 
	{
		this.webPageId = webPageId;
	}

	public long getWebPageId() 
	{
		return this.webPageId;
	}
	
	public void setKeywordData(KeywordData keywordData) {
		this.keywordData = keywordData;
	}

	public KeywordData getKeywordData() {
		return keywordData;
	}

		public int getOsType()
	{
		return osType;
	}

	public void setOsType(int osType)
	{
		this.osType = osType;
	}

	public boolean isCrawled()
	{
		boolean bCrawled = false;
		 // A missing submitter counts as not crawled.
		 if(submitter == null){
		 	bCrawled = false;
		}	
	 	else{
			bCrawled = submitter.isCrawler();		
		}
		return bCrawled; 
	}

	public boolean isCertified(){
		boolean bCertified = false;
	 	// Unlike isCrawled, a missing submitter counts as certified here.
	 	if(submitter == null){
	 		bCertified = true;
	 	}
	 	else{
			bCertified = submitter.isLawEnforcement();
		}
		return bCertified;
	}


	public String getImageName()
	{
		// Needs a signature, or it throws NullPointerException.
		return getSignature().getFilename();
	}

	public String getKeywordDensityString(){
		// Each keyword string helper returns an empty string when no keyword data is attached.
		String returnString = "";
		if (keywordData != null)
		{
			returnString = Integer.toString(keywordData.getWordDensity());
		}
		return returnString;
	}

	public String getAverageKeywordString(){
		String returnString = "";
		if (keywordData != null)
		{
			returnString = Float.toString(keywordData.getAverageKeywordValue());
		}
		return returnString;
	}	

	public String getMaxKeywordString(){
		String returnString = "";
		if (keywordData != null)
		{
			returnString = Integer.toString(keywordData.getHighestKeywordValue());
		}
		return returnString;
	}	

	public String getTotalKeywordString(){
		String returnString = "";
		if (keywordData != null)
		{
			returnString = Integer.toString(keywordData.getNumKeywordsFound());
		}
		return returnString;
	}	
 
	public boolean crawlerSubmitted() 
	{
		// Compares only with user id 1 and does not consult the Submitter, unlike isCrawled.
		return this.userId == 1;
	}

	public boolean isNistCached()
	{
		// The null check short-circuits, so a missing submitter gives false.
		return (this.getSubmitter() != null) && (this.getSubmitter().isNistCached());
	}
	
}
