package com.tortelix.undelete;

import com.tortelix.J.E;
import com.tortelix.common.N;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class TortelixUndelete implements A {

	static final Logger logger = Logger.getLogger(TortelixUndelete.class);
	
	protected A windowsManager;
	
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
		List signatures = com.tortelix.J.A.A(com.tortelix.J.B.A);
		try {
			if (N.C()){
					// The Windows implementation is loaded by name so it is only required when N.C() holds
					windowsManager = (A) Class.forName(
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
	public List<B> findDeletedFiles(File folder) {
		// Returns null, not an empty list, when N.C() does not hold.
		List fileList = null;
		if(N.C()){
			fileList = windowsManager.findDeletedFiles(folder);
		}
		return fileList;
	}

	@Override
	public List<B> findDeletedFilesByCondition(File folder,
			int interestType, boolean isRecursive) {
		// Like findDeletedFiles, returns null when N.C() does not hold.
		List fileList = null;
		if(N.C()){
			fileList = windowsManager.findDeletedFilesByCondition(folder, interestType, isRecursive);
		}
		return fileList;
		
	}

	@Override
	public void setInterestedFileSignatures(List<E> fileSignatures) {
		// windowsManager is null when N.C() failed at init or loading failed, so signatures are
		// then dropped.
		if (windowsManager != null) {
			windowsManager.setInterestedFileSignatures(fileSignatures);
		}
	}
	
}
