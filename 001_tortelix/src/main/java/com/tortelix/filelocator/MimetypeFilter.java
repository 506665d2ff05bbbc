/*
 * Decides whether a MIME type or a directory entry matches the inherited type list, comparing
 * case-insensitively. The String form checks the given type directly. The File form uses
 * getMimeType() when set and only otherwise derives a type via com.tortelix.J.A_2.A, rejecting the
 * file when that yields null.
 */
package com.tortelix.filelocator;

import java.io.File;

import org.apache.log4j.Logger;

public class MimetypeFilter extends B_2
{
    final static Logger logger = Logger.getLogger (MimetypeFilter.class);

    @Override
    public boolean accept (final String mimeType)
    {
        // An empty type list or a null mimeType gives false.
        for (String type : getTypeList ())
            if (type.equalsIgnoreCase (mimeType))
                return true;

        return false;
    }

    @Override
    public boolean accept (final File dir, final String name)
    {
        final File file = new File (dir, name);

        String mimeType = getMimeType ();
        if (mimeType == null)
        {
            final com.tortelix.J.B_2 result = com.tortelix.J.A_2.A (dir, file);

            if (result != null)
                mimeType = result.B ();
            else
                return false;
        }

        for (String type : getTypeList ())
            if (type.equalsIgnoreCase (mimeType))
                return true;

        return false;
    }
}
