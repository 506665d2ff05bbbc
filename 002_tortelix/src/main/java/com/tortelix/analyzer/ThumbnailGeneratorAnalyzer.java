/*
 * Reads an image from a file source, records its width and height, scales it down with ImageScaler
 * and stores both the scaled image and its JPEG bytes in a ThumbnailResult. DeletedFileSource
 * sources also pass their condition into the result. Any error or Throwable, including running out
 * of memory, is logged instead of thrown.
 */
package com.tortelix.analyzer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Thumbnails are used for quickly displaying a larger image.
 * 
 */
public class ThumbnailGeneratorAnalyzer extends FileAnalyzer {
	private static final Logger logger=Logger.getLogger(ThumbnailGeneratorAnalyzer.class);
	
	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) throws IOException {
		// Null only when hasContent() is false. Otherwise a result is always returned, carrying whatever
		// fields were set before a failure.
		if(file.hasContent()==false) return null;
		
		com.tortelix.analyzer.results.ThumbnailResult result = new com.tortelix.analyzer.results.ThumbnailResult();
        if(file instanceof DeletedFileSource) {
            result.setCondition(((DeletedFileSource)file).getCondition());
        }
		InputStream inStream=null;

		BufferedImage image=null;
		try {
		    logger.debug("Begin read: "+ file.getFilename());
			inStream=file.getInputStream();
			
			if(inStream!=null) {
	            image=com.tortelix.imaging.ImageScaler.read(inStream);
	            logger.debug("Finish read: "+ file.getFilename());
	            
	            if(image!=null) {
	                // Dimensions are set before scaling, so they stay in the result if
	                // createThumbnail or encoding throws.
	                result.setHeight(image.getHeight());
	                result.setWidth(image.getWidth());
	                
	                logger.debug("Begin createThumbnail: "+ file.getFilename());
	                BufferedImage thumbnail=com.tortelix.imaging.ImageScaler.createThumbnail(image);
	                logger.debug("End createThumbnail: "+ file.getFilename());
	                
	                result.setThumbnailImage(thumbnail);
	                // encodeJpeg gives null for a null thumbnail or a failed write, so the
	                // thumbnail image can be set while its data is null.
	                byte[] jpegData = encodeJpeg(thumbnail);
	                result.setThumbnailData(jpegData);
	            }
			} else {
			    // With no stream, the result carries only the condition, if any.
			    logger.error("InputStream is null");
			}
		} catch(OutOfMemoryError oe) {
			logger.error("ThumbnailGeneratorAnalyzer: "+ file.getFilename(), oe);
		} catch(Throwable e) {
			logger.error("ThumbnailGeneratorAnalyzer: "+ file.getFilename(), e);
		}
		
		return result;			
	}
	/**
	 * Writes the image as JPEG into an in-memory buffer; null comes back for a null image, and any
	 * exception or error from the write is swallowed, also leaving null.
	 */
	protected byte[] encodeJpeg(BufferedImage bufferedImage) {
		byte[] encodedImage=null;
        if(bufferedImage!=null) {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         
         try  {
             ImageIO.write(bufferedImage, "jpeg", output);
             encodedImage=output.toByteArray();
         } catch(IIOException r) {
  
         } catch(Exception ee)  {
         	
         } catch(Throwable e) {
        	 
         } finally {
        	 try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
         }
        }
		return encodedImage;
	}

	@Override
	protected void init() {
	}	
}
