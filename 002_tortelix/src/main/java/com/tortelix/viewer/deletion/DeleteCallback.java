package com.tortelix.viewer.deletion;

import com.tortelix.scan.ScanResult;

import java.util.List;
import java.util.Set;

/**
 * Callback for {@link DeleteImageHandler} to communicate back what files were deleted.
 *
 */
public interface DeleteCallback {
	
	/**
	 * Called after deleting file(s). Indicated by the collection of {@link ScanResult}s being deleted.
	 * @param result	{@link List} of {@link ScanResult} representing what file cache or files were deleted
	 * @param paths	{@link Set} of String objects that represent full-path locations of what caches were deleted
	 */
	public void onDeleted(List<ScanResult> result, Set<String> paths);

}
