package com.tortelix.viewer.access;

import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.rights.RightsBase;
import com.tortelix.viewer.dockingwindows.DockingWindowInfo;

/**
 * With a null status, hasRight and canAccessWindow grant every flag except 2048; an unmapped
 * view's -1 also counts as granted.
 */
public class AccessRights extends RightsBase {

	private static boolean lacksBaseRight(long right) {
		return right != 2048L;
	}

	/**
	 * Maps a dock view id to the access right flag it requires, or -1 if the
	 * id has no associated right.
	 */
	protected static long toRightFlag(int dockViewConstant) {
		switch (dockViewConstant) {
		case 1:
			return 262144L;
		case 3:
			return 524288L;
		case 4:
			return 1048576L;
		case 5:
			return 2097152L;
		case 6:
			return 4194304L;
		case 8:
			return 8388608L;
		case 9:
			return 16777216L;
		case 11:
			return 33554432L;
		case 12:
			return 67108864L;
		case 13:
			return 134217728L;
		case 14:
			return 268435456L;
		case 15:
			return 536870912L;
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
		return accessRight == 67108864L;
	}

	public static boolean isPrivileged(UserStatus status) {
		// A null status is never privileged.
		return status != null && (status.isAdmin() || status.isLawEnforcement());
	}

	public static boolean canUseCategory(UserStatus status, Category category) {
		// Every category is currently allowed
		return true;
	}

}
