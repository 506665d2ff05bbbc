package com.tortelix.viewer.thumbnail2;

/**
 * The possible actions performed on the thumbnail listener
 */
public interface ThumbnailActionListener {

    /**
     * The toolbar calls these only after its offline and category checks pass.
     */
    void deleteSelected();
    void deleteAll();
}
