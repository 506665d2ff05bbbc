/*
 * Bundles a page URL and the links found on it into an immutable event under the topic in
 * EVENT_NAME.
 */
package com.tortelix.crawler.events;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tortelix.events.AppEvent;

import web.page.links.LocatedLink;

/**
 * The links the crawler found on one page, posted once per page it reads. The Links pane
 * (CrawlerPanel2) makes seeds of the HTTP ones.
 */
public class LinkLocatedEvent extends AppEvent {

    public static final String EVENT_NAME = "CrawlerLocatedLinksEvent";

    private final URL page;

    private final List<LocatedLink> links;

    /**
     * @param page the page the links stand on
     * @param links the links, in the order of the page; copied
     */
    public LinkLocatedEvent(URL page, List<LocatedLink> links) {
        super(EVENT_NAME);
        this.page = page;
        // The list is copied first, so later changes to the caller's list do not reach listeners,
        // and the wrapper stops getLinks() callers from changing it; a null list throws here.
        this.links = Collections.unmodifiableList(new ArrayList<LocatedLink>(links));
    }

    public URL getPage() {
        return page;
    }

    public List<LocatedLink> getLinks() {
        return links;
    }
}
