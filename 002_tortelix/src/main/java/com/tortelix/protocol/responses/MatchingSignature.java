package com.tortelix.protocol.responses;

import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Lookup result for one image signature: the categories it was submitted to, its notes and
 * keyholes, and flags about whether it matched and has been queried.
 */
public class MatchingSignature implements Serializable, Response {
    private final transient Logger logger = Logger.getLogger(MatchingSignature.class);
    static final long serialVersionUID = 1613567385403943026L;
    protected Signature signature;
    protected List<ImageNote> notes;
    protected List<KeyholeContainerData> keyholes;
    // This list is used to store the categories the image has been submitted to.  That is,
    //  this signature existed previously in the database (matching another image)
    //  and now has been submitted to some categories.
    protected List<SubmissionRecord> submissionList;
    protected boolean bMatched;
    protected boolean bKeywordFiltered;
    protected String domain;
    /**
     * Transient, so it reads false after deserialization and the record is queried again.
     */
    transient boolean bRecordQueried;

    /**
     * Unlike toString, this expects a signature to be set.
     */
    public String getKey() {
        return signature.toString();
    }

    public String toString() {
        if (signature != null) {
            return signature.toString();
        } else {
            return "<No Signature On Board>";
        }
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public boolean isMatched() {
        return bMatched;
    }

    public void isMatched(boolean matched) {
        bMatched = matched;
    }

    /**
     * Never returns null; an empty list is created on first use, also after setNotes(null).
     */
    public List<ImageNote> getNotes() {
        if (notes == null)
            notes = new ArrayList<ImageNote>();

        return notes;
    }

    public void setNotes(List<ImageNote> notes) {
        this.notes = notes;
    }


    public void addKeyholeContainer(KeyholeContainerData kc) {
        getKeyholes().add(kc);
    }


    /**
     * Matches by keyhole id, not by equals, and removes at most one entry. Returning right after
     * the removal keeps the loop off the changed list.
     */
    public void deleteKeyholeContainer(KeyholeContainerData kc) {

        for (KeyholeContainerData k : getKeyholes()) {
            if (k.getKeyholeId() == kc.getKeyholeId()) {
                getKeyholes().remove(k);
                break;
            }
        }

    }

    public List<KeyholeContainerData> getKeyholes() {
        if (keyholes == null)
            keyholes = new ArrayList<KeyholeContainerData>();

        return keyholes;
    }

    public void setKeyholes(List<KeyholeContainerData> keyholes) {
        this.keyholes = keyholes;
    }

    /**
     * Never returns null. The list is synchronized, so single adds and removes can come from
     * several threads, but iterating over it is not guarded here.
     */
    public List<SubmissionRecord> getSubmissionRecords() {
        if (submissionList == null) {
            try {
                submissionList = Collections.synchronizedList(new ArrayList<SubmissionRecord>());
            } catch (ClassCastException e) {
                logger.error(e);
            }
        }

        return submissionList;
    }

    /**
     * A null argument is ignored and the current list is kept. The given list is wrapped, not
     * copied, so later changes through the caller's reference show up here.
     */
    public void setSubmissionRecords(ArrayList<SubmissionRecord> submissionList) {
        if (submissionList == null) return;
        try {
            this.submissionList = Collections.synchronizedList(submissionList);
        } catch (ClassCastException e) {
            logger.error(e);
        }
    }

    public void addSubmissionRecord(SubmissionRecord submissionRecord) {
        //----make sure we're not adding a duplicate-----
        for (int i = 0; i < getSubmissionRecords().size(); ++i) {
            if (getSubmissionRecords().get(i).getSubmissionId() == submissionRecord.getSubmissionId()) {
                getSubmissionRecords().set(i, submissionRecord);
                return;
            }
        }
        //----------------------------------------------
        getSubmissionRecords().add(submissionRecord);
    }

    /**
     * Iterates through the category set, searching for a category
     * specified in a submission record.
     * @param categoryList
     * @return
     */
    public boolean matchCategories(Set<Category> categoryList) {

        // False for an empty set or when there are no submission records.
        for (SubmissionRecord sr : getSubmissionRecords()) {

            if (categoryList.contains(sr.getCategory())) {

                return true;
            }
        }

        return false;
    }

    public boolean matchCategory(Category category) {

        //if we've not submitted it to anything, we can only match "unknown"
        if (getSubmissionRecords().size()==0 && category.equals(Category.UNKNOWN)) {
            return true;
        }

        //check each submission record:
        for (SubmissionRecord sr : getSubmissionRecords()) {
            // A record also matches through the category's related category.
            if (sr.matchesCategory(category) || sr.matchesCategory(category.getRelatedCategory())) {
                return true;
            }
        }

        //if not found so far, then no match:
        return false;
    }

    /**
     * Needs a signature to be set.
     */
    public void setImageId(long imageId) {
        getSignature().setId(imageId);
    }
    
    public void removeSubmissionRecord(SubmissionRecord submissionRecord) {
        for (int li = 0; li < submissionList.size(); ++li) {
            SubmissionRecord sr = submissionList.get(li);
            if (sr.equals(submissionRecord)) {
                getSubmissionRecords().remove(li);
                // When the last record goes, the signature reverts to unmatched and unqueried with
                // image id -1, so it is looked up afresh.
                if (getSubmissionRecords().isEmpty()) {
                    setImageId(-1);
                    bRecordQueried = false;
                    bMatched = false;
                }
            }
        }
    }

    /**
     * Tell us whether we've attempted to query the remote server for this signatures information.
     * @return true to indicate the submission list has been queried for this signature.
     */
    public boolean hasRecordBeenQueried() {
        return bRecordQueried;
    }

    /**
     * Use to tell this class whether we've pulled in record for this signature already.
     * @param bRecordQueried
     */
    public void recordQueried(boolean bRecordQueried) {
        this.bRecordQueried = bRecordQueried;
    }

    /**
     * Compares the category with equals, so unlike matchCategory a related category does not
     * count.
     */
    public boolean isCertified(Category category) {
        boolean bCertified = false;
        for (SubmissionRecord sr : getSubmissionRecords()) {
            if (sr.getCategory().equals(category) && sr.isCertified()) {
                bCertified = true;
            }
        }
        return bCertified;
    }
    
    public boolean isCertified() {
        boolean bCertified = false;
        for (SubmissionRecord sr : getSubmissionRecords()) {
            if (sr.isCertified()) {
                bCertified = true;
            }
        }
        return bCertified;
    }

    /**
     * Return true if there's a submission record for a crawl submission.
     * @return
     */
    public boolean isCrawled() {
        boolean bCrawled = false;
        for (SubmissionRecord sr : getSubmissionRecords()) {
            if (sr.isCrawled()) {
                bCrawled = true;
            }
        }
        return bCrawled;
    }

    /**
     * If we have that one item in submissionList that is set to Category.UNKNOWN,
     * be rid of it.
     */
    public void removeUnknownSubmissionRecord() {

        // Removes only the first UNKNOWN record, then returns before iterating the changed list.
        for (SubmissionRecord sr : getSubmissionRecords()) {
            if (sr.matchesCategory(Category.UNKNOWN)) {
                getSubmissionRecords().remove(sr);
                return;
            }
        }
    }

    public boolean isNistCached() {
        boolean bCached = false;
        for (SubmissionRecord sr : getSubmissionRecords()) {
            if (sr.isNistCached()) {
                bCached = true;
            }
        }
        return bCached;
    }

    public boolean isKeywordFiltered() {
        return bKeywordFiltered;
    }

    public void setKeywordFiltered(boolean keywordFiltered) {
        bKeywordFiltered = keywordFiltered;
    }

    public String getFullPath() {
        String path = null;

        if (signature != null) path = signature.getFilename();
        return path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Return true if this signature was downloaded by the crawler
     * 
     * @return true if downloaded by crawler
     */
    public boolean fromDomain() {

        boolean downloaded = false;

        if (domain != null) {
            downloaded = true;
        }

        return downloaded;
    }
}
