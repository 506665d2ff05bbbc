/*
 * Keeps copies of files under the store folder of the data path, with one subfolder per key
 * holding the file under its own name, and hands out file: URIs for them. The constructor creates
 * the folder or throws; store copies a stream or a file and logs a failure instead of throwing it.
 */
package com.tortelix.cache.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import com.tortelix.viewer.dockingwindows.Controller;

/**
 * A folder of copies that the browser can open: each file is stored under its key (the SHA-1 of
 * the image) and its own name, in the "store" folder of the data directory.
 */
public class CacheStore {
    private static final Logger logger = Logger.getLogger(CacheStore.class);

    private final File directory;

    public CacheStore() throws IOException {
        directory = new File(Controller.dataPath("store"));
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create the store folder " + directory);
        }
    }

    public void store(String key, String fileName, InputStream stream) {
        File target = getFile(key, fileName);
        // The key folder is created on demand; the result of mkdirs is not checked, so a failure
        // shows up when the output stream is opened and is logged below.
        target.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            stream.transferTo(out);
        } catch (IOException e) {
            logger.error("Could not store " + fileName, e);
        } finally {
            // The caller's stream is closed here as well, so the caller must not use it
            // afterwards.
            close(out);
            close(stream);
        }
    }

    public void store(String key, String fileName, File file) {
        try {
            // A file that cannot be opened fails in FileInputStream and is logged; otherwise the
            // other store method closes the stream.
            store(key, fileName, new FileInputStream(file));
        } catch (IOException e) {
            logger.error("Could not read " + file, e);
        }
    }

    /** The address of a stored file, for the browser. */
    public String getLocation(String key, String fileName) {
        // The key ab12 and the name x.jpg give a file: URI ending in store/ab12/x.jpg.
        return getFile(key, fileName).toURI().toString();
    }

    private File getFile(String key, String fileName) {
        return new File(new File(directory, key), fileName);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
