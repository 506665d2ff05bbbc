/*
 * Holds the image size and the thumbnail made for a file; ImageSignatureEventFactory reads the
 * width, height and JPEG bytes, not the BufferedImage.
 */
package com.tortelix.analyzer.results;

import java.awt.image.BufferedImage;

/**
 * The picture of a file for the thumbnail views (ThumbnailGeneratorAnalyzer, VideoAnalyzer): the
 * size of the full image, the thumbnail, its JPEG bytes, and for a recovered deleted file its
 * condition.
 */
public class ThumbnailResult extends AnalysisResult {

	/**
	 * Width and height are those of the full image, not the thumbnail; ImageSignatureEventFactory
	 * multiplies them to get the shown image size.
	 */
	protected int width;
	protected int height;
	protected BufferedImage thumbnailImage;
	protected byte[] thumbnailData;
	/**
	 * Starts at -1, so a file is marked as recovered only when setCondition is called.
	 */
	protected int condition = -1;

	public ThumbnailResult() {
		super();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public BufferedImage getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(BufferedImage thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	/**
	 * The thumbnail as JPEG bytes; null when none could be made.
	 */
	public byte[] getThumbnailData() {
		return thumbnailData;
	}

	public void setThumbnailData(byte[] thumbnailData) {
		this.thumbnailData = thumbnailData;
	}

	/**
	 * The recovery condition of a deleted file, -1 for any other file.
	 */
	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}
}
