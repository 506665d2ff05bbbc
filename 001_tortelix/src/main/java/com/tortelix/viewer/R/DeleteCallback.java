package com.tortelix.viewer.R;

import com.tortelix.model.ImageSubmission;

import java.util.List;
import java.util.Set;

/**
 * Receives the items that were removed and the cache locations that were cleared.
 */
public interface DeleteCallback {
	
	/**
	 * Called once per deleteItems run, with every location this handler has cleared so far, not
	 * only those cleared in this run.
	 */
	void onItemsDeleted(List<ImageSubmission> deleted, Set<String> paths);

}
