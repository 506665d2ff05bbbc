/*
 * Marks a scan result that stands for a computer. It adds nothing to ScanResult beyond its type
 * and passes the task id on.
 */
package com.tortelix.model;

import com.tortelix.scan.ScanResult;

/**
 * A scan result that stands for a computer rather than an image file. It has no thumbnail of
 * its own; the thumbnail view shows a fixed icon for it.
 */
public class ComputerInfo extends ScanResult {

    private static final long serialVersionUID = -1874519760325307468L;

    /**
     * @param taskId the scan task the result belongs to
     */
    public ComputerInfo(int taskId) {
        super(taskId);
    }
}
