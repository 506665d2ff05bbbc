/*
 * Reads an image from the input's stream, records its height and width, derives a second image
 * from it, and stores that image together with its JPEG-encoded bytes in a J result. The J result
 * is always returned, even when the stream is null or reading fails; failures are only logged. For
 * E inputs the value of R() is copied first, so it survives any later failure.
 */
package com.tortelix.analyzer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ThumbnailGeneratorAnalyzer extends B {

	private static final Logger logger = Logger
			.getLogger(ThumbnailGeneratorAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData) throws IOException {
		
		com.tortelix.analyzer.results.J analisysResult = new com.tortelix.analyzer.results.J();

		BufferedImage pictureImage = null;
		BufferedImage thumbnailImage = null;

		InputStream in = null;
		
		if (surfData instanceof E) {
			E vid_surfData = (E) surfData;
			
			analisysResult.A( vid_surfData.R());
		}
		try {

			logger.debug("Begin read: " + surfData.H());

			in = surfData.B();

			if (in != null) {
				pictureImage = com.tortelix.I.A_2.A(in);
				logger.debug("Finish read: " + surfData.H());
				if (pictureImage != null) {
					analisysResult.Q((int) pictureImage.getHeight());
					analisysResult.R((int) pictureImage.getWidth());
					thumbnailImage = com.tortelix.I.A_2.A(pictureImage);
					analisysResult.A(thumbnailImage);
					analisysResult
							.B((byte[]) this.encodeJpeg(thumbnailImage));
				}
			} else {
				logger.error("InputStream is null");
			}
		} catch(UTFDataFormatException utfEx){
			logger.error("ThumbnailGeneratorAnalyzer: " + surfData.H(),utfEx);
			thumbnailImage = null;
		} catch (java.lang.OutOfMemoryError outMemError) {
			logger.error("ThumbnailGeneratorAnalyzer: " + surfData.H(),outMemError);
			thumbnailImage = null;
		} catch (IIOException iioex){
			logger.error("ThumbnailGeneratorAnalyzer: " + surfData.H(),iioex);
			thumbnailImage = null;
		} catch (Throwable t) {
			logger.error("ThumbnailGeneratorAnalyzer: " + surfData.H(),t);
			thumbnailImage = null;
		} finally {
			in = null;
			pictureImage = null;
		}

		return analisysResult;
	}

	protected byte[] encodeJpeg(BufferedImage src) {
		byte[] result = null;

		// A null image returns null without encoding.
		if(src != null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		
			try {
				// If ImageIO has no writer for the image, write returns false and the array is
				// empty, not null.
				ImageIO.write(src, "jpeg", out);
				result = out.toByteArray();
			} catch (IIOException e) {
				// encoding failures leave the result null
			} catch (Exception ex) {
			} catch (Throwable t) {
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void A() {}
}
