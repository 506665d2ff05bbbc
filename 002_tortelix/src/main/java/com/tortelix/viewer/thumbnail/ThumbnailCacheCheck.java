package com.tortelix.viewer.thumbnail;

import com.tortelix.cachemanager.CacheManager;
import com.tortelix.viewer.thumbnail2.ThumbnailCache;

/**
 * Diagnostic class used to determine whether the thumbnail cache is intact
 */
public class ThumbnailCacheCheck {

    /**
     * Initialises the cache manager before validating the thumbnail cache, then exits with status
     * 0 whatever the result.
     */
    public static void main(String[] args) {

        // Initialize Cache Manager
        CacheManager.getInstance().init();

        // Show if OK
        System.out.println("Thumbnail Cache is " + (ThumbnailCache.getInstance().validateCache(true) ? "OK" : "Not OK"));

        // Exit the application
        System.exit(0);
    }
}
