/*
 * Holds the locator section: a result handler config and a MIME type filter config.
 */
package com.tortelix.agent.config;

public class LocatorConfig  {
    protected GenericClassnameConfig resultHandlerConfig;
    protected MimetypeFilterConfig mimetypeFilterConfig;

    public GenericClassnameConfig getResultHandlerConfig() {
        return resultHandlerConfig;
    }

    public void setResultHandlerConfig(GenericClassnameConfig resultHandlerConfig) {
        this.resultHandlerConfig = resultHandlerConfig;
    }

    /**
     * Returns the MimetypeFilterConfig stored by setMimetypeFilterConfig; no separate filename
     * filter field exists.
     */
    public MimetypeFilterConfig getFilenameFilterConfig() {
        return mimetypeFilterConfig;
    }

    public void setMimetypeFilterConfig(MimetypeFilterConfig mimetypeFilterConfig) {
        this.mimetypeFilterConfig = mimetypeFilterConfig;
    }

    /**
     * Fixed at 1 with no backing field, whereas AnalyzerConfig's pool size can be set.
     */
    public int getThreadPoolSize() {
        return 1;
    }

}
