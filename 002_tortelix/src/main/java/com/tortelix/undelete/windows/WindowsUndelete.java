/*
 * Finds deleted files on Windows by calling the native library and turning each returned record
 * into a DeletedFile. setInterestedFileSignatures must run before findDeletedFiles, which sends
 * those signatures to the native search. findDeletedFilesByCondition filters only by condition.
 * Both searches return null rather than an empty list when nothing is found, and both free the
 * native records after converting them.
 */
package com.tortelix.undelete.windows;

import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.tortelix.signature.FileSignature;
import com.tortelix.undelete.DeletedFile;
import com.tortelix.undelete.DeletedFileFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class WindowsUndelete implements DeletedFileFinder {

	static final Logger logger = Logger.getLogger(WindowsUndelete.class);
	
	/**
	 * Null until setInterestedFileSignatures runs; findDeletedFiles uses it without a check.
	 */
	protected Undelete.SearchSignature[] fileSignatures = null;
	
	public List<DeletedFile> findDeletedFiles(File drive) {
		
		List<DeletedFile> result = null;
		
		// Asks JNA to turn native memory faults into Java errors where the platform supports it,
		// instead of ending the JVM.
		Native.setProtected(true);
		Undelete undelete = Undelete.INSTANCE;

		PointerByReference deletedFilePointer = new PointerByReference();

		String path = drive.getPath();
		logger.debug("Searching deleted files on " + path);
		// The signatures go over as one block starting at the first element's memory, with their
		// count alongside; the final 1 always asks for file content.
		int recoveredFiles = undelete.FindMatchingDeletedFiles(new WString(path),
				Undelete.LostCondition, (Undelete.SearchSignature[]) fileSignatures[0]
						.toArray(fileSignatures.length), fileSignatures.length, deletedFilePointer, 1);
		logger.debug("Found " + recoveredFiles + " deleted files on " + path);

		if (recoveredFiles > 0) {

			// Reads recoveredFiles consecutive records from the returned address; for 3 files this
			// covers three record sizes of that block.
			Undelete.DeletedFileInfo[] deletedFiles = (Undelete.DeletedFileInfo[]) (new Undelete.DeletedFileInfo(
					deletedFilePointer.getValue()).toArray(recoveredFiles));


			result = new ArrayList<DeletedFile>();
			
			for (Undelete.DeletedFileInfo deletedFileInfo : deletedFiles) {
				if (deletedFileInfo != null) {
					DeletedFile deletedFile = DeletedFileConverter.toDeletedFile(deletedFileInfo);
					result.add(deletedFile);
				}
			}
			// Everything is copied out above, so the native results can go.
			undelete.ReleaseDeletedFileHandles(deletedFilePointer.getValue(), recoveredFiles);
		}
		
		
		return result;
	}

	public List<DeletedFile> findDeletedFilesByCondition(File drive, int condition, boolean includeContent) {

		List<DeletedFile> result = null;
		
		Native.setProtected(true);
		Undelete undelete = Undelete.INSTANCE;

		PointerByReference deletedFilePointer = new PointerByReference();

		String path = drive.getPath();
		// The boolean becomes the native flag, 1 to include content and 0 to skip it.
		int recoveredFiles = undelete.FindDeletedFiles(new WString(path),
				condition, deletedFilePointer, includeContent ? 1 : 0);

		if (recoveredFiles > 0) {

			Undelete.DeletedFileInfo[] deletedFiles = (Undelete.DeletedFileInfo[]) (new Undelete.DeletedFileInfo(
					deletedFilePointer.getValue()).toArray(recoveredFiles));


			result = new ArrayList<DeletedFile>();
			
			for (Undelete.DeletedFileInfo deletedFileInfo : deletedFiles) {
				if (deletedFileInfo != null) {
					DeletedFile deletedFile = DeletedFileConverter.toDeletedFile(deletedFileInfo);
					result.add(deletedFile);
				}
			}
			// Everything is copied out above, so the native results can go.
			undelete.ReleaseDeletedFileHandles(deletedFilePointer.getValue(), recoveredFiles);
		}
		
		
		return result;
	}

	public void setInterestedFileSignatures(List<FileSignature> signatures) {
		
		// allocated as one contiguous native array so it can be passed as a whole
		fileSignatures = ((Undelete.SearchSignature[])new Undelete.SearchSignature().toArray(signatures.size()));

		int i = 0;
		for (FileSignature signature: signatures) {
			fileSignatures[i++].setFrom(signature);
		}

	}


}
