package com.tortelix.viewer.permissions;

import com.tortelix.security.RightsBase;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.dockingwindows.DockingWindowInfo;

public class AccessRights extends RightsBase {

    /**
     * With no user status, every right is granted except those refused in isAllowedWithoutStatus.
     */
    public static boolean checkRights(UserStatus user, int rights) {

    	if(user == null) {
    		return isAllowedWithoutStatus(rights);
    	}

		return user.hasRights(rights);
	}

    private static boolean isAllowedWithoutStatus(int rights) {
    	// these actions are specifically prohibited
    	switch(rights) {
    		// Right 4096 is refused whenever there is no user status.
    		case 4096: return false;
    	}

    	// everything else is allowed by default in the absence of a user status
    	return true;
	}


	// maps a docking window id to the right needed to see that window
	protected static int toRightsMask(int windowId) {
		// Each mapped value is a distinct power of two.
		switch(windowId) {
		case 1: return 524288;
		case 3: return 1048576;
		case 4: return 2097152;
		case 5: return 4194304;
		case 6: return 8388608;
		case 8: return 16777216;
		case 9: return 33554432;
		case 11: return 1073741824;
		// custom magic right to say "you can always see this"
		case 12: return -Integer.MAX_VALUE - 1;
		}
		// Unmapped window ids yield -1, which a null user is allowed by default.
		return -1;
	}


	public static boolean checkCategoryRights(UserStatus user, DockingWindowInfo windowInfo) {
		if(user == null) {
			return isAllowedWithoutStatus(toRightsMask(windowInfo.getWindowId()));
		}

		int rightsMask = toRightsMask(windowInfo.getWindowId());
		// The sentinel skips hasRights, so window 12 is visible to every non-null user.
		boolean allow = isSentinelRight(rightsMask);
		if(!allow) {
			allow = user.hasRights(rightsMask);
		}
		return allow;
	}

	private static boolean isSentinelRight(int rightsMask) {
		// negative integer which should never be assigned to a right
		if(rightsMask == -Integer.MAX_VALUE - 1) return true;
		return false;
	}


	public static boolean isPrivileged(UserStatus user) {
		// A null user is never privileged.
		return user == null ? false : user.isAdmin() || user.isLawEnforcement();
	}

}
