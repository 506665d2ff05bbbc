/*
 * Wraps a recovered deleted file so it can be analyzed from bytes already held in memory, and
 * passes its recovery condition through getCondition.
 */
package com.tortelix.analyzer;

import com.tortelix.undelete.DeletedFile;

/**
 * A deleted file that the undelete finder recovered: its content came back with it, in memory,
 * and its condition tells how likely the recovery is to be whole (Undelete's condition codes,
 * 1 good to 4 lost).
 */
public class DeletedFileSource extends AnalyzedFile {

	private final DeletedFile deletedFile;

	public DeletedFileSource(DeletedFile deletedFile, String mimeType) {
		this.deletedFile = deletedFile;
		this.filename = deletedFile.getFilename();
		this.directory = deletedFile.getDirectory();
		this.mimeType = mimeType;
		// Uses the length of the recovered bytes when there are any, else the reported size; 0
		// bytes recovered from a 4096-byte entry gives 0, since an empty array is not null.
		this.size = (deletedFile.getContent() != null) ? deletedFile.getContent().length : deletedFile.getSize();
		this.createDate = deletedFile.getCreated();
		this.modifiedDate = deletedFile.getLastModified();
		this.lastAccessDate = deletedFile.getLastModified();
	}

	public int getCondition() {
		return deletedFile.getCondition();
	}

	@Override
	public boolean hasContent() {
		// Reports no content when nothing was recovered, because readContent hands back the stored
		// array unchanged.
		return super.hasContent() && deletedFile.getContent() != null;
	}

	@Override
	protected byte[] readContent() {
		return deletedFile.getContent();
	}
}
