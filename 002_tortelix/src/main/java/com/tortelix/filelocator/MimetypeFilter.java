package com.tortelix.filelocator;

import com.tortelix.signature.DetectionResult;
import com.tortelix.signature.MimeDetector;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A filter for mime types.
 */
public class MimetypeFilter extends BaseFilter
{
   static final Logger logger = Logger.getLogger(MimetypeFilter.class);

   /**
    * The list of mime types that are archives.
    */
   private static final String[] archiveMimeTypes = new String[]
   {
         "application/x-bzip2", "application/x-compressed", "application/x-gzip",
         "application/zip", "application/tar", "application/x-java-archive"
   };

   /**
    * Returns <code>true</code> if the mimetype matches the filter.
    * 
    * @param mimeType The mimetype to check
    * @return<code>true</code> if the mimetype matches the filter,
    * <code>false</code> otherwise
    */
   @Override
   public boolean accept(String mimeType)
   {
	  // Matching ignores case, so "IMAGE/PNG" matches "image/png". A null mimeType never matches.
	  for (String type : getTypeList()) {
		  if (type.equalsIgnoreCase(mimeType)) {
			  return true;
		  }
	  }
      return false;
   }

   /**
    * Checks to see if the file (relative to its directory) should be
    * accepted by this filter.
    *
	* @param dir The directory the file lives in
	* @param name The name of the file
    * @return <code>true</code> if the mimetype matches the filter, 
    * <code>false</code> otherwise
    */
   @Override
   public boolean accept(File dir, String name) 
   {
     String mimeType;
     File f = new File(dir, name);
     
     // A mimetype set on the filter takes precedence, and the file is probed only when none is
     // set.
     mimeType = getMimeType();
     // If we don't have a mimetype we need to detect one from the file.
     if (mimeType == null) {
        DetectionResult detection = MimeDetector.detect(dir, f);
        if (detection == null) {
        	// Files whose type cannot be detected are rejected rather than passed through.
        	return false;
        }
        mimeType = detection.getMimeType();
     }
     for (String type : getTypeList()) {
       if (type.equalsIgnoreCase(mimeType)) {
    	   return true;
       }
     }
     return false;
  }
   
   /**
    * Checks to see if the mimeType is for an archive.
    * 
    * @param mimeType The mimetype to check
    * @return <code>true</code> if the mimetype is an archive, 
    * <code>false</code> otherwise
    */
   public boolean isArchive(String mimeType)
   {
      // The match ignores case, and a null mimeType returns false.
      String[] mimeTypes = archiveMimeTypes;
      for (String type : mimeTypes) {
    	  if (type.equalsIgnoreCase(mimeType)) {
    		  return true;
    	  }
      }
      return false;
   }
}
