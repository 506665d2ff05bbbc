/*
 * Serializable, ordered list of queued commands tied to the scan result that owns them. Commands
 * are appended at the end, iterated in insertion order, and the head can be swapped.
 */
package com.tortelix.viewer.offline;

import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.SubmissionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SubmissionQueue implements Serializable {

    private ScanResult owner;
    private ArrayList<QueuedCommand> items = new ArrayList<QueuedCommand>();
    static final long serialVersionUID = 4470894169422792027L;

    public SubmissionQueue(ScanResult owner) {
        this.owner = owner;
    }

    /**
     * Throws on an empty queue. The head's request is cast to SubmissionRecord, so any other type
     * fails here; otherwise that record is returned after the new item takes the head's place.
     */
    public SubmissionRecord replaceFirst(QueuedCommand newFirstItem) {
        SubmissionRecord firstFile = (SubmissionRecord) items.get(0).getRequest();
        items.set(0, newFirstItem);
        return firstFile;
    }

    public void addItem(QueuedCommand command) {
        items.add(command);
    }

    public ScanResult getOwner() {
        return owner;
    }

    public Iterator<QueuedCommand> itemIterator() {
        return items.iterator();
    }

}
