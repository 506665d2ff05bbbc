package com.tortelix.crawl;

import java.io.File;
import java.net.URL;

/**
 * Where the crawler hands each image it collects: the program registers one with
 * Crawler.setImageListener to put the downloaded copies on the scan's classification path, so
 * the results show in the thumbnail tabs like those of a scanned folder.
 */
public interface CrawlImageListener {

    /**
     * Called on the crawler's thread for every image of an allowed MIME type, once per image
     * address and crawl.
     *
     * @param file the downloaded copy
     * @param imageUrl the address the image came from
     * @param pageUrl the page that showed or linked it
     * @param mimeType its content type, without parameters
     */
    void imageFound(File file, URL imageUrl, URL pageUrl, String mimeType);

    /**
     * Called on the crawler's thread when a crawl begins, before any of its images.
     */
    void crawlStarted();
}
