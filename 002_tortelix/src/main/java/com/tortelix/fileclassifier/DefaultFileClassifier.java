package com.tortelix.fileclassifier;

import com.tortelix.signature.DetectionResult;
import com.tortelix.signature.MimeDetector;
import com.tortelix.analyzer.results.AnalysisResult;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Contains a list of the mimetypes that are mapped to each group (for example, 
 * image/jpeg, image/gif, image/png are all mapped to the Image group).  Figures 
 * out the group each file belongs to.
 */
public class DefaultFileClassifier implements FileClassifier {
  static Logger logger = Logger.getLogger(DefaultFileClassifier.class);
  public static final String GLOBAL_KEY = "Global";
  /**
   * Keys are exact, case-sensitive mimetype strings that are filled once at class load. A type not
   * listed here classifies as GLOBAL_KEY.
   */
  protected static final HashMap<String, String> fileTypeMap = new HashMap<String, String>();
  public static final String VIDEO = "Video";
  public static final String IMAGE = "Image";
  public static final String JPEG = "JPeg";
  public static final String MUSIC = "Music";
  
  static {
    //Add all of the mimetypes and which group they belong to
    fileTypeMap.put("image/png", IMAGE);
    // JPEG files get their own group rather than IMAGE, so callers comparing against IMAGE alone
    // miss them. isImage accepts both groups.
    fileTypeMap.put("image/jpeg", JPEG);
    fileTypeMap.put("image/gif", IMAGE);
    fileTypeMap.put("image/tiff", IMAGE);
    fileTypeMap.put("image/bmp", IMAGE);
    fileTypeMap.put("video/mpeg", VIDEO);
    fileTypeMap.put("video/avi", VIDEO);
    fileTypeMap.put("video/jpeg", VIDEO);
    fileTypeMap.put("video/quicktime", VIDEO);
    fileTypeMap.put("application/vnd.ms-asf", VIDEO);
    fileTypeMap.put("video/vivo", VIDEO);
    fileTypeMap.put("video/mp4", VIDEO);
    fileTypeMap.put("video/flv", VIDEO);
    fileTypeMap.put("video/x-flv", VIDEO);
    fileTypeMap.put("application/x-shockwave-flash", VIDEO);
  }
  
  /**
   * Return a specific classification of the mimetype.
   * 
   * @param mimeType Mimetype we are classifying
   * @return The group of the mimetype, or <code>null</code> if it is not mapped
   */
  public static String classifyMimeType(String mimeType) {
    // Returns null both for unlisted types and for a null mimeType.
    return fileTypeMap.get(mimeType);
  }
  
  /**
   * @see com.tortelix.fileclassifier.FileClassifier#classifyFile(com.tortelix.analyzer.results.AnalysisResult)
   */
  @Override
  public String classifyFile(AnalysisResult result) {
    // GLOBAL_KEY is the fallback when the type is unknown or cannot be detected.
    String classification = GLOBAL_KEY;
    // Only a missing mimetype triggers detection from the file. A present but unmapped mimetype
    // still yields GLOBAL_KEY.
    if(result.getMimeType() == null) {
      classification = classifyFile(result.getFile());
    } else {
      String type = fileTypeMap.get(result.getMimeType());
      if(type != null) {
        classification = type;
      }
    }
    return classification;
  }

  /**
   * Classifies the file by detecting its mimetype.
   */
  public String classifyFile(File file) {
    String classification = GLOBAL_KEY;
    DetectionResult detection = MimeDetector.detect(null, file);
    // A failed detection is treated like an unmapped type and yields GLOBAL_KEY.
    if(detection != null) {
      String type = fileTypeMap.get(detection.getMimeType());
      if(type != null) {
        classification = type;
      }
    }
    return classification;
  }
  
  /**
   * Classifies the buffer by detecting its mimetype.
   */
  public String classifyFile(byte[] buff) {
    String classification = GLOBAL_KEY;
    // buff must be non-null, and its whole length is handed to detection.
    DetectionResult detection = MimeDetector.detect(buff, buff.length);
    if(detection != null) {
      String type = fileTypeMap.get(detection.getMimeType());
      if(type != null) {
        classification = type;
      }
    }
    return classification;
  }
  
   /**
    * Returns true if the mimeType is for an image.
    * 
    * @param mimeType The mimeType to inspect
    * @return <code>true</code> if the mimeType is an image, <code>false</code> otherwise
    */
   public static boolean isImage(String mimeType) {
     boolean result = false;
     // A null mimeType returns false without logging, and only unmapped types are logged.
     if (mimeType != null) {
       String type = classifyMimeType(mimeType);
       if (type != null) {
         // Both the IMAGE and JPEG groups count as images, so "image/jpeg" and "image/png" both
         // return true.
         result = (type.equals(IMAGE) || type.equals(JPEG));
       } else {
         logger.debug("MimeType class: " + mimeType + ", not recognized.");
       }
     }
     return result;
   }
   
   /**
    * Returns true if the mimeType is for a video clip.
    * 
    * @param mimeType The mimeType to inspect
    * @return <code>true</code> if the mimeType is a video clip, <code>false</code> otherwise
    */
   public static boolean isVideo(String mimeType) {
     boolean result = false;
     if (mimeType != null) {
       String type = classifyMimeType(mimeType);
       if (type != null) {
         result = type.equals(VIDEO);
       } else {
         logger.debug("MimeType class: " + mimeType + ", wasn't recognized.");
       }
     }
     return result;
   }
}
