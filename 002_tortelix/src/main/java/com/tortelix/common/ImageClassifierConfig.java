/*
 * Serializable set of integer thresholds with defaults, each read and written through its own
 * getter and setter and printed by toString as one labelled line apiece. Nothing here checks
 * ranges or the order between related values.
 */
package com.tortelix.common;

import java.io.Serializable;

public class ImageClassifierConfig implements Serializable {

	/**
	 * Fixed so that instances serialized earlier can still be read while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -930960642238045138L;

	/**
	 * These defaults hold for every new instance until a setter replaces them.
	 */
	protected int	skinToneThreshold =  20;
	protected int	minWidthThreshold =  40;
	protected int	minHeightThreshold =  40;
	protected int	minColorsThreshold =  60;
	protected int	minPixelsThreshold =  850;
	protected int	minFileSizeThreshold =  2800;
	protected int	upperFileSizeThreshold =  50000;
	protected int	heightWidthRatioThreshold =  40;
	protected int	midFileSizeThreshold = 10000;


	public int getSkinToneThreshold() {
		return skinToneThreshold;
	}
	public void setSkinToneThreshold(int skinToneThreshold) {
		this.skinToneThreshold = skinToneThreshold;
	}
	/**
	 * Getter and setter names drop the min prefix: this pair reads and writes minWidthThreshold,
	 * and the height, pixels, colors and file-size pairs below map the same way.
	 */
	public int getWidthThreshold() {
		return minWidthThreshold;
	}

	public void setWidthThreshold(int minWidthThreshold) {
		this.minWidthThreshold = minWidthThreshold;
	}


	public int getHeightThreshold() {
		return minHeightThreshold;
	}
	public void setHeightThreshold(int minHeightThreshold) {
		this.minHeightThreshold = minHeightThreshold;
	}


	public int getNumPixelsThreshold() {
		return minPixelsThreshold;
	}
	public void setNumPixelsThreshold(int minPixelsThreshold) {
		this.minPixelsThreshold = minPixelsThreshold;
	}


	public int getNumColorsThreshold() {
		return minColorsThreshold;
	}
	public void setNumColorsThreshold(int minColorsThreshold) {
		this.minColorsThreshold = minColorsThreshold;
	}


	/**
	 * The default file-size thresholds rise from 2800 to 10000 to 50000 across min, mid and upper,
	 * but the setters do not enforce that order.
	 */
	public int getFileSizeThreshold() {
		return minFileSizeThreshold;
	}
	public void setFileSizeThreshold(int minFileSizeThreshold) {
		this.minFileSizeThreshold = minFileSizeThreshold;
	}


	public int getMidFileSizeThreshold() {
		return midFileSizeThreshold;
	}
	public void setMidFileSizeThreshold(int midFileSizeThreshold) {
		this.midFileSizeThreshold = midFileSizeThreshold;
	}

	public int getUpperFileSizeThreshold() {
		return upperFileSizeThreshold;
	}
	public void setUpperFileSizeThreshold(int upperFileSizeThreshold) {
		this.upperFileSizeThreshold = upperFileSizeThreshold;
	}

	public int getHeightWidthRatioThreshold() {
		return heightWidthRatioThreshold;
	}
	public void setHeightWidthRatioThreshold(int heightWidthRatioThreshold) {
		this.heightWidthRatioThreshold = heightWidthRatioThreshold;
	}

	/**
	 * Declared among the methods, yet it is an ordinary instance field with default 5 and is
	 * serialized like the others.
	 */
	protected int numSubmissionsOverrideThreshold = 5;	
	public int getNumSubmissionsOverrideThreshold() {
		return numSubmissionsOverrideThreshold;
	}
	public void setNumSubmissionsOverrideThreshold(int numSubmissionsOverrideThreshold) {
		this.numSubmissionsOverrideThreshold = numSubmissionsOverrideThreshold;
	}

	/**
	 * Builds lines such as "Skin Tone Threshold: 20", each ending in a newline, the last included;
	 * Mid Filesize prints after the ratio line, not beside the other file sizes.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("Skin Tone Threshold: ").append(getSkinToneThreshold()).append('\n');
		sb.append("Min Width Threshold: ").append(getWidthThreshold()).append('\n');
		sb.append("Min Height Threshold: ").append(getHeightThreshold()).append('\n');
		sb.append("Min Colors Threshold: ").append(getNumColorsThreshold()).append('\n');
		sb.append("Min Pixels Threshold: ").append(getNumPixelsThreshold()).append('\n');
		sb.append("Min Filesize Threshold: ").append(getFileSizeThreshold()).append('\n');
		sb.append("Upper Filesize Threshold: ").append(getUpperFileSizeThreshold()).append('\n');
		sb.append("Height/Width Ratio Threshold: ").append(getHeightWidthRatioThreshold()).append('\n');
		sb.append("Mid Filesize Threshold: ").append(getMidFileSizeThreshold()).append('\n');
		sb.append("Num Submissions Override: ").append(getNumSubmissionsOverrideThreshold()).append('\n');

		return sb.toString();
	}
}
