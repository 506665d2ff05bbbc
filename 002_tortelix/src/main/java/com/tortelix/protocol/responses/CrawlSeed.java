package com.tortelix.protocol.responses;

import com.tortelix.common.ConfigException;
import com.tortelix.common.UrlPartsParser;
import com.tortelix.protocol.requests.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Packet a server sends to the client when the client requests
 * seed locations from the server.
 */
public class CrawlSeed implements Serializable, Comparable<CrawlSeed>
{
    /**
     * The version ID.
     */
    static final long serialVersionUID = -629414901166525522L;

    /**
     * Enum for handling site classification.
     */
    public static enum E_SITE_CLASSIFICATION
    {
        /**
         * The values are not contiguous. setCategoryId and setNewCategoryId map category ids 1, 2,
         * 5, 6 and 7 to the constants with the same value.
         */
        E_UNKNOWN(0),
        E_WHITE(1),
        E_BLACK(2),
        E_GAMING(5),
        E_INDECENT(6),
        E_DEVIANT(7),
        E_GREY(99),
        E_INVALID(100);

        public int value()
        {
            return m_value;
        }

        public static E_SITE_CLASSIFICATION lookup(int value)
        {
            // Returns null for an int with no constant, for example 3.
            return m_map.get(new Integer(value));
        }

        private static Map<Integer, E_SITE_CLASSIFICATION> m_map = new TreeMap<Integer, E_SITE_CLASSIFICATION>();

        /**
         * The map is filled here rather than in the constructor. Enum constants are built before
         * the other static fields are initialized, so m_map is still null while they are
         * constructed.
         */
        static
        {
            for (E_SITE_CLASSIFICATION category : values())
                m_map.put(new Integer(category.value()), category);
        }

        E_SITE_CLASSIFICATION(int value)
        {
            m_value = value;
        }

        private int m_value;
    }

    /**
     * The domain of this seed.
     */
    private String m_domain;

    /**
     * The database id of the seed.
     */
    private int m_databaseId;

    /**
     * The database domain id.
     */
    private long m_domainId;
    /**
     * The date the site was added to the seed list.
     */
    private Date m_dateAdded;
    /**
     * The date the site was crawled.
     */
    private Date m_lastCrawled;
    /**
     * The date the site will be crawled next.
     */
    private Date m_nextCrawlDate;
    /**
     * The total keyword score the site has generated.
     */
    private int m_keywordScore;
    /**
     * The total number of certified references on the site.
     */
    private int m_numCertifiedReferences;
    /**
     * The number of current strikes the site has.
     */
    private int m_numStrikes;
    /**
     * The number of days that must transpire before
     * re-crawl.
     */
    private int m_crawlIntervalDays;
    /**
     * The category of the site.
     */
    private int m_categoryId;
    /**
     * The certifier who classified the site.
     */
    private Submitter m_certifier;
    /**
     * The date the site was certified.
     */
    private Date m_certifiedDate;
    /**
     * Whether or not the site is gray.
     */
    private boolean m_grayed;
    /**
     * Set this site seed as invalid.
     */
    private boolean m_invalid;
    /**
     * Set this indicator if the seed should be stored to the database, 
     * false otherwise.
     */
    private boolean m_shouldBeStored;
    /**
     * If true, indicates that the seed's subseeds have already been requested from or uploaded to the database.
     */
    private transient boolean m_queried;
    /**
     * List of locations to crawl under the domain.
     */
    private List<SeedStart> m_locations;
    /**
     * Our internal classification for the site.
     */
    private E_SITE_CLASSIFICATION m_classification;
    /**
     * Our new proposed classification for the site.
     */
    private E_SITE_CLASSIFICATION m_newClassification;
    /**
     * Parser object for parsing urls.
     */
    private transient UrlPartsParser m_partsParser;

    /**
     * Create a seed with a category.
     *
     * @param categoryId
     */
    public CrawlSeed(int categoryId)
    {
        // Besides the id, this sets both classifications when the id is 1, 2, 5, 6 or 7.
        setCategoryId(categoryId);
    }

    /**
     * Create an empty seed.
     */
    public CrawlSeed() { }

    /**
     * Set the title of this seed.
     *
     * @param domain The title of the seed.
     */
    public void setDomain(String domain)
    {
        m_domain = domain;
    }

