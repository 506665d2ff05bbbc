/*
 * Callback fired by CounterModel.notifyListeners; ScanTracker fires it when a scan reaches
 * completion.
 */
package com.tortelix.viewer.status;

public interface StatusListener {
	public void onChanged();
}
