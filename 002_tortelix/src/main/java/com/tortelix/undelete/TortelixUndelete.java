package com.tortelix.undelete;

import com.tortelix.common.Platform;
import com.tortelix.signature.FileSignature;
import com.tortelix.signature.FileSignatures;
import com.tortelix.signature.SignatureType;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class TortelixUndelete implements DeletedFileFinder {

	static final Logger logger = Logger.getLogger(TortelixUndelete.class);
	
	protected DeletedFileFinder windowsManager;
	
	protected static TortelixUndelete instance = null;
	
	private TortelixUndelete(){
		init();
	}
	
	public static TortelixUndelete getInstance(){
		if(instance == null){
			instance = new TortelixUndelete();
		}
		return instance;
	}
	
	private void init(){
		List signatures = FileSignatures.get(SignatureType.IMAGE);
		try {
			if (Platform.isWindows()){
					// The Windows implementation is loaded by name so it is only required when Platform.isWindows() holds
					windowsManager = (DeletedFileFinder) Class.forName(
							"com.tortelix.undelete.windows.WindowsUndelete")
							.newInstance();
					windowsManager.setInterestedFileSignatures(signatures);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			logger.error(e);
		}catch (Throwable e){
			System.out.println(e);
			logger.error(e);
		}	
	}
	
	@Override
	public List<DeletedFile> findDeletedFiles(File folder) {
		// Returns null, not an empty list, when Platform.isWindows() does not hold.
		List fileList = null;
		if(Platform.isWindows()){
			fileList = windowsManager.findDeletedFiles(folder);
		}
		return fileList;
	}

	@Override
	public List<DeletedFile> findDeletedFilesByCondition(File folder,
			int interestType, boolean isRecursive) {
		// Like findDeletedFiles, returns null when Platform.isWindows() does not hold.
		List fileList = null;
		if(Platform.isWindows()){
			fileList = windowsManager.findDeletedFilesByCondition(folder, interestType, isRecursive);
		}
		return fileList;
		
	}

	@Override
	public void setInterestedFileSignatures(List<FileSignature> fileSignatures) {
		// windowsManager is null when Platform.isWindows() failed at init or loading failed, so signatures are
		// then dropped.
		if (windowsManager != null) {
			windowsManager.setInterestedFileSignatures(fileSignatures);
		}
	}
	
}