    /**
     * Set the seed domain using a complete url.
     *
     * @param url The url from which the domain field
     *            is set.
     */
    public void setDomainFromUrl(String url)
    {
        // The parser is created once per instance, so only the first call has any effect, even if
        // that call failed. Later calls return without touching the domain. The field is
        // transient, so after deserialization one more call works again.
        if (null == m_partsParser)
        {
            m_partsParser = new UrlPartsParser(url);
            // A ConfigException is swallowed. Anything assigned before it stays assigned, and the
            // domain is otherwise left as it was.
            try
            {
                m_partsParser.parseParts();
                m_domain = m_partsParser.getDomain();

                // if a location was found in the url, store it too
                if (m_partsParser.getLocation().length() > 0)
                    addLocation(new SeedStart(m_partsParser.getLocation()));
            }
            catch (ConfigException ex) {}
        }
    }

    /**
     * Return the domain title of the seed we are creating links for.
     *
     * @return The domain title of this seed.
     */
    public String getDomain()
    {
        return m_domain;
    }

    /**
     * Set the database id  of the seed.
     *
     * @param databaseId The  database id of the seed.
     */
    public void setDatabaseId(int databaseId)
    {
        m_databaseId = databaseId;
    }

    /**
     * Return the database id of the seed we are creating links for.
     *
     * @return The database id of this seed.
     */
    public int getDatabaseId()
    {
        return m_databaseId;
    }

    /**
     * Set the database id of the domain.
     *
     * @param domainId The database id of the domain.
     */
    public void setDomainId(long domainId)
    {
        m_domainId = domainId;
    }

    /**
     * Return the database domain id.
     *
     * @return The database domain id.
     */
    public long getDomainId()
    {
        return m_domainId;
    }

    /**
     * Set the date this site was added to the seed list.
     *
     * @param dateAdded
     */
    public void setDateAdded(Date dateAdded)
    {
        m_dateAdded = dateAdded;
    }

    /**
     * Return the date this site was added to the seed list.
     *
     * @return Date the seed was added.
     */
    public Date getDateAdded()
    {
        return m_dateAdded;
    }

    /**
     * Set the date this site was last crawled.
     *
     * @param lastCrawled
     */
    public void setLastCrawled(Date lastCrawled)
    {
        m_lastCrawled = lastCrawled;
    }

    /**
     * Return the date this site was last crawled.
     *
     * @return Date the seed was last crawled.
     */
    public Date getLastCrawled()
    {
        return m_lastCrawled;
    }

    /**
     * Set the next date to crawl this site.
     *
     * @param nextCrawlDate
     */
    public void setNextCrawlDate(Date nextCrawlDate)
    {
        m_nextCrawlDate = nextCrawlDate;
    }

    /**
     * Return the next date to crawl this site.
     *
     * @return Date the seed should be crawled next.
     */
    public Date getNextCrawlDate()
    {
        return m_nextCrawlDate;
    }

    /**
     * Set the current number of strikes this site has received.
     *
     * @param numStrikes Number of strikes on the site.
     */
    public void setCurrentNumStrikes(int numStrikes)
    {
        m_numStrikes = numStrikes;
    }

    /**
     * Return the current number of strikes received on the site.
     *
     * @return Number of current strikes on the site.
     */
    public int getCurrentNumStrikes()
    {
        return m_numStrikes;
    }

    /**
     * Set the number of days to wait between crawls.
     *
     * @param crawlIntervalDays Number of days to wait between crawls.
     */
    public void setCrawlIntervalDays(int crawlIntervalDays)
    {
        m_crawlIntervalDays = crawlIntervalDays;
    }

    /**
     * Return the number of days to wait between crawls.
     *
     * @return Number of days to wait between crawls.
     */
    public int getCrawlIntervalDays()
    {
        return m_crawlIntervalDays;
    }

    /**
     * Set the seeds category.  Also sets the seeds classification to the same.
     *
     * @param categoryId The current category id of the seed site.
     */
    public void setCategoryId(int categoryId)
    {
        // Any other id, such as 0 or 99, changes only m_categoryId and leaves both classifications
        // as they were.
        m_categoryId = categoryId;

        // set both classifications, so the seed is not marked as changed
        switch (m_categoryId)
        {
            case 1:
                m_classification = m_newClassification = E_SITE_CLASSIFICATION.E_WHITE;
                break;

            case 2:
                m_classification = m_newClassification = E_SITE_CLASSIFICATION.E_BLACK;
                break;

            case 5:
                m_classification = m_newClassification = E_SITE_CLASSIFICATION.E_GAMING;
                break;

            case 6:
                m_classification = m_newClassification = E_SITE_CLASSIFICATION.E_INDECENT;
                break;

            case 7:
                m_classification = m_newClassification = E_SITE_CLASSIFICATION.E_DEVIANT;
                break;
        }
    }

