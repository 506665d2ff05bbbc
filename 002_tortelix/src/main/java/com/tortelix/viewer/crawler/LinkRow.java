/*
 * Plain holder pairing a link string with a base URL string; LinkTableModel shows one per table
 * row.
 */
package com.tortelix.viewer.crawler;

public class LinkRow {
    
    protected String baseUrl;
    
    protected String link;
    
    /**
     * The constructor takes the link first and the base URL second, the reverse of the table's
     * column order.
     */
    public LinkRow(String link, String baseUrl) {
        setLink(link);
        setBaseUrl(baseUrl);
    }
    
    public String getBaseUrl() {
        return baseUrl;
    }
    
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    public String getLink() {
        return link;
    }
    
    public void setLink(String link) {
        this.link = link;
    }

}
