/*
 * Pairs a page number with the scan results on that page. The list is stored and returned as the
 * same object, not a copy.
 */
package com.tortelix.viewer.sorting;

import com.tortelix.scan.ScanResult;

import java.util.List;

public class ResultPage {
	
	private List<ScanResult> results;
	private int pageNumber;

	public void setPageNumber(int pageNumber){
		this.pageNumber = pageNumber;
	}
	
	public int getPageNumber(){
		return pageNumber;
	}
	public List<ScanResult> getResults(){
		return results;
	}

	public void setResults(List<ScanResult> results){
		this.results = results;
	}
	
}
