/*
 * Decodes images through ImageIO and resizes them with Java 2D. Every resize goes through the full
 * scale method, which first settles the target size from the arguments and then draws into new
 * images until that size is reached. createThumbnail adds a fitted box and flattens transparency
 * onto white.
 */
package com.tortelix.imaging;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Reads images and scales them: for the viewer, for icons and for the thumbnails of the scan.
 */
public class ImageScaler {
	private static final Logger logger = Logger.getLogger(ImageScaler.class);

	/**
	 * Thumbnails fit in a square of this side, keeping their proportions.
	 */
	public static final int THUMBNAIL_SIZE = 128;

	private ImageScaler() {
	}

	/**
	 * Decodes an image; null when no reader knows its format.
	 */
	public static BufferedImage read(InputStream in) throws IOException {
		return ImageIO.read(in);
	}

	/**
	 * Like read, but an image that cannot be decoded gives null instead of an exception.
	 */
	public static BufferedImage readImage(InputStream in) {
		try {
			return read(in);
		} catch (IOException e) {
			// An IOException is logged and swallowed, so callers only need a null check; a format
			// no reader knows also gives null, through ImageIO.read.
			logger.error("Cannot read image", e);
			return null;
		}
	}

	/**
	 * Scales to width x height; a width or height of -1 (or less) follows from the other with the
	 * proportions kept. A null image gives null.
	 */
	public static BufferedImage scale(BufferedImage image, int width, int height) {
		return scale(image, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true, false);
	}

	/**
	 * Scales with the given interpolation hint. higherQuality halves the image step by step down
	 * to the target, which keeps detail when shrinking a lot; keepAspectRatio fits the image
	 * inside width x height instead of stretching it.
	 */
	public static BufferedImage scale(BufferedImage image, int width, int height, Object hint,
			boolean higherQuality, boolean keepAspectRatio) {
		if (image == null) {
			return null;
		}
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		if (width <= 0 && height <= 0) {
			width = sourceWidth;
			height = sourceHeight;
		} else if (width <= 0) {
			// The width follows from the height. For example, 800x600 asked for height 300 gives
			// round(800*300/600) = 400, and Math.max keeps at least one pixel.
			width = Math.max(1, (int) Math.round((double) sourceWidth * height / sourceHeight));
		} else if (height <= 0) {
			height = Math.max(1, (int) Math.round((double) sourceHeight * width / sourceWidth));
		} else if (keepAspectRatio) {
			// Fits the image inside the box using the smaller ratio. For example, 1000x500 into
			// 128x128 gives a ratio of 0.128 and a size of 128x64. Without keepAspectRatio the
			// image is stretched to fill the box.
			double ratio = Math.min((double) width / sourceWidth, (double) height / sourceHeight);
			width = Math.max(1, (int) Math.round(sourceWidth * ratio));
			height = Math.max(1, (int) Math.round(sourceHeight * ratio));
		}

		int type = (image.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB
				: BufferedImage.TYPE_INT_ARGB;
		BufferedImage current = image;
		// With higherQuality the size starts from the source and is halved step by step; otherwise
		// the first pass already draws the target size and the loop runs once.
		int w = higherQuality ? sourceWidth : width;
		int h = higherQuality ? sourceHeight : height;
		do {
			if (higherQuality) {
				// Each step halves but never goes below the target. For example, 1024x768 to
				// 128x96 passes through 512x384, 256x192 and 128x96. A dimension that reaches the
				// target stays there while the other keeps halving. When enlarging, one step draws
				// the target size.
				w = (w / 2 > width) ? w / 2 : width;
				h = (h / 2 > height) ? h / 2 : height;
				if (w < width) {
					w = width;
				}
				if (h < height) {
					h = height;
				}
			}
			// Each pass draws into a new image, so even a same-size call returns a new copy and
			// never the input.
			BufferedImage step = new BufferedImage(w, h, type);
			Graphics2D g = step.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(current, 0, 0, w, h, null);
			g.dispose();
			current = step;
		} while (w != width || h != height);
		return current;
	}

	/**
	 * The thumbnail of an image: fitted in THUMBNAIL_SIZE x THUMBNAIL_SIZE, never enlarged, and
	 * opaque (transparent parts on white) so that it can be stored as a JPEG.
	 */
	public static BufferedImage createThumbnail(BufferedImage image) {
		if (image == null) {
			return null;
		}
		// Caps the box at the image's own size, so the fitting ratio never exceeds 1. For example,
		// a 64x300 image gets a 64x128 box, a ratio of 0.4267 and a 27x128 thumbnail.
		int width = Math.min(image.getWidth(), THUMBNAIL_SIZE);
		int height = Math.min(image.getHeight(), THUMBNAIL_SIZE);
		BufferedImage scaled = scale(image, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true, true);
		if (scaled.getType() == BufferedImage.TYPE_INT_RGB) {
			return scaled;
		}
		BufferedImage opaque = new BufferedImage(scaled.getWidth(), scaled.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = opaque.createGraphics();
		g.drawImage(scaled, 0, 0, java.awt.Color.WHITE, null);
		g.dispose();
		return opaque;
	}
}
