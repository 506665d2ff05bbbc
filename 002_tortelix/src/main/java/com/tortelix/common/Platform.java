/*
 * Tells Windows apart from other systems by the os.name system property.
 */
package com.tortelix.common;

/**
 * Which operating system the program runs on.
 */
public class Platform {

	private Platform() {
	}

	/**
	 * True on Windows, the only system the native deleted-files finder (undeleteWrapper) exists
	 * for.
	 */
	public static boolean isWindows() {
		String os = System.getProperty("os.name");
		// The root-locale lower-casing makes the match independent of the user's locale. A missing
		// property counts as not Windows.
		return os != null && os.toLowerCase(java.util.Locale.ROOT).startsWith("windows");
	}
}
