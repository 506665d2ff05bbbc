package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.responses.Submitter;

import java.io.Serializable;
import java.util.Date;

/**
 * Packet a client sends to the server when a user submits an image.
 */
public class SubmissionRecord extends Request implements Serializable, Cloneable
{
    /**
     * Auto generated serial version UID.
     */
    static final long serialVersionUID = -457535218518139026L;
    /**
     * Each OS value is a separate bit: 1, 2 and 4.
     */
    public static final transient int OS_MAC = 0x01;
    public static final transient int OS_WINDOWS = 0x02;
    public static final transient int OS_UNIX = 0x04;
    
    protected int userId;
    protected long submissionId;
    protected long webPageId;
    protected Signature signature;
    protected Category category;
    protected String tld;
    protected Submitter submitter;
    protected Date submittedDate;
    protected KeywordData keywordData;
    protected int osType;

    /**
     * Create an empty submission record with a user id.
     *
     * @param userId
     */
    public SubmissionRecord(int userId, Category category)
    {
        // The signature stays null here, so getImageId returns -1 until one is set.
        super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE);
        setUserId(userId);
        setCategory(category);
    }

    /**
     * Create a submission record with an image and a userId.
     *
     * @param signature
     * @param userId
     */
    public SubmissionRecord(Signature signature, int userId, Category category)
    {
        super(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE);
        setSignature(signature);
        setUserId(userId);
        setCategory(category);
    }

    /**
     * Utility function for copying the submission
     * (minus the category).
     */
    public SubmissionRecord clone()
    {
        // The category is passed as null, and osType and submittedDate are not carried over, so
        // the copy keeps their defaults. Signature, submitter and keyword data are the same
        // objects, not copies.
        SubmissionRecord ret = new SubmissionRecord(getSignature(), getUserId(), null);
        ret.setSubmitter(getSubmitter());
        ret.setWebPageId(getWebPageId());
        ret.setTopLevelDomain(getTopLevelDomain());
        ret.setKeywordData(getKeywordData());
        ret.setSubmissionId(getSubmissionId());
        return ret;
    }

    public String toString()
    {
        return String.valueOf(getSignature());
    }

    public int getUserId()
    {
        return userId;
    }

    public long getImageId()
    {
        // -1 stands for no signature attached.
        return (getSignature() == null) ? -1 : getSignature().getId();
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * Does this submission record match the contend type id passed in.
     *
     * @param categoryId
     * @return true if the categoryId passed in matches the
     *         internal member categoryId, otherwise false.
     */
    public boolean matchesCategoryId(int categoryId)
    {
        // Needs a category to be set. A record made by clone has none.
        return (categoryId == getCategory().getId());
    }

    /**
     * Does this submission record match the incoming contend type.
     *
     * @param incomingCategory
     * @return true if the passed in category matches the internal
     *         category, otherwise false.
     */
    public boolean matchesCategory(Category incomingCategory)
    {
        // A null argument gives false, but the record's own category must still be non-null.
        return (null != incomingCategory && incomingCategory.getId() == getCategory().getId());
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
        return submissionId;
    }

    public void setWebPageId(long webPageId)
    {
        this.webPageId = webPageId;
    }

    public long getWebPageId()
    {
        return webPageId;
    }

    public void setKeywordData(KeywordData keywordData)
    {
        this.keywordData = keywordData;
    }

    public KeywordData getKeywordData()
    {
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

    /**
     * Determine whether or not the submission record corresponds
     * with a crawl, judged from the user id.
     */
    public boolean isCrawled()
    {
        boolean bCrawled = false;

        // Only user id 1 counts as a crawl. crawlerSubmitted makes the same test.
        if (userId == 1)
            bCrawled = true;

        return bCrawled;
    }

    /**
     * Determine whether or not the submission record was
     * submitted automatically.
     */
    public boolean isAutoSubmitted()
    {
        boolean bAuto = false;

        // User id 1 qualifies through isCrawled, so every crawled record is also auto-submitted.
        if (userId == 1893 || this.isCrawled())
            bAuto = true;

        return bAuto;
    }

    /**
     * Determine whether or not the submission is certified.
     */
    public boolean isCertified()
    {
        boolean bCertified = false;

        // A record with no submitter counts as certified.
        if (submitter == null)
        {
            bCertified = true;
        }
        else
        {
            bCertified = submitter.isLawEnforcement();
        }

        return bCertified;
    }

    public String getImageName()
    {
        return getSignature().getFilename();
    }

    public String getKeywordDensityString()
    {
        // Gives an empty string, not "0", when no keyword data is attached. The other keyword
        // string getters below follow the same rule.
        String returnString = "";

        if (keywordData != null)
        {
            returnString = Integer.toString(keywordData.getWordDensity());
        }

        return returnString;
    }

    public String getAverageKeywordString()
    {
        String returnString = "";

        if (keywordData != null)
        {
            returnString = Float.toString(keywordData.getAverageKeywordValue());
        }

        return returnString;
    }

    public String getMaxKeywordString()
    {
        String returnString = "";

        if (keywordData != null)
        {
            returnString = Integer.toString(keywordData.getHighestKeywordValue());
        }

        return returnString;
    }

    public String getTotalKeywordString()
    {
        String returnString = "";

        if (keywordData != null)
        {
            returnString = Integer.toString(keywordData.getNumKeywordsFound());
        }

        return returnString;
    }

    /**
     * Did the submission come from the a crawl.
     */
    public boolean crawlerSubmitted()
    {
        return (userId == 1);
    }

    /**
     * Whether the submitter has NIST hashes cached.
     */
    public boolean isNistCached()
    {
        // False when there is no submitter.
        return (null != getSubmitter() && getSubmitter().isNistCached());
    }
}
