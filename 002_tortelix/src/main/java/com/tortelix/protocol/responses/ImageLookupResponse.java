/*
 * Carries the result of an image lookup: the image id found, a map of integer pairs for
 * categories, a domain string, and a no-keyword-crawler flag. isMatched looks only at the id, so a
 * response whose id was never set reports unmatched.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;
import java.util.Map;

/**
 *  Image Lookup Response
 */
public class ImageLookupResponse implements Serializable, Response {
    static final long serialVersionUID = 6773610213262882386L;
    /**
     * -1 is the unmatched sentinel that isMatched tests for. Any other value, including 0, counts
     * as matched.
     */
    private long m_imageId = -1;
    private Map<Integer, Integer> m_categories;
    private boolean m_noKeywordCrawler;
    private String m_domain;

    public void setImageId(long imageId) {
        m_imageId = imageId;
    }

    public long getImageId() {
        return m_imageId;
    }

    public void setCategories(Map<Integer, Integer> categories) {
        m_categories = categories;
    }

    public Map<Integer, Integer> getCategories() {
        return m_categories;
    }

    public boolean isMatched() {
        return m_imageId != -1;
    }

    public boolean wasNoKeywordCrawler() {
        return m_noKeywordCrawler;
    }

    /**
     * This flag can only be turned on. No method clears it once set.
     */
    public void setNoKeywordCrawler() {
        m_noKeywordCrawler = true;
    }

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(String domain) {
        m_domain = domain;
    }
}
