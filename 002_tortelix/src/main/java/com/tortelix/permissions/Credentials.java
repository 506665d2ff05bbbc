/*
 * Holds offline-use allowance state (last login time, uses available, uses consumed and an
 * update-optional flag) and converts it to and from one semicolon-delimited line. The file
 * constructor reads that line as Base64, decodes it and feeds it to parse, while toString writes
 * the fields in the same order parse reads them. Callers then use incrementUsage, isExpired,
 * readyToExpire and getOfflineUsesLeft to track consumption, so the available count works as a
 * ceiling that the used count never passes through incrementUsage.
 */
package com.tortelix.permissions;

import com.tortelix.common.Base64Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Credentials {
	/**
	 * The separator for both toString and parse; split treats it as a regex, which is harmless
	 * because a semicolon has no special meaning.
	 */
	private final static String DELIMITER = ";";

	// in milliseconds since the epoch
	private final static long NEVER_LOGGED_IN = 0;
	private long lastLoginDate;
	private int numberOfOfflineUsesAvailable;
	private int numberOfOfflineUsesUsed;
	// true if update should be optional
	private boolean isUpdateOptional;

	public Credentials() {
		// client should set these directly
		setLastLoginDate(NEVER_LOGGED_IN);
		setNumberOfOfflineUsesAvailable(0);
		setNumberOfOfflineUsesUsed(0);
	}

	public Credentials(String filePath) {
		BufferedReader buffReader = null;

		// only read the credentials file if it is writable
		File encryptedCredentials = new File(filePath);
		if (encryptedCredentials.canWrite()) {
			try {
				buffReader = new BufferedReader(new FileReader(encryptedCredentials));
				// Only the first line of the file is used, and any further lines are ignored.
				String encryptedCreds = buffReader.readLine();
				// base 64
				byte[] creds = Base64Encoder.decode(encryptedCreds);
				if (creds != null && creds.length > 0) {
					// The decoded bytes become text through the platform default charset.
					parse(new String(creds));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidCredentialsException e) {
				e.printStackTrace();
			} finally {
				// The reader is closed on every path once it has been opened.
				if (buffReader != null) {
					try {
						buffReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public long getLastLoginDate() {
		return lastLoginDate;
	}

	/**
	 * @param lastLoginDate
	 *            in milliseconds since the epoch
	 */
	public void setLastLoginDate(long lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	/**
	 * @return the numberOfOfflineUsesAvailable
	 */
	public int getNumberOfOfflineUsesAvailable() {
		return numberOfOfflineUsesAvailable;
	}

	/**
	 * @param numberOfOfflineUsesAvailable
	 *            the numberOfOfflineUsesAvailable to set
	 */
	public void setNumberOfOfflineUsesAvailable(
			int numberOfOfflineUsesAvailable) {
		this.numberOfOfflineUsesAvailable = numberOfOfflineUsesAvailable;
	}

	/**
	 * @return the numberOfOfflineUsesUsed
	 */
	public int getNumberOfOfflineUsesUsed() {
		return numberOfOfflineUsesUsed;
	}

	/**
	 * @param numberOfOfflineUsesUsed
	 *            the numberOfOfflineUsesUsed to set
	 */
	public void setNumberOfOfflineUsesUsed(int numberOfOfflineUsesUsed) {
		this.numberOfOfflineUsesUsed = numberOfOfflineUsesUsed;
	}

	@Override
	public String toString() {
		// The order is date;used;available;flag, for example "0;2;10;false", the exact layout
		// parse expects.
		StringBuilder creds = new StringBuilder();
		creds.append(getLastLoginDate());
		creds.append(DELIMITER);
		creds.append(getNumberOfOfflineUsesUsed());
		creds.append(DELIMITER);
		creds.append(getNumberOfOfflineUsesAvailable());
		creds.append(DELIMITER);
		creds.append(isUpdateOptional());
		return creds.toString();
	}

	public void parse(final String credentialString)
			throws InvalidCredentialsException {
		// split drops trailing empty strings, so "0;2;10;" yields three fields and is parsed in
		// the three-field form.
		String[] credentials = credentialString.split(DELIMITER);

		// Four fields set every value; any count other than three or four is rejected.
		if (credentials.length == 4) {
			setLastLoginDate(Long.parseLong(credentials[0]));
			setNumberOfOfflineUsesUsed(Integer.parseInt(credentials[1]));
			setNumberOfOfflineUsesAvailable(Integer.parseInt(credentials[2]));
			isUpdateOptional(Boolean.parseBoolean(credentials[3]));
		} else {
			// three-field form has no update optional field
			if (credentials.length == 3) {
				setLastLoginDate(Long.parseLong(credentials[0]));
				setNumberOfOfflineUsesUsed(Integer.parseInt(credentials[1]));
				setNumberOfOfflineUsesAvailable(Integer.parseInt(credentials[2]));
				//  default it when missing
				isUpdateOptional(false);				
			} else
				throw new InvalidCredentialsException("Missing field");
		}
	}

	/**
	 * Expired once the used count reaches or passes the available count, so zero available counts
	 * as expired at once.
	 */
	public boolean isExpired() {
		return getNumberOfOfflineUsesAvailable() <= getNumberOfOfflineUsesUsed();
	}

	public void incrementUsage() {
		// Capping here means usage driven by this method stops exactly at the allowance and
		// isExpired then stays true.
		if (numberOfOfflineUsesUsed < getNumberOfOfflineUsesAvailable())
			numberOfOfflineUsesUsed++;
	}

	public boolean readyToExpire() {
		// Integer division halves the allowance: with 10 available and 5 used, 5 left is at most
		// 5, so the result is true; with 3 available and 1 used, 2 left exceeds 1, so the result
		// is false.
		return getOfflineUsesLeft() <= (getNumberOfOfflineUsesAvailable() / 2);
	}

	/**
	 * @return the OfflineUsesLeft
	 */
	public int getOfflineUsesLeft() {
		// The result can go negative only when the counts were set directly or parsed, because
		// incrementUsage never pushes used past available.
		return getNumberOfOfflineUsesAvailable() - getNumberOfOfflineUsesUsed();
	}

	/**
	 * @return the isUpdateOptional
	 */
	public boolean isUpdateOptional() {
		return isUpdateOptional;
	}

	/**
	 * @param isUpdateOptional the isUpdateOptional to set
	 */
	public void isUpdateOptional(boolean isUpdateOptional) {
		this.isUpdateOptional = isUpdateOptional;
	}
}
