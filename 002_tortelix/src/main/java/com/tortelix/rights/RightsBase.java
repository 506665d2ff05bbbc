/*
 * An empty base class; its protected constructor means it is only instantiated through subclasses.
 */
package com.tortelix.rights;

/**
 * Common base of the access-rights checkers (viewer.access.AccessRights). The checks themselves
 * are static and read the right bits of a UserStatus; this class holds no state.
 */
public class RightsBase {

	protected RightsBase() {
	}
}
