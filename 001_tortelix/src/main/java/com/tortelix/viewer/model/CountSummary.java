package com.tortelix.viewer.model;

import java.io.Serializable;

/**
 * Plain counters with no checks, so negative values are stored as given.
 */
public class CountSummary implements Serializable {
    private static final long serialVersionUID = 852586540409074816L;

    protected int identicalCount;
    protected int errorCount;
    protected int similarCount;
    protected int pendingCount;
    protected int uniqueCount;
    protected int failedCount;
    protected int skippedCount;
    protected int indecentCount;
    protected int submittedIndecentCount;

    /**
     * Skipped files count toward the matched total, and each counter belongs to exactly one of the
     * two totals. With identical 2, similar 1, unique 3 and skipped 1 this gives 7.
     */
    public int getMatchedTotal() {
        return identicalCount + similarCount + uniqueCount + skippedCount;
    }

    /**
     * With error 1, pending 2 and failed 0 this gives 3.
     */
    public int getUnmatchedTotal() {
        return errorCount + pendingCount + failedCount;
    }

    public int getIdenticalCount() {
        return identicalCount;
    }
    public void setIdenticalCount(int identicalCount) {
        this.identicalCount = identicalCount;
    }
    public int getErrorCount() {
        return errorCount;
    }
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }
    public int getSimilarCount() {
        return similarCount;
    }
    public void setSimilarCount(int similarCount) {
        this.similarCount = similarCount;
    }
    public int getPendingCount() {
        return pendingCount;
    }
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
    public int getUniqueCount() {
        return uniqueCount;
    }
    public void setUniqueCount(int uniqueCount) {
        this.uniqueCount = uniqueCount;
    }
	/**
	 * @return the skippedCount
	 */
	public int getSkippedCount() {
		return skippedCount;
	}
    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }
    public int getFailedCount() {
        return failedCount;
    }
	/**
	 * @param skippedCount the skippedCount to set
	 */
	public void setSkippedCount(int skippedCount) {
		this.skippedCount = skippedCount;
	}


	/*
	 * Category view used by reports. Scanned counts: identical holds the safe images, similar the
	 * explicit (sexual) ones, unique the child ones and skipped the unknown ones. Submitted
	 * counts: error holds the safe submissions, pending the explicit ones and failed the child
	 * ones. Indecent images have counters of their own.
	 */
    public void setSafeCount(int count) {
        setIdenticalCount(count);
    }
    public void setExplicitCount(int count) {
        setSimilarCount(count);
    }
    public void setChildCount(int count) {
        setUniqueCount(count);
    }
    public void setUnknownCount(int count) {
        setSkippedCount(count);
    }
    public void setIndecentCount(int count) {
        this.indecentCount = count;
    }
    public void setSubmittedSafeCount(int count) {
        setErrorCount(count);
    }
    public void setSubmittedExplicitCount(int count) {
        setPendingCount(count);
    }
    public void setSubmittedChildCount(int count) {
        setFailedCount(count);
    }
    public void setSubmittedIndecentCount(int count) {
        this.submittedIndecentCount = count;
    }
    public int getSafeScanned() {
        return getIdenticalCount();
    }
    public int getSexualScanned() {
        return getSimilarCount();
    }
    public int getChildPornScanned() {
        return getUniqueCount();
    }
    public int getUnknownScanned() {
        return getSkippedCount();
    }
    public int getIndecentScanned() {
        return indecentCount;
    }
    /**
     * The matched total plus the indecent images. With safe 2, explicit 1, child 3, unknown 1 and
     * indecent 4 this gives 11.
     */
    public int getTotalScanned() {
        return getMatchedTotal() + indecentCount;
    }
    public int getSafeSubmitted() {
        return getErrorCount();
    }
    public int getSexualSubmitted() {
        return getPendingCount();
    }
    public int getChildPornSubmitted() {
        return getFailedCount();
    }
    public int getIndecentSubmitted() {
        return submittedIndecentCount;
    }
    /**
     * The unmatched total plus the indecent submissions.
     */
    public int getTotalSubmitted() {
        return getUnmatchedTotal() + submittedIndecentCount;
    }
}
