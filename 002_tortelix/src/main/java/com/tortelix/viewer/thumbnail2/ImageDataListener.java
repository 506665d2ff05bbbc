package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;

/**
 * Provides a single grouped event to notify of new images loaded
 */
public interface ImageDataListener {
    /**
     * Each call pairs one result with its raw image bytes.
     */
    void onImageData(ScanResult scanResult, byte[] imgData);
}
