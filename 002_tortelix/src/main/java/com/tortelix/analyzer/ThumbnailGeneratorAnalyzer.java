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
public class ThumbnailGeneratorAnalyzer extends K {
	private static final Logger logger=Logger.getLogger(ThumbnailGeneratorAnalyzer.class);
	
	@Override
	public com.tortelix.analyzer.results.I analyze(J file) throws IOException {
		// Null only when M() is false. Otherwise a result is always returned, carrying whatever
		// fields were set before a failure.
		if(file.M()==false) return null;
		
		com.tortelix.analyzer.results.O result = new com.tortelix.analyzer.results.O();
        if(file instanceof O) {
            result.B(((O)file).X());
        }
		InputStream inStream=null;

		BufferedImage image=null;
		try {
		    logger.debug("Begin read: "+ file.H());
			inStream=file.B();
			
			if(inStream!=null) {
	            image=com.tortelix.common.J.A(inStream);
	            logger.debug("Finish read: "+ file.H());
	            
	            if(image!=null) {
	                // Dimensions of the full image are recorded before the thumbnail is made.
	                result.Y(image.getHeight());
	                result.Z(image.getWidth());
	                
	                logger.debug("Begin createThumbnail: "+ file.H());
	                BufferedImage thumbnail=com.tortelix.common.J.A(image);
	                logger.debug("End createThumbnail: "+ file.H());
	                
	                result.A(thumbnail);
	                byte[] jpegData = encodeJpeg(thumbnail);
	                result.E(jpegData);
	            }
			} else {
			    logger.error("InputStream is null");
			}
		} catch(OutOfMemoryError oe) {
			logger.error("ThumbnailGeneratorAnalyzer: "+ file.H(), oe);
		} catch(Throwable e) {
			logger.error("ThumbnailGeneratorAnalyzer: "+ file.H(), e);
		}
		
		return result;			
	}
	/**
	 * Returns null for null input or when writing throws. The stream is closed in every case.
	 */
	protected byte[] encodeJpeg(BufferedImage bufferedImage) {
		byte[] encodedImage=null;
        if(bufferedImage!=null) {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         
         try  {
             // If no JPEG writer accepts the image, write returns false and the result is an empty
             // array.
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
	protected void A() {
	}	
}
