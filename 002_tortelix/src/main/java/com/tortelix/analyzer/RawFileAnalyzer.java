/*
 * Copies a file source's metadata (directory, name, owner, MIME type, size and its create, modify
 * and access dates) into a FileSizeAttribute result without reading any content, so init has
 * nothing to prepare.
 */
package com.tortelix.analyzer;

import com.tortelix.analyzer.results.FileSizeAttribute;

import org.apache.log4j.Logger;

public class RawFileAnalyzer extends FileAnalyzer {
	private final static Logger logger=Logger.getLogger(RawFileAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) {
		
		// ArchiveMemberSource instances give null; every other source is copied field by field into a new FileSizeAttribute.
		if(file instanceof ArchiveMemberSource) {
			return null;
		}
		
		FileSizeAttribute myFile = new FileSizeAttribute();
		
		myFile.setDirectory(file.getDirectory());
		myFile.setMimeType(file.getMimeType());
		myFile.setOwner(file.getOwner());
		myFile.setCreateDate(file.getCreateDate());
		myFile.setFilename(file.getFilename());
		myFile.setModifiedDate(file.getModifiedDate());
		// The size is copied as reported by the source, so zero-length sources still get a result.
		myFile.setSize(file.getSize());
		myFile.setLastAccessDate(file.getLastAccessDate());
		return myFile;
	}

	@Override
	protected void init() {
	}	
}
