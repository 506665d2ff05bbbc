package com.tortelix.protocol.responses;

import java.io.Serializable;

/**
 * Sent even when no seed is found, so the requester can clear its queue entry.
 */
public class SeedLookupResponse implements Serializable, Response {

    private CrawlSeed m_crawlSeed;
    private String m_urlUsedForLookup;
    private String m_requester;
    /**
     * Defaults to true and the constructor does not change it; a miss must be marked with
     * wasFound(false).
     */
    private boolean m_found = true;

    private static final long serialVersionUID = 1576209929919215115L;

    /**
     * Response from a lookup request to find the CrawlSeed referred to by url.
     * Sometimes for whatever reason the seed we're looking for isn't found.  In such
     * cases we don't just "not reply", because the requester needs a reply so that it
     * can clean up its queue.
     *
     * If found is set to true, then crawlSeed represents a valid CrawlSeed, otherwise
     * no CrawlSeed was found and crawlSeed will be NULL.
     *
     * @param crawlSeed
     * @param url
     * @param requester
     */
    public SeedLookupResponse(CrawlSeed crawlSeed, String url, String requester) {

        m_crawlSeed = crawlSeed;
        m_urlUsedForLookup = url;
        m_requester = requester;
    }

    public CrawlSeed getCrawlSeed() {
        return m_crawlSeed;
    }

    public String getRequester() {
        return m_requester;
    }

    public void wasFound(boolean found) {
        m_found = found;
    }

    public boolean wasFound() {
        return m_found;
    }

    public String getUrlUsedForLookup() {
        return m_urlUsedForLookup;
    }

}
