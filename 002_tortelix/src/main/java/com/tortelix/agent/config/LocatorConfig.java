/*
 * Bundles the locator's settings: the result handler's class configuration, the mimetype filter,
 * and whether deleted files may be searched, each held as set by its setter.
 */
package com.tortelix.agent.config;

public class LocatorConfig {
    protected GenericClassnameConfig resultHandlerConfig; 
    protected MimetypeFilterConfig mimetypeFilterConfig;
    protected boolean bDeletedFilesSearchAllowed;

    
	public GenericClassnameConfig getResultHandlerConfig() {
		return resultHandlerConfig;
	}

	public void setResultHandlerConfig(GenericClassnameConfig resultHandlerConfig) {
		this.resultHandlerConfig = resultHandlerConfig;
	}

	/**
	 * Returns the object stored by setMimetypeFilterConfig.
	 */
	public MimetypeFilterConfig getFilenameFilterConfig() {
		return mimetypeFilterConfig;
	}

	public void setMimetypeFilterConfig(MimetypeFilterConfig mimetypeFilterConfig) {
		this.mimetypeFilterConfig = mimetypeFilterConfig;
	}

	/**
	 * Always returns 1; no field or setter here changes the pool size.
	 */
	public int getThreadPoolSize() {
		return 1;
	}

	public boolean deletedFilesSearchAllowed() {
		return bDeletedFilesSearchAllowed;
	}

	public void setAllowDeletedFilesSearch(boolean bDeletedFilesSearchAllowed) {
		this.bDeletedFilesSearchAllowed = bDeletedFilesSearchAllowed;
	}

}