    /**
     * Set the new category of our seed.
     *
     * @param categoryId The server suggested category of the seed.
     */
    public void setNewCategoryId(int categoryId)
    {
        // This also overwrites m_categoryId, so only m_classification still reflects the earlier
        // category. For example, a seed created with id 1 and then given 2 holds E_WHITE and
        // E_BLACK, and classificationHasChanged returns true.
        m_categoryId = categoryId;

        // only the new classification is set, the current one stays as is
        switch (m_categoryId)
        {
            case 1:
                m_newClassification = E_SITE_CLASSIFICATION.E_WHITE;
                break;

            case 2:
                m_newClassification = E_SITE_CLASSIFICATION.E_BLACK;
                break;

            case 5:
                m_newClassification = E_SITE_CLASSIFICATION.E_GAMING;
                break;

            case 6:
                m_newClassification = E_SITE_CLASSIFICATION.E_INDECENT;
                break;

            case 7:
                m_newClassification = E_SITE_CLASSIFICATION.E_DEVIANT;
                break;
        }
    }

    /**
     * Return the category of the site we are creating links for.
     *
     * @return The category of this seed.
     */
    public int getCategoryId()
    {
        return m_categoryId;
    }

    /**
     * Set the certifier that certified this seed.
     *
     * @param certifier certifier that certified this seed.
     */
    public void setCertifier(Submitter certifier)
    {
        m_certifier = certifier;
    }

    /**
     * Return the certifier that certified the site.
     *
     * @return Certifier object created from the server.
     */
    public Submitter getCertifier()
    {
        return m_certifier;
    }

    /**
     * Whether or not the seed is certfied.
     *
     * @return True if the seed is certified false otherwise.
     */
    public boolean isCertfied()
    {
        boolean certified = false;

        // A certifier whose id is 0 does not count.
        if (m_certifier != null && m_certifier.getId() != 0)
            certified = true;

        return certified;
    }

    /**
     * Set the date on the seed was certified.
     *
     * @param certifiedDate The date the seed was certified.
     */
    public void setCertifiedDate(Date certifiedDate)
    {
        m_certifiedDate = certifiedDate;
    }

    /**
     * Return the date the seed was certified.
     *
     * @return Date the seed was last certified.
     */
    public Date getCertifiedDate()
    {
        return m_certifiedDate;
    }

    /**
     * Return the seeds current keyword score.
     *
     * @return Seeds current keyword score.
     */
    public int getKeywordScore()
    {
        return m_keywordScore;
    }

    /**
     * Set the seeds current keyword score.
     *
     * @param keywordScore The seeds new keyword score.
     */
    public void setKeywordScore(int keywordScore)
    {
        m_keywordScore = keywordScore;
    }

    /**
     * Return the current number of certified references the seed has.
     *
     * @return The current number of certified references the seed has.
     */
    public int getNumCertifiedReferences()
    {
        return m_numCertifiedReferences;
    }

    /**
     * Set the current number of certified references the seed has.
     *
     * @param numCertifiedReferences The current number of certified references the seed has.
     */
    public void setNumCertifiedReferences(int numCertifiedReferences)
    {
        m_numCertifiedReferences = numCertifiedReferences;
    }

    /**
     * Sets this seed to be gray.  Both classifications are set to grey.
     */
    public void serverSetGrey()
    {
        // Both classifications are set together, so classificationHasChanged returns false
        // afterwards.
        m_grayed = true;
        m_newClassification = m_classification = E_SITE_CLASSIFICATION.E_GREY;
    }

    /**
     * Set whether or not the seed is gray.
     *
     * @param grayed Whether or not the seed is gray.
     */
    public void isGray(boolean grayed)
    {
        // Passing false clears only the flag. The classifications stay at E_GREY if they were set
        // to it.
        m_grayed = grayed;
        // a gray seed gets the grey classification
        if (m_grayed)
        {
            m_newClassification = m_classification = E_SITE_CLASSIFICATION.E_GREY;
        }
    }

    /**
     * Return whether or not the seed is gray.
     *
     * @return Whether or not the seed is gray.
     */
    public boolean isGray()
    {
        return m_grayed;
    }

