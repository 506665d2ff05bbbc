/*
 * Maps MIME type strings to a coarse category label through the static fileTypeMap, which is
 * filled once in the static block. classifyFile(B_2) uses the result's own MIME type when it has
 * one, and otherwise falls back to classifyFile(File), which gets a MIME type from
 * com.tortelix.J.A_2.A. Both overloads return GLOBAL_KEY when nothing matches. isImage and isVideo
 * go through classifyMimeType and compare the label exactly.
 */
package com.tortelix.fileclassifier;

import com.tortelix.analyzer.results.B_2;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DefaultFileClassifier implements A_2
{
    static Logger logger = Logger.getLogger (DefaultFileClassifier.class);
    /**
     * Default label returned by both classifyFile overloads when no mapping is found.
     */
    public final static String GLOBAL_KEY = "Global";
    /**
     * Keys are matched case-sensitively, so "IMAGE/PNG" finds no entry; several MIME types share
     * one label.
     */
    protected static final HashMap<String, String> fileTypeMap = new HashMap<String, String> ();
    public final static String VIDEO = "Video";
    public final static String IMAGE = "Image";
    public final static String JPEG = "JPeg";

    static
    {
        fileTypeMap.put ("image/png", IMAGE);
        fileTypeMap.put ("image/jpeg", JPEG);
        fileTypeMap.put ("image/gif", IMAGE);
        fileTypeMap.put ("image/tiff", IMAGE);
        fileTypeMap.put ("image/bmp", IMAGE);
        fileTypeMap.put ("video/mpeg", VIDEO);
        fileTypeMap.put ("video/avi", VIDEO);
        fileTypeMap.put ("video/jpeg", VIDEO);
        fileTypeMap.put ("video/quicktime", VIDEO);
        fileTypeMap.put ("application/vnd.ms-asf", VIDEO);
        fileTypeMap.put ("video/vivo", VIDEO);
        fileTypeMap.put ("video/mp4", VIDEO);
        fileTypeMap.put ("video/flv", VIDEO);
        fileTypeMap.put ("application/x-shockwave-flash", VIDEO);
    }

    /**
     * Returns null for an unknown type and for a null mimeType, since HashMap accepts a null key
     * and none is stored.
     */
    public static String classifyMimeType (final String mimeType)
    {
        return fileTypeMap.get (mimeType);
    }

    @Override
    public String classifyFile (final B_2 result)
    {
        String classification = GLOBAL_KEY;
        String mimeType;
        // A null MIME type delegates to the overload taking ë(); a non-null but unmapped type
        // keeps GLOBAL_KEY and does not try the file.
        if ( (mimeType = result.ê()) == null)
            classification = classifyFile (result.ë());
        else
        {
            String mappedClassification;

            if ( (mappedClassification = fileTypeMap.get (mimeType)) != null)
                classification = mappedClassification;
        }
        return classification;
    }

    public String classifyFile (final File file)
    {
        String classification = GLOBAL_KEY;
        // A null result leaves the classification at GLOBAL_KEY.
        final com.tortelix.J.B_2 result = com.tortelix.J.A_2.A (null /* No base dir used */, file);
        if (result != null)
        {
            String mappedClassification;

            if ( (mappedClassification = fileTypeMap.get (result.B())) != null)
                classification = mappedClassification;
        }

        return classification;
    }

    public static boolean isImage (final String mimeType)
    {
        boolean result = false;
        // Null input returns false without a lookup; an unmapped type returns false and is logged
        // at debug level.
        if (mimeType != null)
        {
            String classification = classifyMimeType (mimeType);
            if (classification != null)
                result = classification.equals (IMAGE);
            else
                logger.debug ("MimeType class: " + mimeType + ", waren't recognized. ;-)");
        }
        return result;
    }

    public static boolean isVideo (final String mimeType)
    {
        boolean result = false;
        if (mimeType != null)
        {
            String classification = classifyMimeType (mimeType);
            if (classification != null)
                result = classification.equals (VIDEO);
            else
                logger.debug ("MimeType class: " + mimeType + ", wasn't recognized.");
        }
        return result;
    }
}
