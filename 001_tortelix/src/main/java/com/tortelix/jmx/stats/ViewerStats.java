package com.tortelix.jmx.stats;

import com.tortelix.jmx.SRMBean;
import com.tortelix.viewer.CategorizedImageCache;

/**
 * Each count is the size of one of the viewer's lists, read fresh on every call.
 */
public class ViewerStats implements CountsProvider, SRMBean{

	private CategorizedImageCache viewer;
	
	public ViewerStats(CategorizedImageCache viewer) {
		this.viewer = viewer;
	}

	public int getCategoryCount() {
		return viewer.getChildList().size();
	}

	public int getSharedCount() {
		return viewer.getSafeList().size();
	}

	public int getSearchCount() {
		return viewer.getExplicitList().size();
	}

	public int getLibraryCount() {
		return viewer.getUnknownList().size();
	}
	

	
}
