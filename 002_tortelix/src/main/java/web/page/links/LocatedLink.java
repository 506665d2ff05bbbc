/*
 * Carries one link record from the crawler to its listeners: an address, a LinkType and an
 * external flag, all fixed at construction and only read afterwards.
 */
package web.page.links;

import java.net.URL;

/**
 * A link found on a crawled page: where it points, what kind of link it is and whether the page
 * loads it itself (an embedded image) rather than linking to it. The crawler posts the links of
 * each page it reads (LinkLocatedEvent); the Links pane turns the HTTP links into seeds.
 */
public class LocatedLink {

    /**
     * The kind of a link. HTTP is a link to a page over http or https (a, area, frame, iframe,
     * meta refresh); IMAGE is an image a page shows (img, input type=image, or an anchor that
     * points at an image file); MAILTO and FTP are those schemes; OTHER is any other scheme the JDK
     * knows (file:, jar:); text that is no URL at all (javascript:) makes no link.
     */
    public enum LinkType {
        HTTP, IMAGE, MAILTO, FTP, OTHER
    }

    private final URL url;

    private final LinkType type;

    /**
     * True means the page itself loads the resource, as opposed to a link that would be followed.
     */
    private final boolean external;

    /**
     * @param url the absolute address, without its #fragment
     * @param type the kind of link
     * @param external true for a resource the page loads (img, input type=image), not a link to follow
     */
    public LocatedLink(URL url, LinkType type, boolean external) {
        this.url = url;
        this.type = type;
        this.external = external;
    }

    public URL getUrl() {
        return url;
    }

    public LinkType getType() {
        return type;
    }

    public boolean isExternal() {
        return external;
    }

    public String toString() {
        return type + (external ? " external " : " ") + url;
    }
}
