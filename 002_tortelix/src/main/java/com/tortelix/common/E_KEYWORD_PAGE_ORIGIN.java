/*
 * Gives the places a keyword can occur fixed integer ids from 1 to 6, and lookup turns a stored id
 * back into its constant by scanning values().
 */
package com.tortelix.common;

/**
 * Where on a crawled page a keyword was found; each place has its own score multiplier in a
 * KeywordConfiguration. The ids are the multiplier_type values of the keyword_multipliers table.
 */
public enum E_KEYWORD_PAGE_ORIGIN {
    /** the page's address */
    E_URL(1),
    /** the page title */
    E_TITLE(2),
    /** the meta keywords and description */
    E_META(3),
    /** the text of the page */
    E_BODY(4),
    /** the text of a link */
    E_LINK(5),
    /** the alternative text or file name of an image */
    E_IMAGE(6);

    private final int id;

    private E_KEYWORD_PAGE_ORIGIN(int id) {
        this.id = id;
    }

    /**
     * @return the origin with that id, or null for an id that names none
     */
    public static E_KEYWORD_PAGE_ORIGIN lookup(int id) {
        // With six constants a linear scan costs no more than a map would. An id such as 0 or 7
        // falls through to null, which callers must check for.
        for (E_KEYWORD_PAGE_ORIGIN origin : values()) {
            if (origin.id == id) {
                return origin;
            }
        }
        return null;
    }
}
