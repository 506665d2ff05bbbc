package com.tortelix.alerts;

import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.MarketingMessageClientAlert;
import com.tortelix.protocol.responses.NCMCClientAlert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persists alert information to file in sr_data and reads it back in again.
 */
public class AlertStorage {
	/**
	 * All paths are relative, so they resolve against the process working directory.
	 */
	protected static final String ALERTS_DIR = "sr_data/alerts";
	protected static final String NCMC_FILE_NAME = "ncmc.dat";
	protected static final String MARKETING_FILE_NAME = "mkt.dat";
	
	
	/**
	 * Returns an alert read from a stored alert file, if any.
	 * 
	 * @return the stored alert, or null
	 */
	public static final ClientAlert loadAlert() {
		return loadStoredAlert();
	}
	
	/**
	 * Returns an Alert Message read from stored file data, or null if no such
	 * data is available yet. A stored marketing alert takes precedence over
	 * a stored ncmc alert.
	 * 
	 * @return the stored alert, or null
	 */
	public static ClientAlert loadStoredAlert() {
		ClientAlert alert = null;
		// The marketing file wins whenever it exists. If it exists but cannot be read, null is
		// returned and the ncmc file is not tried.
		File marketingFile = new File(ALERTS_DIR+"/"+MARKETING_FILE_NAME);
		if (marketingFile.exists()) {
			alert = readMarketingAlert(marketingFile);
		} else {
			// The ncmc file is read only when no marketing file exists. A missing ncmc file also
			// yields null.
			File ncmcFile = new File(ALERTS_DIR+"/"+NCMC_FILE_NAME);
			alert = readNcmcAlert(ncmcFile);
		}
		
		return alert;
	}
	
	/**
	 * Returns an ncmc alert read from the given file
	 *  
	 * @param ncmcFile
	 * @return the alert, or null if it could not be read
	 */
	public static NCMCClientAlert readNcmcAlert(File ncmcFile) {
		NCMCClientAlert alert = null;
		try {
			FileInputStream fis = new FileInputStream(ncmcFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			alert = (NCMCClientAlert) ois.readObject();
		} catch (FileNotFoundException e) {
			// This is possible - no alert might be stored yet
		} catch (IOException e) {
			// Corrupt or incompatible data is reported as null, the same as having no stored
			// alert.
			alert = null;
		} catch (ClassNotFoundException e) {
			alert = null;
		}
		
		return alert;
	}

	/**
	 * Returns a marketing alert read from the given file.
	 * 
	 * @param marketingFile
	 * @return the alert, or null if it could not be read
	 */
	private static ClientAlert readMarketingAlert(File marketingFile) {
		MarketingMessageClientAlert alert = null;
		try {
			FileInputStream fis = new FileInputStream(marketingFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			alert = (MarketingMessageClientAlert) ois.readObject();
		} catch (FileNotFoundException e) {
			// This is possible - no alert might be stored yet
		} catch (IOException e) {
			alert = null;
		} catch (ClassNotFoundException e) {
			alert = null;
		}
		
		return alert;
	}

	/**
	 * Persists the given alert in sr_data.
	 * 
	 * @param alert
	 * @return true if the alert was written
	 */
	public static boolean saveAlert(ClientAlert alert) {
		boolean success = false;
		try {
			// Creates the directory before opening the file so the first save works. The result is
			// ignored because mkdirs returns false when the directory already exists.
			new File(ALERTS_DIR).mkdirs();
			// Each alert type has its own file, so saving one type never overwrites the other. On
			// load, though, a stored marketing alert hides the ncmc one.
			String fileName = alertFileName(alert);
			FileOutputStream fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(alert);
			oos.close();
			// Set only after writeObject and close return without throwing.
			success = true;
		} catch (FileNotFoundException e) {
			// The file could not be created
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	/**
	 * Returns the file path for the given alert's type, or null for other
	 * alert types.
	 * 
	 * @param alert
	 * @return the file path, or null
	 */
	private static String alertFileName(ClientAlert alert) {
		String fileName = null;
		if (alert instanceof NCMCClientAlert) {
			fileName = ALERTS_DIR + "/" + NCMC_FILE_NAME;
		} else if (alert instanceof MarketingMessageClientAlert) {
			fileName = ALERTS_DIR + "/" + MARKETING_FILE_NAME;
		}
		return fileName;
	}
}
