/*
 * Orders scan results by ascending found time, with null results placed last and the full path
 * breaking ties. equals treats every instance of this class as equal, and hashCode is derived from
 * the class name to match. clone returns a shallow copy.
 */
package com.tortelix.viewer.sorting;

import com.tortelix.scan.ScanResult;

import java.io.Serializable;
import java.util.Comparator;

public class FoundTimeComparator implements Comparator<ScanResult>, Cloneable, Serializable{

	private static final long serialVersionUID = -7568764685086663105L;

	public int compare(ScanResult r1, ScanResult r2) {
		
		int result = 0;
		
		if (r1 == null && r2 == null){
			result = 0;
		}else if (r1 == null){
			result = 1;
		}else if (r2 == null){
			result = -1;
		}else if (r1.getFoundTime() > r2.getFoundTime()){
			result = 1;
		}else if (r1.getFoundTime() < r2.getFoundTime()){
			result = -1;
		}else if (r1.getFoundTime() == r2.getFoundTime()){
			// Equal times fall back to comparing paths, so distinct files are not reported as
			// equal.
			result = r1.getFullPath().compareTo(r2.getFullPath());
		}

		return result;
	}

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FoundTimeComparator;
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
