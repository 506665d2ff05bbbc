/*
 * Wraps Collections.binarySearch to find where a result sits, or where it would be inserted, in a
 * list sorted by the same ordering. search stores its outcome in fields, and the getters read
 * those fields afterwards. The list-only constructor leaves the comparator null, which
 * binarySearch treats as natural ordering.
 */
package com.tortelix.viewer.sorting;

import com.tortelix.scan.ScanResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InsertionPointFinder {
	
	private int insertionIndex;
	private boolean found;

	private Comparator<ScanResult> comparator;
	private List<ScanResult> list;
	
	public InsertionPointFinder(Comparator<ScanResult> newComp){
		comparator = newComp;
	}
	
	public InsertionPointFinder(List<ScanResult> list){
		this.list = list;
	}
	
	public void search(final List<ScanResult> aList, final ScanResult thing){

		found = false;
		insertionIndex = Collections.binarySearch(aList, thing, comparator);
		if (insertionIndex < 0){
			// binarySearch returns -(insertion point) - 1 when the element is absent
			insertionIndex = -1 * (insertionIndex  + 1);
		}else{
			found = true;
		}
		
	}
	
	public void searchCurrentList(final ScanResult thing){
		search(list, thing);
	}
	

	public int getInsertionIndex() {
		return insertionIndex;
	}

	public boolean isFound() {
		return found;
	}


}
