/*
 * Result of an image lookup: an image id, where the default -1 means no match, and the ids of the
 * categories the image belongs to.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;
import java.util.List;

public class ImageLookupResponse implements Serializable, Response {
    static final long serialVersionUID = 6773610213262882386L;

    private long m_imageId = -1;
    private int m_categories[];

    public void setImageId(long id) {
        this.m_imageId = id;
    }

    public long getImageId() {
        return m_imageId;
    }

    public void setCategories(List<Integer> categryIds) {
       // An empty list leaves m_categories as it was, so getCategories still returns the earlier
       // array, or the default if none was ever set.
       if(categryIds.size() > 0) {
	       int li=0;
			m_categories = new int[categryIds.size()];
			for(Integer iCat : categryIds)
			  m_categories[li++] = iCat;
       }
	}
    
    public int[] getCategories() {
    	// When no categories were set, a one-element array {0} is stored and returned, so callers
    	// never receive null.
    	if(m_categories == null) {
        	m_categories = new int[1];
        	m_categories[0] = 0;
    	}    		
		
		return m_categories;
	}

	public boolean isMatched() {
       return m_imageId != -1;
    }
}
