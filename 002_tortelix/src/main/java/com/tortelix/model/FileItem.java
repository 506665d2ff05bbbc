/*
 * Adds a fixed recovery condition code to a ScanResult for a file found by the undelete scan.
 */
package com.tortelix.model;

import com.tortelix.scan.ScanResult;

/**
 * A scan result for a deleted file found by the undelete scan. The condition tells how likely
 * the file can be recovered, with the codes of the undelete library: 0 unknown, 1 good, 2 fair,
 * 3 poor, 4 lost.
 */
public class FileItem extends ScanResult {

    private static final long serialVersionUID = 6000135417993040573L;

    /**
     * Set once at construction; the class does not check it against the listed codes.
     */
    private final int condition;

    /**
     * @param taskId    the scan task the result belongs to
     * @param condition recovery condition code
     */
    public FileItem(int taskId, int condition) {
        super(taskId);
        this.condition = condition;
    }

    public int getCondition() {
        return condition;
    }
}
