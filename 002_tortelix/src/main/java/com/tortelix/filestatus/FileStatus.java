/*
 * Extends File with owner, group, mode, symlink target and time fields, loading the native library
 * "FileStatus" once per class. The Java code only gives these fields defaults; each constructor
 * calls getExtendedInformation right after building the File. If loading fails the error is only
 * logged, so any later constructor call throws UnsatisfiedLinkError from that native call.
 */
package com.tortelix.filestatus;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A File which also carries extended file information (user/group,
 * mode, timestamps and symlink target), filled in by a native library.
 */

public class FileStatus extends File {
	static final Logger logger = Logger.getLogger(FileStatus.class);

    static
    {
        try {
            System.loadLibrary("FileStatus"); //$NON-NLS-1$
        } catch (UnsatisfiedLinkError ule) {
        	// UnsatisfiedLinkError is also printed to standard error; other Errors are only
        	// logged.
        	logger.error(ule);
        	ule.printStackTrace();
        } catch (Error e) {
        	logger.error(e);
        }
    }

    public String uid = null;
    public String gid = null;
    public int mode = 0;
    public String target = null;

    public long createDate = 0;
    public long lastAccessDate = 0;
    public long modifiedDate = 0;

    private native void getExtendedInformation();

    public FileStatus(File aFile)
    {
        super(aFile.getPath());
        getExtendedInformation();
    }

    public FileStatus(String pathname)
    {
        super(pathname);
        getExtendedInformation();
    }

    public FileStatus(String parent, String child)
    {
        super(parent, child);
        getExtendedInformation();
    }

    public FileStatus(File parent, String child)
    {
        super(parent, child);
        getExtendedInformation();
    }

    public boolean isSymLink()
    {
        // A symlink is recognised only by a non-null target.
        return target != null;
    }

    public long getCreateDate()
    {
        // Stored times are treated as seconds and returned as milliseconds: 5 becomes 5000.
        return createDate * 1000;
    }

    public long getLastAccessDate()
    {
        return lastAccessDate * 1000;
    }

    public long getModifiedDate()
    {
        return modifiedDate * 1000;
    }

    public String getUID()
    {
        // A missing owner yields the empty string rather than null.
        return uid != null ? uid.intern() : ""; //$NON-NLS-1$
    }

    public String getGID()
    {
        return gid != null ? gid.intern() : ""; //$NON-NLS-1$
    }

    public boolean isLocal()
    {
        return true;
    }
}
