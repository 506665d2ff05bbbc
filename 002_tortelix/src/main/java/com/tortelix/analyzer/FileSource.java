/*
 * Builds an analyzable file from a path on disk. The constructor reads the basic attributes and
 * the owner at once and falls back to java.io.File where the NIO calls fail; readContent loads the
 * whole file into memory when asked.
 */
package com.tortelix.analyzer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.log4j.Logger;

/**
 * A file on a disk, as the file locator finds it. The attributes are read when it is made; the
 * content when an analyzer first asks for it.
 */
public class FileSource extends AnalyzedFile {
	private static final Logger logger = Logger.getLogger(FileSource.class);

	private final File file;

	public FileSource(File file, String mimeType) {
		this.file = file;
		this.filename = file.getName();
		this.directory = file.getAbsoluteFile().getParent();
		this.mimeType = mimeType;
		Path path = file.toPath();
		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
			createDate = attributes.creationTime().toMillis();
			lastAccessDate = attributes.lastAccessTime().toMillis();
			modifiedDate = attributes.lastModifiedTime().toMillis();
			size = attributes.size();
		} catch (IOException e) {
			logger.debug("No attributes for " + file + ": " + e.getMessage());
			// On failure only the size and modified time come from File, and both are 0 for a
			// missing file; the creation and access dates keep their defaults.
			size = file.length();
			modifiedDate = file.lastModified();
		}
		try {
			// The owner is read in its own try block, so a file system without owners still keeps
			// the attributes read above.
			owner = Files.getOwner(path).getName();
		} catch (IOException e) {
			logger.debug("No owner for " + file + ": " + e.getMessage());
		} catch (UnsupportedOperationException e) {
			// the file system keeps no owners
		}
	}

	@Override
	public boolean hasContent() {
		// A file that has become unreadable since it was found reports no content instead of
		// failing in readContent.
		return super.hasContent() && file.canRead();
	}

	@Override
	protected byte[] readContent() throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
