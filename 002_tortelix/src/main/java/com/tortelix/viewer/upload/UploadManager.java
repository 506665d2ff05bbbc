/*
 * Singleton, created on first use, that stores a scan result's content in a CacheStore and then
 * opens the stored location with BrowserLauncher. The store key is the SHA-1 string of the
 * result's signature. Cached entries are copied from their cache record's stream, and other
 * results from the file at their full path. Stored names are reduced to the base file name.
 */
package com.tortelix.viewer.upload;

import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.cache.store.CacheStore;
import com.tortelix.common.BrowserLauncher;

import java.io.File;
import java.io.InputStream;

public class UploadManager {
    private static UploadManager instance;

    private CacheStore cacheStore;

    /**
     * If CacheStore creation throws, cacheStore stays null and each upload method does nothing.
     * The 500 ms sleep delays the first getInstance call.
     */
    private UploadManager() {
        try {
            cacheStore = new CacheStore();
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void uploadResult(ScanResult result) {
        if (cacheStore != null) {
            String key = result.getSignatureMatch().getSignature().getSha1String();
            // Cached entries supply their default filename, and other results their full path;
            // both are cut down to the base name before storing.
            if (result instanceof CachedFileEntry) {
                CachedFileEntry e = (CachedFileEntry) result;
                InputStream stream = e.getCacheRecord().getInputStream();
                uploadStream(key, e.getDefaultFilename(), stream);
            } else {
                File file = new File(result.getFullFilename());
                uploadFile(key, result.getFullFilename(), file);
            }
        }
    }

    /**
     * The last "/" is searched first, and "\\" only when there is none. For example, "dir/a.txt"
     * gives "a.txt", "C:\\x\\y.png" gives "y.png", and "a/b\\c" gives "b\\c". A name with no
     * separator is returned unchanged.
     */
    private String baseName(String name) {
        int loc = name.lastIndexOf("/");
        if (loc == -1) {
            loc = name.lastIndexOf("\\");
        }
        if (loc == -1) {
            return name;
        }
        return name.substring(loc + 1);
    }

    public void uploadStream(String key, String fullFilePath, InputStream stream) {
        if (cacheStore != null) {
            String fileName = baseName(fullFilePath);
            cacheStore.store(key, fileName, stream);
            // getLocation gets the same key and base name that were used to store the content, so
            // it points at the stored copy.
            BrowserLauncher.open(cacheStore.getLocation(key, fileName));
        }
    }

    public void uploadFile(String key, String fullFilePath, File file) {
        if (cacheStore != null) {
            String fileName = baseName(fullFilePath);
            cacheStore.store(key, fileName, file);
            BrowserLauncher.open(cacheStore.getLocation(key, fileName));
        }
    }

    /**
     * Manual entry point that uploads one local file under a fixed key and a given file name.
     */
    public static void main(String[] args) {
        File file = new File("/Users/jdoe/Desktop/videos/video.flv");
        UploadManager.getInstance().uploadFile("7cc22a2885465ea3193435b5a73bfeed3c8d", "lebron.flv", file);
    }
}
