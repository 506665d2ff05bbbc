package com.tortelix.viewer.dockingwindows;

/**
 * Implemented by components whose closing depends on their current state.
 */
public interface Closable {
	/**
	 * Indicates whether this can be closed at this time.
	 */
	public boolean canClose();
}
