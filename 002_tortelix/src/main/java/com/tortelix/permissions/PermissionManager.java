/*
 * Defines permission flags as long constants, each set to a single bit, so several can be ORed
 * into one mask and checked with AND. Bits 0 to 6 stand for top-level menus, the next bits for
 * feature areas, mode and login control, content categories and individual views.
 */
package com.tortelix.permissions;

/**
 * Track User Permissions
 *
 */
public class PermissionManager {
	
  /**
   * Menu flags take the lowest seven bits, 0x01 through 0x40.
   */
  public static final long FILE_MENU =        0x00000001;
  public static final long SCAN_MENU =        0x00000002;
  public static final long REPORTS_MENU =     0x00000004;
  public static final long SUBMISSION_MENU =  0x00000008;
  public static final long LAYOUT_MENU =      0x00000010;
  public static final long WINDOWS_MENU =     0x00000020;
  public static final long HELP_MENU =        0x00000040;

  /**
   * Feature-area flags go on from bit 7 (0x80) through bit 11 (0x800).
   */
  public static final long KEYHOLES =        	0x00000080;
  public static final long PERSPECTIVES =    	0x00000100;
  public static final long SESSIONS =        	0x00000200;
  public static final long REPORTS =         	0x00000400;
  public static final long CACHE =           	0x00000800;

  /**
   * Bits 12 and 13 hold the mode-change and login/logout flags.
   */
  public static final long MODE_CHANGE =     	0x00001000;
  public static final long LOGIN_LOGOUT =    	0x00002000;

	//  Detailed permissions
  public static final long CATEGORY_SAFE =   	0x00004000;
  public static final long CATEGORY_EXPLICIT =	0x00008000;
  public static final long CATEGORY_CHILD =		0x00010000;
  public static final long CATEGORY_PERSONAL =	0x00020000;
  
  public static final long CATEGORY_GAMING =	0x20000000;
  
  public static final long VIEW_NOTES =		    0x00040000;
  public static final long VIEW_IMAGE_INFO =	0x00080000;
  public static final long VIEW_KEYHOLES =		0x00100000;
  public static final long VIEW_SUBMISSION =	0x00200000;
  public static final long VIEW_IMAGE_VIEWER =	0x00400000;
  public static final long VIEW_THUMBNAIL =		0x00800000;
  public static final long VIEW_EXIF =          0x01000000;
  public static final long VIEW_BITZI =         0x02000000;
  
  /**
   * Every value fits in 32 bits even though the constants are declared long.
   */
  public static final long VIEW_SCAN_SELECTOR = 0x04000000;
  public static final long VIEW_CRAWLER =       0x08000000;
  public static final long VIEW_CRAWL_LOG =     0x10000000;
  // 0x20000000 = taken
  public static final long VIEW_CRAWL_LINKS =   0x20000000;

}
