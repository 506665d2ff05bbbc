package com.tortelix.protocol.responses;

import java.io.Serializable;

/**
 * A seed queued for crawling. Seeds are ordered by location alone, so two distinct seeds with the
 * same location compare as 0.
 */
public class SeedStart implements Serializable, Comparable<SeedStart> {

    private int m_databaseId;
    private int m_seedId; // Id on client to identify seed in case m_databaseId is 0.
    private String m_location;
    private boolean m_shouldBeStored;

    private static final long serialVersionUID = 6525986033390843426L;

    /**
     * A SeedStart object represents a class to deal with seeds that are to be
     * crawled.  When an object of this class ends up on the crawler's queue,
     * we know the url passed into constructor should be crawled.  A
     * databaseId greater than 0 marks the seed as one that should be stored.
     *
     * @param location
     * @param databaseId
     * @param seedId
     */
    public SeedStart(String location, int databaseId, int seedId) {

        m_location = location;
        m_databaseId = databaseId;

        // Only positive database ids are stored. A negative id is neither stored nor new.
        if (m_databaseId > 0) {
            m_shouldBeStored = true;
        }
        
        m_seedId = seedId;
    }

    /**
     * Database id and seed id stay 0, so isNew is true and shouldBeStored false.
     */
    public SeedStart(String location) {
        m_location = location;
    }

    public String getLocation() {
        return m_location;
    }

    public int getDatabaseId() {
        return m_databaseId;
    }

    /**
     * True for 0, the id of a seed not yet in the database.
     */
    public boolean isNew() {
        return m_databaseId == 0;
    }


    public int compareTo(SeedStart other) {

        if (other == null) {
            // Other object is smaller because 'this' is not null.
            return 1;
        }

        if (this == other) {
            return 0;
        }

        // Expects both locations to be non-null.
        return m_location.compareTo(other.m_location);
    }

    /**
     * After we've posted the seed to the database server, then this is what lets us
     * know the seed will be there.
     *
     * @param shouldBeStored
     */
    public void shouldBeStored(boolean shouldBeStored) {
        m_shouldBeStored = shouldBeStored;
    }

    public boolean shouldBeStored() {
        return m_shouldBeStored;
    }

    /**
     * Id used on the client to identify the seed.
     * @return
     */
    public int getSeedId() {
        return m_seedId;
    }
}
