/*
 * An immutable, serializable record of a keyword, its weight and its id. Only the keyword has a
 * getter, and toString shows all three, e.g. "foo (weight 5, id 12)".
 */
package com.tortelix.common;

import java.io.Serializable;

/**
 * A bad word or phrase with its weight and its id in the keyword table.
 */
public class WeightedKeyword implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String keyword;
    private final int weight;
    private final int id;

    public WeightedKeyword(String keyword, int weight, int id) {
        this.keyword = keyword;
        this.weight = weight;
        this.id = id;
    }

    /** @return the word or phrase */
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return keyword + " (weight " + weight + ", id " + id + ")";
    }
}
