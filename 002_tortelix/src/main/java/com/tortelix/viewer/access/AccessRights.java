/*
 * Decides what a UserStatus may see in the viewer: it maps docking-window ids to PermissionManager
 * flags and checks those flags against the status. A null status goes through lacksBaseRight in
 * both hasRight and canAccessWindow, and the scan selector window has a fixed exemption.
 * isPrivileged and canUseCategory are separate checks that do not use the flag mapping.
 */
package com.tortelix.viewer.access;

import com.tortelix.permissions.PermissionManager;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.rights.RightsBase;
import com.tortelix.viewer.dockingwindows.DockingWindowInfo;
import com.tortelix.viewer.dockingwindows.MainFrame;

public class AccessRights extends RightsBase {

	/**
	 * Returns true for every right except PermissionManager.CACHE, so the only right denied to a
	 * missing status is that one.
	 */
	private static boolean lacksBaseRight(long right) {
		return right != PermissionManager.CACHE;
	}

	/**
	 * Maps a dock view id to the access right flag it requires, or -1 if the
	 * id has no associated right.
	 */
	protected static long toRightFlag(int dockViewConstant) {
		switch (dockViewConstant) {
		case MainFrame.NOTES_PANEL_ID:
			return PermissionManager.VIEW_NOTES;
		case MainFrame.IMAGE_INFO_PANEL_ID:
			return PermissionManager.VIEW_IMAGE_INFO;
		case MainFrame.KEYHOLES_PANEL_ID:
			return PermissionManager.VIEW_KEYHOLES;
		case MainFrame.SUBMISSIONS_PANEL_ID:
			return PermissionManager.VIEW_SUBMISSION;
		case MainFrame.IMAGE_VIEWER_PANEL_ID:
			return PermissionManager.VIEW_IMAGE_VIEWER;
		case MainFrame.THUMBNAILS_PANEL_ID:
			return PermissionManager.VIEW_THUMBNAIL;
		case MainFrame.EXIF_PANEL_ID:
			return PermissionManager.VIEW_EXIF;
		case MainFrame.BITZI_PANEL_ID:
			return PermissionManager.VIEW_BITZI;
		case MainFrame.SCAN_PANEL_ID:
			return PermissionManager.VIEW_SCAN_SELECTOR;
		case MainFrame.CRAWLER_PANEL_ID:
			return PermissionManager.VIEW_CRAWLER;
		case MainFrame.CRAWL_LOG_PANEL_ID:
			return PermissionManager.VIEW_CRAWL_LOG;
		case MainFrame.LINKS_PANEL_ID:
			return PermissionManager.VIEW_CRAWL_LINKS;
		default:
			return -1;
		}
	}

	public static boolean hasRight(UserStatus status, long right) {
		if (status == null) {
			return lacksBaseRight(right);
		} else {
			return status.hasRights(right);
		}
	}

	/**
	 * Resolves the window id through toRightFlag. An unmapped id yields -1, which is passed on
	 * unchanged to lacksBaseRight or hasRights. With a status present, the scan selector flag is
	 * granted before hasRights is consulted.
	 */
	public static boolean canAccessWindow(UserStatus status,
			DockingWindowInfo dockView) {
		if (status == null) {
			return lacksBaseRight(toRightFlag(dockView.getWindowId()));
		} else {
			long requiredRight = toRightFlag(dockView.getWindowId());
			boolean hasAccess = isWindowExempt(requiredRight);
			if (!hasAccess) {
				hasAccess = status.hasRights(requiredRight);
			}
			return hasAccess;
		}
	}

	private static boolean isWindowExempt(long accessRight) {
		return accessRight == PermissionManager.VIEW_SCAN_SELECTOR;
	}

	/**
	 * A null status is never privileged; otherwise being an admin or law enforcement is enough.
	 */
	public static boolean isPrivileged(UserStatus status) {
		return status != null && (status.isAdmin() || status.isLawEnforcement());
	}

	public static boolean canUseCategory(UserStatus status, Category category) {
		// Every category is currently allowed
		return true;
	}

}
