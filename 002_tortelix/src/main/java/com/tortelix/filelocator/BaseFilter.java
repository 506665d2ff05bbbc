/*
 * Base for the locator's filters. Subclasses decide by file name and by mimetype, while this class
 * only holds the mimetype and the list of accepted mimetypes.
 */
package com.tortelix.filelocator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The file locator's filter: decides, for each file found, whether it goes on to the analyzers.
 * The type list holds the mimetypes of the configuration's filter entry. A mimetype set on the
 * filter stands for every file's type, so no file is read to detect one.
 */
public abstract class BaseFilter implements FilenameFilter {

	private String mimeType;
	/**
	 * Starts empty and is never null, because setTypeList replaces a null argument by an empty
	 * list.
	 */
	private List<String> typeList = new ArrayList<String>();

	public BaseFilter() {
	}

	public abstract boolean accept(String mimeType);

	public abstract boolean accept(File dir, String name);

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Returns the live list, so a caller's changes to it change what the filter holds.
	 */
	public List<String> getTypeList() {
		return typeList;
	}

	/**
	 * A null list accepts nothing.
	 */
	public void setTypeList(List<String> typeList) {
		this.typeList = (typeList == null) ? new ArrayList<String>() : new ArrayList<String>(typeList);
	}
}
