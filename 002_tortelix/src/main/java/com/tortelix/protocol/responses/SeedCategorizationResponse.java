/*
 * Reports back on categorizing a crawl seed. It is built either as a status message with
 * completion and list-clearing flags, or from a CrawlSeed's domain and database id with a message.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class SeedCategorizationResponse implements Serializable, Response {

    private String m_domain;
    private int m_databaseId;
    private String m_message;
    private boolean m_allDone;
    private boolean m_clearListOnReturn;

    private static final long serialVersionUID = 6241173124183262293L;

    /**
     * With this constructor the domain stays null and the database id stays 0 unless they are set
     * later.
     */
    public SeedCategorizationResponse(String message, boolean allDone, boolean clearListOnReturn) {
        m_message = message;
        m_allDone = allDone;
        m_clearListOnReturn = clearListOnReturn;
    }

    /**
     * This constructor leaves allDone and clearListOnReturn false. It reads crawlSeed at once, so
     * crawlSeed must not be null.
     */
    public SeedCategorizationResponse(CrawlSeed crawlSeed, String message) {
        m_domain = crawlSeed.getDomain();
        m_databaseId = crawlSeed.getDatabaseId();
        m_message = message;

    }
    
    public String getMessage() {
        return m_message;
    }
    
    public boolean isAllDone() {
        return m_allDone;
    }

    public void clearOnReturn(boolean clearListOnReturn) {
        m_clearListOnReturn = clearListOnReturn;
    }
    
    public boolean clearOnReturn() {
        return m_clearListOnReturn;
    }

    public void setDatabaseId(int databaseId) {
        m_databaseId = databaseId;
    }

    public int getDatabaseId() {
        return m_databaseId;
    }

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(String domain) {
        m_domain = domain;
    }

}
