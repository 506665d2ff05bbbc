/*
 * Holds the settings of one crawl in plain mutable fields that are filled by setters and read by
 * Crawler on its crawl thread; only the seed address is fixed at construction. Unset values keep
 * the defaults: depth 1 (the seed only), a 5-second timeout, no crawl-trap limit, all flags off
 * and no login fields. Login fields keep the order they were added in, and the crawler groups them
 * by form page in the order the pages first appear.
 */
package com.tortelix.crawl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one crawl is to do, as the Crawler pane sets it: the seed address, how many link levels
 * to follow, which hosts count as the site, whether images from other hosts are taken, whether
 * robots.txt is honoured, the User-Agent, the crawl-trap limit, the timeout and the fields of a
 * login form to fill in before the crawl.
 */
public class CrawlConfig {

    /**
     * One field of a login form: the page that holds the form (empty for the seed page), the
     * field's name and the value to send.
     */
    public static class LoginField {
        private final String formPage;
        private final String name;
        private final String value;

        public LoginField(String formPage, String name, String value) {
            // A null or padded form page is normalised, so " login.php " and "login.php" end up in
            // one group, and null means the seed page.
            this.formPage = formPage == null ? "" : formPage.trim();
            this.name = name;
            this.value = value;
        }

        public String getFormPage() {
            return formPage;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private final URL url;

    /**
     * The default of 1 reads the seed page and takes its images, but follows no links.
     */
    private int depth = 1;

    private boolean externalImages;

    private boolean allowWholeHost;

    private boolean allowWholeDomain;

    private boolean ignoreRobots;

    /**
     * Null until set; Crawler passes it as given to its fetcher and to RobotsRules.parse.
     */
    private String userAgent;

    /**
     * The default 0 leaves the number of pages per host unlimited.
     */
    private int crawlTrap;

    /**
     * Crawler treats 0 or less as 5 seconds as well, so the default and a cleared value behave
     * alike.
     */
    private int timeout = 5;

    private final List<LoginField> loginFields = new ArrayList<LoginField>();

    public CrawlConfig(URL url) {
        this.url = url;
    }

    /** The seed address. */
    public URL getUrl() {
        return url;
    }

    /**
     * The seed page is level 1, the pages it links to level 2, and so on; pages beyond this level
     * are not read. Values below 1 read the seed page only.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    /** Take images that other hosts serve for the site's pages. */
    public void setExternalImages(boolean externalImages) {
        this.externalImages = externalImages;
    }

    public boolean isExternalImages() {
        return externalImages;
    }

    /**
     * Follow links anywhere on the seed's host; otherwise only pages under the seed's folder are
     * read.
     */
    public void setAllowWholeHost(boolean allowWholeHost) {
        this.allowWholeHost = allowWholeHost;
    }

    public boolean isAllowWholeHost() {
        return allowWholeHost;
    }

    /**
     * Follow links to every host of the seed's domain (the seed host without a leading "www.",
     * and its subdomains).
     */
    public void setAllowWholeDomain(boolean allowWholeDomain) {
        // This also lifts the folder limit: Crawler's scope check passes any path when either this
        // or the whole-host setting is on.
        this.allowWholeDomain = allowWholeDomain;
    }

    public boolean isAllowWholeDomain() {
        return allowWholeDomain;
    }

    /** Read what robots.txt forbids as well. */
    public void setIgnoreRobots(boolean ignoreRobots) {
        this.ignoreRobots = ignoreRobots;
    }

    public boolean isIgnoreRobots() {
        return ignoreRobots;
    }

    /** The User-Agent sent with every request; robots.txt groups are matched against it. */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The most pages read from one host, so that an endless space of generated addresses
     * (calendars, session ids) cannot hold the crawl; 0 or less is no limit.
     */
    public void setCrawlTrap(int crawlTrap) {
        this.crawlTrap = crawlTrap;
    }

    public int getCrawlTrap() {
        return crawlTrap;
    }

    /** Seconds to wait for a connection and for each read; 0 or less means the default 5. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Adds a field of the login form on formPage (an address, absolute or relative to the seed;
     * empty for the seed page itself). The crawler fills in and sends each form page's fields
     * before it reads the seed.
     */
    public void addLoginField(String formPage, String name, String value) {
        // Fields that share a form page are sent in one request, and among fields of the same name
        // the one added last wins.
        loginFields.add(new LoginField(formPage, name, value));
    }

    public List<LoginField> getLoginFields() {
        // This is a read-only view: callers cannot add through it, yet fields added later through
        // addLoginField still show in it.
        return Collections.unmodifiableList(loginFields);
    }
}
