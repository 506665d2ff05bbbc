/*
 * Carries one answer to an ImageRequest. All fields are set once in the constructor and only read
 * afterwards.
 */
package com.tortelix.model;

import java.nio.ByteBuffer;

/**
 * The agent's answer to an ImageRequest: the file's bytes, with the request id and file name of
 * the request.
 */
public class StreamFileResponse {

    private final int requestId;
    private final String filename;
    private final ByteBuffer data;

    public StreamFileResponse(int requestId, String filename, ByteBuffer data) {
        this.requestId = requestId;
        this.filename = filename;
        this.data = data;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * @return the bytes, in a heap buffer (array() gives them)
     */
    public ByteBuffer getData() {
        // The same buffer is handed to every caller, so a reader that moves its position changes
        // it for later readers.
        return data;
    }
}
