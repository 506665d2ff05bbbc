/*
 * Declares four read-only integer counts that a management client can query, each through a getter
 * with no arguments.
 */
package com.tortelix.jmx.stats;

/**
 * The management interface of ViewerStats: the sizes of the viewer's image lists.
 */
public interface CountsProvider {

	public int getCategoryCount();

	public int getSharedCount();

	public int getSearchCount();

	public int getLibraryCount();
}
