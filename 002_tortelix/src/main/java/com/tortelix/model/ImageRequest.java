/*
 * A mutable serializable bean, filled through its setters before it is sent. The request id links
 * the later StreamFileResponse back to this request.
 */
package com.tortelix.model;

import java.io.Serializable;

/**
 * Asks the agent for the bytes of a located image (file name in a directory), to be shown at the
 * given size. The answer is a StreamFileResponse with the same request id.
 */
public class ImageRequest implements Serializable {

    private static final long serialVersionUID = 3370786214530866932L;

    /**
     * Chosen by the sender; a response carrying the same id is the answer to this request.
     */
    private int requestId;
    private String filename;
    /**
     * The directory that holds filename; the two together locate the file.
     */
    private String directory;
    private int width;
    private int height;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * @return the width the image is shown at, for scaling
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the height the image is shown at, for scaling
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
