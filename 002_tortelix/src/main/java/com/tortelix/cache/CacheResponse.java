/*
 * Carries one cached response on top of CacheRecord's md5: a timestamp, an image id, certified,
 * crawled, keyword-filtered and offline flags, and a list of integer categories.
 */
package com.tortelix.cache;

import java.util.ArrayList;

public class CacheResponse extends CacheRecord {
	protected long timestamp;
	protected long imageId;
	protected boolean bCrawled;
	protected boolean bCertified;
	protected boolean submittedOffline;
	private ArrayList<Integer> categories;
	protected boolean bKeywordFiltered;
	
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public long getImageId() {
		return imageId;
	}
	/**
	 * Only sets the flag; nothing clears it, and CacheResponseSerializer does not write it, so it
	 * does not survive a round trip through the tree.
	 */
	public void submittedOffline(){
		submittedOffline = true;
	}
	public boolean wasSubmittedOffline(){
		return submittedOffline;
	}
	
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public boolean isCrawled() {
		return bCrawled;
	}
	public void isCrawled(boolean bCrawled) {
		this.bCrawled = bCrawled;
	}
	public boolean isCertified() {
		return bCertified;
	}
	public void isCertified(boolean bCertified) {
		this.bCertified = bCertified;
	}
	/**
	 * Creates the list on first use, so this never returns null and addCategory can append at
	 * once.
	 */
	public ArrayList<Integer> getCategories() {
		if (categories == null){
			categories = new ArrayList<Integer>();
		}
		return categories;
	}
	public void setCategories(ArrayList<Integer> categories) {
		this.categories = categories;
	}
	public void addCategory(int category){
		getCategories().add(category);
	}
	public boolean isKeywordFiltered() {
		return bKeywordFiltered;
	}
	public void setKeywordFiltered(boolean bKeywordFiltered) {
		this.bKeywordFiltered = bKeywordFiltered;
	}
	
	
	
	
}
