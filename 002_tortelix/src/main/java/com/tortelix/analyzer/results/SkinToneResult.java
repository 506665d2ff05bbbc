/*
 * Counts skin-tone votes pixel by pixel for one image and turns them into a fraction that is
 * compared with the threshold; width and height only record the size.
 */
package com.tortelix.analyzer.results;

/**
 * The skin-tone count of an image (SkinToneAnalyzer): how many of its pixels fall in the skin-tone
 * ranges, how many distinct colours it has (up to the analyzer's limit) and whether it is gray.
 */
public class SkinToneResult extends AnalysisResult {

	protected int width;
	protected int height;
	protected double threshold;
	protected long pixelCount;
	protected long skinPixelCount;
	protected int numberOfColors;
	protected boolean gray;

	/**
	 * The threshold is the fraction of skin-tone pixels (0.25 for 25%) above which the image
	 * counts as skin-toned.
	 */
	public SkinToneResult(int width, int height, double threshold) {
		super();
		this.width = width;
		this.height = height;
		this.threshold = threshold;
	}

	/**
	 * Counts one pixel of the image.
	 */
	public void addPixel(int x, int y, boolean skinTone) {
		// The coordinates are not used and only the two counters change, so each pixel must be
		// added exactly once for the fraction to be right.
		pixelCount++;
		if (skinTone) {
			skinPixelCount++;
		}
	}

	/**
	 * The fraction of the pixels counted that are skin-toned, 0 to 1.
	 */
	public double getPercent() {
		// With no pixels counted the fraction is 0 rather than NaN; 30 skin pixels out of 100 give
		// 0.3.
		return (pixelCount == 0) ? 0d : (double) skinPixelCount / pixelCount;
	}

	public boolean exceedsThreshold() {
		// The comparison is strict: at a threshold of 0.25, exactly 25 skin pixels out of 100 does
		// not exceed it.
		return getPercent() > threshold;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getNumberOfColors() {
		return numberOfColors;
	}

	public void setNumberOfColors(int numberOfColors) {
		this.numberOfColors = numberOfColors;
	}

	public boolean isGray() {
		return gray;
	}

	public void setGray(boolean gray) {
		this.gray = gray;
	}
}
