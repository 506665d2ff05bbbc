/*
 * Keeps a location exactly as given, together with the container path. Unlike the File constructor
 * of LocatedFileResult, it sets no File, so getFile returns null.
 */
package com.tortelix.analyzer.results;

/**
 * A located file that was found inside a container (a disk image, a cache file) rather than as a
 * file of its own; the container path is where it came from.
 */
public class ContainerResult extends LocatedFileResult {

	protected String containerPath;

	public ContainerResult(String containerPath, String location, String mimeType) {
		super();
		this.containerPath = containerPath;
		setLocation(location);
		setMimeType(mimeType);
	}

	public String getContainerPath() {
		return containerPath;
	}
}
