/*
 * Holds the EXIF tag list as the analyzer gives it; ImageSignatureEventFactory copies the list
 * into the shown result.
 */
package com.tortelix.analyzer.results;

import com.tortelix.common.metadata.TagEntry;

import java.util.List;

/**
 * The EXIF tags of a JPEG file (JPegFileAnalyzer).
 */
public class ExifResult extends AnalysisResult {

	protected List<TagEntry> tags;

	public ExifResult() {
		super();
	}

	public List<TagEntry> getTags() {
		return tags;
	}

	public void setTags(List<TagEntry> tags) {
		this.tags = tags;
	}
}
