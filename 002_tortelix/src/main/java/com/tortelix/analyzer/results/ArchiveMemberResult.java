/*
 * Locates an archive member by joining the archive's absolute path and the member name, so
 * /d/a.zip and x.jpg give /d/a.zip/x.jpg; no File is set.
 */
package com.tortelix.analyzer.results;

import java.io.File;

/**
 * A located file that lives inside an archive; the source is the archive file.
 */
public class ArchiveMemberResult extends LocatedFileResult {

	protected File source;

	public ArchiveMemberResult(File source, String memberName, String mimeType) {
		super();
		this.source = source;
		setLocation(source.getAbsolutePath() + File.separator + memberName);
		setMimeType(mimeType);
	}

	public File getSource() {
		return source;
	}
}
