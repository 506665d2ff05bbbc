/*
 * Holds eight on/off scan options and orders flag sets by them. Skip-empty decides first, then
 * follow-links, recursive, include-system, use-thumbnails, include-hidden and verbose, and at the
 * first flag that differs, true sorts after false.
 */
package com.tortelix.viewer.model;

import java.io.Serializable;

public class FlagSet implements Serializable, Comparable<FlagSet> {
    private static final long serialVersionUID = -7367847588543589118L;

    protected boolean includeHidden;
    protected boolean includeSystem;
    protected boolean followLinks;
    protected boolean recursive;
    protected boolean useThumbnails;
    protected boolean verbose;
    protected boolean skipEmpty;
    protected boolean dryRun;

    /**
     * Every flag starts false, the Java default for boolean fields.
     */
    public FlagSet() {
    }
    /**
     * Sets seven flags to the given value. dryRun stays false whatever is passed.
     */
    public FlagSet(boolean initialValue) {
        includeHidden = initialValue;
        includeSystem = initialValue;
        followLinks = initialValue;
        recursive = initialValue;
        useThumbnails = initialValue;
        verbose = initialValue;
        skipEmpty = initialValue;
    }
    public boolean getIncludeHidden() {
        return includeHidden;
    }
    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }
    public boolean getIncludeSystem() {
        return includeSystem;
    }
    public void setIncludeSystem(boolean includeSystem) {
        this.includeSystem = includeSystem;
    }
    public boolean getFollowLinks() {
        return followLinks;
    }
    public void setFollowLinks(boolean followLinks) {
        this.followLinks = followLinks;
    }
    public boolean getRecursive() {
        return recursive;
    }
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
    public boolean getUseThumbnails() {
        return useThumbnails;
    }
    public void setUseThumbnails(boolean useThumbnails) {
        this.useThumbnails = useThumbnails;
    }
    public boolean getSkipEmpty() {
        return skipEmpty;
    }
    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }
    public boolean getVerbose() {
        return verbose;
    }
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
	/**
	 * dryRun plays no part, so sets that differ only in it compare as 0. For example, this
	 * skipEmpty true against the other's false returns 1 whatever the other flags hold. With
	 * skipEmpty equal, this followLinks false against the other's true returns -1.
	 */
	@Override
	public int compareTo(FlagSet aFlagSet) {
		if (getSkipEmpty() != aFlagSet.getSkipEmpty()) {
			return getSkipEmpty() ? 1 : -1;
		}
		if (getFollowLinks() != aFlagSet.getFollowLinks()) {
			return getFollowLinks() ? 1 : -1;
		}
		if (getRecursive() != aFlagSet.getRecursive()) {
			return getRecursive() ? 1 : -1;
		}
		if (getIncludeSystem() != aFlagSet.getIncludeSystem()) {
			return getIncludeSystem() ? 1 : -1;
		}

		if (getUseThumbnails() != aFlagSet.getUseThumbnails()) {
			return getUseThumbnails() ? 1 : -1;
		}
		if (getIncludeHidden() != aFlagSet.getIncludeHidden()) {
			return getIncludeHidden() ? 1 : -1;
		}
		if (getVerbose() != aFlagSet.getVerbose()) {
			return getVerbose() ? 1 : -1;
		}
		return 0;
	}
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }
    public boolean getDryRun() {
    	return dryRun;
    }
}
