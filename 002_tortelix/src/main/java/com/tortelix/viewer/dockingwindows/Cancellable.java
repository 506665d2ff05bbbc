/*
 * Declares one query that lets callers poll whether work was cancelled.
 */
package com.tortelix.viewer.dockingwindows;

public abstract interface Cancellable
{
  public abstract boolean isCancelled();
}
