package com.tortelix.viewer.status;

import com.tortelix.scan.ScanResult;

/**
 * Callback for receiving a scan result.
 *
 */

public interface SeedListener {
    /**
     * Receives one scan result each time a seed is reported.
     */
    public void onResultSelected(ScanResult result);
}