    /**
     * Determine if the seed is valid or not.
     *
     * @return true if the seed is valid.
     */
    public boolean isValid()
    {
        return !m_invalid;
    }

    /**
     * Invalidate this site from further processing.
     */
    public void invalidate()
    {
        m_invalid = true;
    }

    /**
     * Set this site as valid.
     */
    public void setValid()
    {
        m_invalid = false;
    }

    /**
     * Return back the category of the seed, converting
     * our internally mapped client classification into
     * the framework's category.
     *
     * @return The category of the seed.
     */
    public Category getCategory()
    {
        Category category = Category.UNKNOWN;

        // Based on the new classification, not the current one. E_UNKNOWN, E_GREY, E_INVALID and a
        // null classification all give Category.UNKNOWN.
        if (m_newClassification != null)
        {
            switch (m_newClassification)
            {
                case E_WHITE:
                    category = Category.SAFE;
                    break;

                case E_BLACK:
                    category = Category.EXPLICIT;
                    break;

                case E_GAMING:
                    category = Category.GAMING;
                    break;

                case E_INDECENT:
                    category = Category.INDECENT;
                    break;

                case E_DEVIANT:
                    category = Category.DEVIANT;
                    break;
            }
        }

        return category;
    }

    public boolean isNew()
    {
        // A database id of 0 means the seed has not been stored yet.
        return m_databaseId == 0 ? true : false;
    }

    public boolean hasExtendedLocation()
    {
        boolean hasLocation = false;

        if (getLocations().size() > 0)
            hasLocation = true;

        return hasLocation;
    }

    /**
     * Add a location to the list, keeping it sorted.  Assumes the list is sorted initially.
     *
     * @param seedStart The location passed to the add.
     * @return -1 if a location with that path is already in the list, otherwise
     *         an integer of where the insertion was made.
     */
    public int addLocation(SeedStart seedStart)
    {
        // binarySearch needs the list sorted by SeedStart's own ordering. The insertion below
        // keeps it sorted as long as locations are only added through this method. Two starts that
        // compare as 0 count as the same location.
        int index = Collections.binarySearch(getLocations(), seedStart);
        if (index < 0)
        {
            // Decodes binarySearch's result of -(insertion point) - 1. For example, a key that
            // belongs at position 2 comes back as -3, and -(-3) - 1 = 2.
            index = (-index - 1);
            getLocations().add(index, seedStart);
        }
        else
        {
            index = -1;  // don't add, already exists
        }

        return index;
    }

    /**
     * Return the list of locations.
     *
     * @return The list of locations.
     */
    public List<SeedStart> getLocations()
    {
        // The list is created lazily, so callers never see null.
        if (m_locations == null)
            m_locations = new ArrayList<SeedStart>();
        return m_locations;
    }

    /**
     * Return the location specified by index into the list
     * of locations.
     *
     * @param index Index on which to retrieve the location at.
     * @return The location specified by index into the list of locations.
     */
    public SeedStart getLocation(int index)
    {
        SeedStart seedStart = null;

        // Returns null for an index past the end. A negative index still throws from get.
        if (index < getLocations().size())
            seedStart = getLocations().get(index);

        return seedStart;
    }

    /**
     * Get the index of a passed in CrawlSeedStart.
     *
     * @param seedStart CrawlSeedStart for which we want some info.
     * @return The index of the CrawlSeedStart in our group.
     */
    public int getIndexOf(SeedStart seedStart)
    {
        // Same sorting requirement as addLocation. Every negative search result becomes -1.
        int index = Collections.binarySearch(getLocations(), seedStart);
        if (index < 0)
        {
            index = -1;  // not found
        }

        return index;
    }

    /**
     * Comparable interface sort helper.
     *
     * @param other CrawlSeed to compare to.
     * @return 0 if equal
     */
    public int compareTo(CrawlSeed other)
    {
        // A null other sorts before this seed. Both domains must be non-null, or String.compareTo
        // throws NullPointerException.
        if (other == null)
            return 1;
        if (this == other)
            return 0;
        return m_domain.compareTo(other.m_domain);
    }

    /**
     * Sets the seed to be stored.
     *
     * @param shouldBeStored Toggle this flag to indicate whether a seed should be stored.
     */
    public void shouldBeStored(boolean shouldBeStored)
    {
        m_shouldBeStored = shouldBeStored;

        // Applied only to the locations present now. Locations added later keep their own flag.
        for (SeedStart seedStart : getLocations())
            seedStart.shouldBeStored(shouldBeStored);
    }

