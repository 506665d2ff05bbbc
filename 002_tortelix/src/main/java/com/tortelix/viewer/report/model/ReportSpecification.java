/*
 * Holds the yes/no choices of which parts a report shows, as plain boolean flags with getters and
 * setters, and gives those choices a fixed sort order. The serializer in this package stores eight
 * of the flags by position; includeChildResults and includeSpec are not among them.
 */
package com.tortelix.viewer.report.model;

import java.io.Serializable;

public class ReportSpecification implements Serializable, Comparable<ReportSpecification> {
	private static final long serialVersionUID = -7367847588543589118L;
	protected boolean includeSuspect;
    protected boolean includeLocation;
    protected boolean includeSystem;
    protected boolean includeSummary;
    protected boolean includeResults;
    protected boolean includeChildResults;
    protected boolean includeSexualResults;
    protected boolean includeIndecent;
    protected boolean includeScanResult;
    protected boolean includeSpec;

    public ReportSpecification() {
    }
    
    /**
     * Sets every flag except includeSpec to the given value. includeSpec keeps its default of
     * false, so new ReportSpecification(true) still returns false from getIncludeSpec().
     */
    public ReportSpecification(boolean include) {
    	this.includeSuspect = include;
        this.includeLocation = include;
        this.includeSystem = include;
        this.includeSummary = include;
        this.includeResults = include;
        this.includeChildResults = include;
        this.includeSexualResults = include;
        this.includeIndecent = include;
        this.includeScanResult = include;
    }

    public boolean getIncludeSuspect() {
        return includeSuspect;
    }

    public void setIncludeSuspect(boolean value) {
        this.includeSuspect = value;
    }

    public boolean getIncludeLocation() {
        return includeLocation;
    }

    public void setIncludeLocation(boolean value) {
        this.includeLocation = value;
    }
    
    public boolean getIncludeChildResults() {
        return includeChildResults;
    }

    public void setIncludeChildResults(boolean value) {
        this.includeChildResults = value;
    }

    public boolean getIncludeSystem() {
        return includeSystem;
    }

    public void setIncludeSystem(boolean value) {
        this.includeSystem = value;
    }

    public boolean getIncludeSummary() {
        return includeSummary;
    }

    public void setIncludeSummary(boolean value) {
        this.includeSummary = value;
    }

    public boolean getIncludeResults() {
        return includeResults;
    }

    public void setIncludeResults(boolean value) {
        this.includeResults = value;
    }

    public boolean getIncludeSexualResults() {
        return includeSexualResults;
    }

    public void setIncludeSexualResults(boolean value) {
        this.includeSexualResults = value;
    }
    
    public boolean getIncludeIndecent() {
        return includeIndecent;
    }

    public void setIncludeIndecent(boolean value) {
        this.includeIndecent = value;
    }
    
    public boolean getIncludeScanResult() {
        return includeScanResult;
    }

    public void setIncludeScanResult(boolean value) {
        this.includeScanResult = value;
    }

	/**
	 * Compares flags in a fixed precedence (indecent, system, summary, location, child results,
	 * sexual results, suspect, scan result), and the first flag that differs decides, with true
	 * sorting after false. For example, if this has includeIndecent set and the other does not,
	 * the result is 1 whatever the later flags are. includeResults and includeSpec take no part,
	 * so two specs that differ only in those compare as 0.
	 */
	public int compareTo(ReportSpecification o) {
		if (this.getIncludeIndecent() != o.getIncludeIndecent()) {
			return this.getIncludeIndecent() ? 1 : -1;
		} else if (this.getIncludeSystem() != o.getIncludeSystem()) {
			return this.getIncludeSystem() ? 1 : -1;
		} else if (this.getIncludeSummary() != o.getIncludeSummary()) {
			return this.getIncludeSummary() ? 1 : -1;
		} else if (this.getIncludeLocation() != o.getIncludeLocation()) {
			return this.getIncludeLocation() ? 1 : -1;
		}  else if (this.getIncludeChildResults() != o.getIncludeChildResults()) {
			return this.getIncludeChildResults() ? 1 : -1;
		}  else if (this.getIncludeSexualResults() != o.getIncludeSexualResults()) {
			return this.getIncludeSexualResults() ? 1 : -1;
		}  else if (this.getIncludeSuspect() != o.getIncludeSuspect()) {
			return this.getIncludeSuspect() ? 1 : -1;
		} else if (this.getIncludeScanResult() != o.getIncludeScanResult()) {
			return this.getIncludeScanResult() ? 1 : -1;
		}
		
		return 0;
	}

	/**
	 * Neither the boolean constructor nor compareTo touches this flag.
	 */
	public void setIncludeSpec(boolean includeSpec) {
		this.includeSpec = includeSpec;
	}

	public boolean getIncludeSpec() {
		return includeSpec;
	}

}
