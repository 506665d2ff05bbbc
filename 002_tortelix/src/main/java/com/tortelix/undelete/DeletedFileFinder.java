/*
 * Declares the contract a platform's deleted-file finder implements. setInterestedFileSignatures
 * supplies the signatures that findDeletedFiles compares file starts against, while
 * findDeletedFilesByCondition selects by condition code instead.
 */
package com.tortelix.undelete;

import com.tortelix.signature.FileSignature;

import java.io.File;
import java.util.List;

/**
 * Finds the deleted files still recoverable on a drive or under a folder.
 */
public interface DeletedFileFinder {

	/**
	 * The deleted files whose content starts like one of the interested signatures; null when
	 * none are found or the system has no finder.
	 */
	List<DeletedFile> findDeletedFiles(File folder);

	/**
	 * The deleted files in at least the given condition (Undelete's codes, 1 good to 4 lost);
	 * includeContent asks for their content as well.
	 */
	List<DeletedFile> findDeletedFilesByCondition(File folder, int condition, boolean includeContent);

	/**
	 * Gives the signatures that findDeletedFiles matches content against.
	 */
	void setInterestedFileSignatures(List<FileSignature> signatures);
}
