/*
 * Reports four image counts taken from an ImageListManager, each getter returning the current size
 * of one of its child, safe, explicit or unknown image lists.
 */
package com.tortelix.jmx.stats;

import com.tortelix.jmx.SRMBean;
import com.tortelix.viewer.ImageListManager;

public class ViewerStats implements CountsProvider, SRMBean{

	private ImageListManager viewer;
	
	public ViewerStats(ImageListManager viewer) {
		this.viewer = viewer;
	}

	public int getCategoryCount() {
		return viewer.getChildImages().size();
	}

	public int getSharedCount() {
		return viewer.getSafeImages().size();
	}

	public int getSearchCount() {
		return viewer.getExplicitImages().size();
	}

	public int getLibraryCount() {
		return viewer.getUnknownImages().size();
	}
	

	
}