    /**
     * Indicates whether or not a seed should be stored to the database.
     *
     * @return True if a seed should be stored to the database, false otherwise.
     */
    public boolean shouldBeStored()
    {
        return m_shouldBeStored;
    }

    /**
     * Set the group classification.  Here for completeness.
     *
     * @param classification Set our internal classification for this site.
     */
    public void classify(E_SITE_CLASSIFICATION classification)
    {
        // Changes only the current classification, so classificationHasChanged may become true.
        m_classification = classification;
    }

    /**
     * Return our internal classification.
     *
     * @return Our internal classification for the site.
     */
    public E_SITE_CLASSIFICATION getClassification()
    {
        return m_classification;
    }

    /**
     * Set the new classification.
     *
     * @param classification Set our new classification for the site.
     */
    public void setNewClassification(E_SITE_CLASSIFICATION classification)
    {
        // Sets only the new classification. setNewCategoryId differs in that it also overwrites
        // the category id.
        m_newClassification = classification;
    }

    /**
     * Return our new classification.
     *
     * @return Our new classification for the site.
     */
    public E_SITE_CLASSIFICATION getNewClassification()
    {
        return m_newClassification;
    }

    /**
     * Function for determining whether or not the site has changed classifications.
     *
     * @return True if our new classification is different from the old classification, false otherwise.
     */
    public boolean classificationHasChanged()
    {
        // A null on either side counts as no change.
        if (m_classification == null)
            return false;
        if (m_newClassification == null)
            return false;

        // Compares the numeric values of the two constants.
        return m_classification.value() != m_newClassification.value();
    }

    /**
     * Copy the seed.  The list of locations is copied,
     * its entries are shared.
     *
     * @return New copy of the current seed.
     */
    public CrawlSeed makeDeepCopy()
    {
        // Not copied, so the copy keeps its defaults: the queried flag and the url parser. The dates
        // and the certifier are the same objects as in this seed.
        CrawlSeed seed = new CrawlSeed();

        seed.m_domain = m_domain;
        seed.m_databaseId = m_databaseId;
        seed.m_domainId = m_domainId;
        seed.m_keywordScore = m_keywordScore;
        seed.m_numCertifiedReferences = m_numCertifiedReferences;
        seed.m_dateAdded = m_dateAdded;
        seed.m_lastCrawled = m_lastCrawled;
        seed.m_nextCrawlDate = m_nextCrawlDate;
        seed.m_numStrikes = m_numStrikes;
        seed.m_crawlIntervalDays = m_crawlIntervalDays;
        seed.m_categoryId = m_categoryId;
        seed.m_certifier = m_certifier;
        seed.m_certifiedDate = m_certifiedDate;
        seed.m_grayed = m_grayed;
        seed.m_invalid = m_invalid;
        seed.m_shouldBeStored = m_shouldBeStored;
        seed.m_newClassification = m_newClassification;
        seed.m_classification = m_classification;

        // Adding to or removing from one seed's list leaves the other list alone. A change made to
        // a SeedStart itself shows in both seeds.
        if (m_locations != null)
            seed.m_locations = new ArrayList<SeedStart>(m_locations);

        return seed;
    }

    /**
     * Remove all seed locations.
     */
    public void deleteStarts()
    {
        getLocations().clear();
    }

    /**
     * @return true if this seed's subseeds have been loaded or stored to the database, false otherwise.
     */
    public boolean hasBeenQueried()
    {
        // m_queried is transient, so a deserialized seed reports false until it is set again.
        return m_queried;
    }

    /**
     * Indicate whether or not a seed is queried.
     *
     * @param queried If true, indicates the seed's subseeds have already been loaded/stored to the DB.
     */
    public void hasBeenQueried(boolean queried)
    {
        m_queried = queried;
    }

    /**
     * Get the string representation for the object.
     *
     * @return String representation of the object.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Domain: ").append(m_domain);
        buffer.append(", dbid: ").append(m_databaseId);
        buffer.append(", Crawl Interval: ").append(m_crawlIntervalDays);
        buffer.append(", certifier: ").append(m_certifier);
        buffer.append(", isGray: ").append(m_grayed);
        buffer.append(", NewClassification: ").append(m_newClassification);
        buffer.append(", OldClassification: ").append(m_classification);
        return buffer.toString();
    }
}
