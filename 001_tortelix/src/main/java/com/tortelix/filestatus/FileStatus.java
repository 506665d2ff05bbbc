/*
 * Extends File with owner, group, mode, link target and three timestamps held in public fields.
 * Each constructor first sets the File path and then calls the native getExtendedInformation on
 * the new object, so the fields keep their defaults unless that call sets them.
 */
package com.tortelix.filestatus;

import java.io.File;

import org.apache.log4j.Logger;

public class FileStatus extends File
{

    static final Logger logger = Logger.getLogger(FileStatus.class);

    public String uid = null;
    public String gid = null;
    public int mode = 0;
    public String target = null;

    public long createDate = 0;
    public long lastAccessDate = 0;
    public long modifiedDate = 0;

    /**
     * Load errors are only logged, so the class still loads, and the native call in the
     * constructors then throws UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.out.println(System.getProperty("java.library.path"));
            System.loadLibrary("FileStatus");

        }
        catch(UnsatisfiedLinkError e)
        {
            logger.error(e);
            e.printStackTrace();
        }
        catch(Error e)
        {
            logger.error(e);
        }
    }

    private native void getExtendedInformation();

    public FileStatus(File file)
    {
        super(file.getPath());
        getExtendedInformation();
    }

    public FileStatus(String s)
    {
        super(s);
        getExtendedInformation();
    }

    public FileStatus(String s, String s1)
    {
        super(s, s1);
        getExtendedInformation();
    }

    public FileStatus(File file, String s)
    {
        super(file, s);
        getExtendedInformation();
    }

    public boolean isSymLink()
    {
        // Any non-null target counts as a link.
        return target != null;
    }

    public long getCreateDate()
    {
        // The stored value is multiplied by 1000, so 5 becomes 5000; the other two date getters do
        // the same.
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
        if (uid != null)
        {
            // A null id comes back as an empty string, never null.
            return uid.intern();
        }
        return "";
    }

    public String getGID()
    {
        if (gid != null)
        {
            return gid.intern();
        }
        return "";
    }

}
