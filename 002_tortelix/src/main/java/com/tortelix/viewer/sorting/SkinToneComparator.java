/*
 * Orders scan results by descending skin-tone percentage, with null results placed last. Equal
 * percentages put the larger image size first and then compare full paths. Every instance is equal
 * to every other, and clone returns a shallow copy.
 */
package com.tortelix.viewer.sorting;

import com.tortelix.scan.ScanResult;

import java.io.Serializable;
import java.util.Comparator;

public class SkinToneComparator implements Comparator<ScanResult>, Cloneable, Serializable{
	
	public int compare(ScanResult r1, ScanResult r2) {
		
		int result = 0;
		
		if (r1 == null && r2 == null){
			result = 0;
		}else if (r1 == null){
			result = 1;
		}else if (r2 == null){
			result = -1;
		}else if (r1.getSkinTonePercentage() < r2.getSkinTonePercentage()){
			result = 1;
		}else if (r1.getSkinTonePercentage() > r2.getSkinTonePercentage()){
			result = -1;
		}else if (r1.getSkinTonePercentage() == r2.getSkinTonePercentage()){
			// Ties on percentage go to image size, larger first, and only equal sizes fall back to
			// comparing paths.
			if(r1.getImagesize() > r2.getImagesize()){
				result = -1;
			}else if(r1.getImagesize() < r2.getImagesize()){
				result = 1;
			}else{
		    	result = r1.getFullPath().compareTo(r2.getFullPath());
			}
		}
				
		
		return result;
	}
	@Override
    public boolean equals(Object obj) {
        return obj instanceof SkinToneComparator;
    }

    @Override
    public int hashCode() {
        return getClass().getCanonicalName().hashCode();
    }

    @Override
    public Object clone(){
        // The class implements Cloneable, so super.clone does not throw here.
        Object cloned = null;
        try{ 
            cloned = super.clone();
        }catch (CloneNotSupportedException ex){
            
        }
        return cloned;
    }


}
