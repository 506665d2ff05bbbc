/*
 * Presents crawl seeds as a two-level tree table: a fixed string root, one row per seed beneath
 * it, and each seed's start locations as leaf rows. Seeds sit in a list ordered by the shared
 * SeedComparator. A second list holds deep copies taken when a seed is inserted, refreshed or
 * marked queried, and these serve as the baseline for spotting user edits and for the life-cycle
 * column. Methods that add, replace or remove seeds update both lists and raise tree-model events
 * through modelSupport so attached views redraw. Sorting reconfigures the comparator and re-sorts
 * both lists, and the binary searches that find a seed's position rely on the list staying in that
 * order.
 */
package com.tortelix.viewer.crawler;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.SeedStart;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.viewer.dockingwindows.Controller;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.tree.TreePath;

import org.apache.commons.resources.Messages;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree table model for crawl seeds and their start locations.
 */

public class CrawlSeedTableModel extends AbstractTreeTableModel {

    /**
     * Children of a seed are its start locations, found by position, and an index at or past the
     * location count returns null. Any string parent is treated as the root, whose children are
     * the seeds in their current sorted order, read without a range check.
     */
    public Object getChild(Object parent, int index) {
        Object result = null;

        if (parent instanceof CrawlSeed) {
            CrawlSeed node = (CrawlSeed) parent;

            if (node.getLocations().size() > index ) {
                result = node.getLocations().get(index);
            }
        } else if (parent instanceof String) {
            result = seeds.get(index);
        }

        return result;
    }

    /**
     * Mirrors getChild: a seed counts its locations, any string counts all seeds as the root's
     * children, and any other node, such as a SeedStart, has none.
     */
    public int getChildCount(Object parent) {
        int count = 0;

        if (parent instanceof CrawlSeed) {
            CrawlSeed node = (CrawlSeed) parent;

            count = node.getLocations().size();
        } else if (parent instanceof String) {
            count = seeds.size();
        }

        return count;
    }

    /**
     * The names array has one entry per Column value, 13 in all, so column indices here line up
     * with Column.fromIndex.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * The life-cycle column's entry is null, so that header has no label; an index outside 0 to 12
     * throws from the array access.
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Only changes to a seed that is held in seeds are applied and announced. A
     * change event is still fired for a column the switch ignores.
     */
    public void setValueAt(Object aValue, Object node, int columnIndex) {
        if (node instanceof CrawlSeed) {
            CrawlSeed seed = (CrawlSeed) node;

            if (seed != null) {
                // The seed's position in seeds is needed for the change event; a seed not held in
                // the list gets -1 and is left untouched.
                int index = seeds.indexOf(seed);

                if (index >= 0) {
                    final Column column = Column.fromIndex(columnIndex);

                    switch (column) {
                        case CATEGORY:
                            if (aValue instanceof String) {
                                String value = (String) aValue;

                                // Grey only raises the gray flag and keeps the previous category
                                // id, while each other rating except invalid stores its category
                                // id, clears the flag and calls setValid.
                                if (value.equals(greyText)) {
                                    seed.isGray(true);
                                    seed.setValid();
                                } else if (value.equals(whiteText)) {
                                    seed.setNewCategoryId(Category.SAFE.getId());
                                    seed.isGray(false);
                                    seed.setValid();
                                } else if (value.equals(blackText)) {
                                    seed.setNewCategoryId(Category.EXPLICIT.getId());
                                    seed.isGray(false);
                                    seed.setValid();
                                } else if (value.equals(gameText)) {
                                    seed.setNewCategoryId(Category.GAMING.getId());
                                    seed.isGray(false);
                                    seed.setValid();
                                } else if (value.equals(indecentText)) {
                                    seed.setNewCategoryId(Category.INDECENT.getId());
                                    seed.isGray(false);
                                    seed.setValid();
                                } else if (value.equals(deviantText)) {
                                    seed.setNewCategoryId(Category.DEVIANT.getId());
                                    seed.isGray(false);
                                    seed.setValid();
                                } else if (value.equals(invalidText)) {
                                    seed.setNewClassification(CrawlSeed.E_SITE_CLASSIFICATION.E_INVALID);
                                    seed.invalidate();
                                    seed.isGray(false);
                                }
                            }
                            break;
                        case CRAWL_INTERVAL:
                            // The interval arrives as text and must parse as a decimal int, or
                            // Integer.parseInt throws NumberFormatException before any event is
                            // raised. For example, "7" stores 7 days.
                            if (aValue instanceof String) {
                                seed.setCrawlIntervalDays(Integer.parseInt((String) aValue));
                            }
                            break;
                        case NEXT_CRAWL_DATE:
                            // Any value that is not a Date is ignored.
                            if (aValue instanceof Date) {
                                seed.setNextCrawlDate((Date) aValue);
                            }
                            break;
                    }

                    // Seeds are direct children of the root, so the path holds only the root and
                    // the index is the seed's place in seeds. The list is not re-sorted here, so
                    // editing the sorted column leaves the seed where it was.
                    TreePath path = new TreePath(getRootName());
                    modelSupport.fireChildChanged(path, index, seed);
                }
            }
        } 
    }

    // Returns null when no copy has the given domain.
    public CrawlSeed findCopyByDomain(String domain) {
        CrawlSeed result = null;

        // Reads the field directly, so the copy list must already exist; findCopy creates it
        // through getSeedCopies first. Only the first copy with the domain is returned.
        for (CrawlSeed seed : seedCopies) {
            if (seed.getDomain().equals(domain)) {
                result = seed;
                break;
            }
        }

        return result;
    }

    /**
     * Linear scan that returns the first seed carrying the id, or null when none does.
     */
    public CrawlSeed findSeedByDatabaseId(int id) {
        CrawlSeed result = null;

        for (CrawlSeed seed : seeds) {
            if (id == seed.getDatabaseId()) {
                result = seed;
                break;
            }
        }

        return result;
    }

    /**
     * Domains are compared with equals, so matching is exact and case-sensitive; the first match
     * in sorted order wins, and null means no seed has that domain.
     */
    public CrawlSeed findSeedByDomain(String domain) {
        CrawlSeed result = null;

        for (CrawlSeed seed : seeds) {
            if (seed.getDomain().equals(domain)) {
                result = seed;
                break;
            }
        }

        return result;
    }

    /**
     * Seeds still reporting new are split by whether they have been queried, then by whether both
     * a certifier and a certified date are set. Other seeds are Deleting when invalid or carrying
     * the invalid classification, and otherwise Modified, Certified or Unchanged. Example: a seed
     * that is not new, is valid, matches its copy and has a certifier with id 1 but no username is
     * Certified.
     */
    private String lifeCycleState(CrawlSeed seed) {
        String result = "";

        if (seed.isNew()) {
            if (!seed.hasBeenQueried()) {
                result = "Unqueried";
            } else if ((seed.getCertifier() != null)&& (seed.getCertifiedDate() != null)) {
                result = "Deleted";
            } else {
                result = "New";
            }
        } else {
            if (seed.isValid() && (seed.getNewClassification() !=  CrawlSeed.E_SITE_CLASSIFICATION.E_INVALID)) {
                // Modified is checked before certification, so an edited certified seed shows
                // Modified until its copy is refreshed.
                if (isModified(seed)) {
                    result = "Modified";
                } else if ((seed.getCertifier() != null) && ((seed.getCertifier().getUsername() != null && !seed.getCertifier().getUsername().isEmpty()) ||(seed.getCertifier().getId() == 1))) {
                    result = "Certified";
                } else {
                    result = "Unchanged";
                }
            } else {
                // Reached by a seed that is not new and either is not valid or carries the invalid
                // classification, as choosing the invalid rating sets.
                result = "Deleting";
            }
        }

        return result;
    }

    /**
     * Each node kind answers differently. Seeds answer per column, with null for missing dates.
     * Start locations fill only the URL and life-cycle columns and give an empty string elsewhere.
     * The root string fills only column 0, and any other node gives null.
     */
    public Object getValueAt(Object node, int columnIndex) {
        Object result = null;

        if (node instanceof CrawlSeed) {
            CrawlSeed seed = (CrawlSeed) node;
            Column column = Column.fromIndex(columnIndex);

            switch (column) {
                case URL:
                    result = seed.getDomain();
                    break;
                case DB_ID:
                    result = new Integer(seed.getDatabaseId());
                    break;
                case CATEGORY:
                    // Gray and invalid are checked before the category id, so a gray seed shows
                    // the grey text whatever its id, and an unknown id also maps to grey.
                    if (seed.isGray()) {
                        result = greyText;
                    } else if (!seed.isValid()) {
                        result = invalidText;
                    } else if (seed.getCategoryId() == Category.UNKNOWN.getId()) {
                        result = greyText;
                    } else if (seed.getCategoryId() == Category.SAFE.getId()) {
                        result = whiteText;
                    } else if (seed.getCategoryId() == Category.EXPLICIT.getId()) {
                        result = blackText;
                    } else if (seed.getCategoryId() == Category.INDECENT.getId()) {
                        result = indecentText;
                    } else if (seed.getCategoryId() == Category.DEVIANT.getId()) {
                        result = deviantText;
                    } else if (seed.getCategoryId() == Category.GAMING.getId()) {
                        result = gameText;
                    } else {
                        // Unmatched category ids show the database id
                        result = new Integer(seed.getDatabaseId());
                    }
                    break;
                case DATE_ADDED:
                    // Dates are shown as MM/dd/yyyy text, and a missing date leaves the cell null.
                    if (seed.getDateAdded() != null) {
                        result = dateFormat.format(seed.getDateAdded());
                    }
                    break;
                case LAST_CRAWLED:
                    if (seed.getLastCrawled() != null) {
                        result = dateFormat.format(seed.getLastCrawled());
                    }
                    break;
                case CRAWL_INTERVAL:
                    result = new Integer(seed.getCrawlIntervalDays()); 
                    break;
                case NEXT_CRAWL_DATE:
                    if (seed.getNextCrawlDate() != null) {
                        result = dateFormat.format(seed.getNextCrawlDate());
                    }
                    break;
                case KEY_WORD_SCORE:
                    result = seed.getKeywordScore();
                    break;
                case NUM_REFERENCES:
                    result = seed.getNumCertifiedReferences();
                    break;
                case NUM_STRIKES:
                    result = seed.getCurrentNumStrikes();
                    break;
                case CERTIFIER:
                    result = "";
                    Submitter certifier = seed.getCertifier();

                    if (certifier != null) {
                        // Certifier id 1 is shown under the localized crawler name instead of a
                        // username.
                        if (certifier.getId() == 1) {
                            result = messages.getMessage("CrawlerPanel.crawlerName");
                        } else {
                            result = certifier.getDisplayableUsername();
                        }
                    }

                    break;
                case CERTIFIED_DATE:
                    if (seed.getCertifiedDate() != null) {
                        result = dateFormat.format(seed.getCertifiedDate());
                    }
                    break;
                case LIFE_CYCLE_STATE:
                    result = lifeCycleState(seed);
                    break;
            }
        } else if (node instanceof SeedStart) {
            SeedStart seedStart = (SeedStart) node;

            if (columnIndex == Column.URL.getIndex()) {
                result = seedStart.getLocation();
            } else if (columnIndex == Column.LIFE_CYCLE_STATE.getIndex()) {
                // A location's life-cycle state is that of its owning seed, found by the seed id
                // the location carries.
                result = lifeCycleState(findSeedByDatabaseId(seedStart.getSeedId()));
            } else {
                result = "";
            }
        } else if (node instanceof String) {
            // The root row shows its name in the first column only.
            if (columnIndex == 0) {
                result = node;
            }
        } 

        return result;
    }

    /**
     * For a seed under the root, the index comes from a binary search with the current comparator,
     * which needs seeds to still be in that order. Any negative result collapses to -1, the tree
     * model's not-found value. Locations use the seed's own index lookup.
     */
    public int getIndexOfChild(Object parent, Object child) {
        int result = -1;

        if (parent instanceof CrawlSeed) {
            if (child instanceof SeedStart) {
                result = ((CrawlSeed) parent).getIndexOf((SeedStart) child);
            } 
        } else if (parent instanceof String) {
            if (child instanceof CrawlSeed) {
                CrawlSeed seed = (CrawlSeed) child;
                result = Collections.binarySearch(seeds, seed, comparator);

                if (result < 0) {
                    result = -1;
                }
            }
        }

        return result;
    }

    /**
     * The root is this constant string, and every String node is treated as the root throughout
     * the model.
     */
    public String getRootName() {
        String result = "External Domains";

        return result;
    }

    /**
     * A seed with no locations is a leaf, a location always is, and the root never is, even with
     * no seeds.
     */
    public boolean isLeaf(Object node) {
        boolean result = false;

        if (node instanceof CrawlSeed) {
            if (((CrawlSeed) node).getLocations().size() == 0) {
                result = true;
            }
        } else if (node instanceof SeedStart) {
            result = true;
        }

        return result;
    }

    /**
     * Finds the sorted position with the same comparator the list is ordered by, and inserts the
     * seed and a deep copy at that index so the two lists stay parallel. Example: with seeds
     * sorted by domain as a.com, c.com, inserting b.com makes binarySearch return -2, so the
     * insertion point is 1 and b.com lands between them.
     */
    private void insertSeed(CrawlSeed seed, boolean fireEvent) {
        int index = 0;

        try {
            // The stack trace is printed before rethrowing any comparator failure.
            index = Collections.binarySearch(seeds, seed, comparator);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }

        if (index < 0) {
            // Note that Collections.binarySearch returns (-(insertion point)-1)
            // when it doesn't find the item.

            int insertionPoint = -index - 1;
            seeds.add(insertionPoint, seed);
            // The copy is a snapshot taken now, so isModified compares later edits against the
            // seed as it was added.
            getSeedCopies().add(insertionPoint, seed.makeDeepCopy());

            // With fireEvent false nothing is announced; fireAllSeedsAdded can announce the whole
            // list afterwards.
            if (fireEvent) {
                TreePath path = new TreePath(getRootName());
                modelSupport.fireChildAdded(path, insertionPoint, seed);
            }
        } else {
            // A seed that compares equal to one already listed is not added again. Instead, an
            // event is raised for each of its locations under a path ending in the passed seed,
            // whatever fireEvent says.
            List locations = seed.getLocations();

            for (int i = 0; i < locations.size(); i++) {
                TreePath path = new TreePath(new Object[] { getRootName(), seed });
                modelSupport.fireChildAdded(path, i, locations.get(i));
            }
        }

    }

    /**
     * Raises one child-added event per seed, in current list order under the root, for seeds that
     * were added with events suppressed; the list itself is not changed.
     */
    public void fireAllSeedsAdded() {
        for (int i = 0; i < seeds.size(); i++) {
            CrawlSeed seed = seeds.get(i);
            TreePath path = new TreePath(getRootName());
            modelSupport.fireChildAdded(path, i, seed);
        }
    }

    /**
     * Inserts as insertSeed does when no equal seed is found. Otherwise the listed seed is
     * replaced in place and the copy at the same index is refreshed, which resets the modification
     * baseline, and a change event is raised instead of an add.
     */
    public void addOrUpdateSeed(CrawlSeed seed) {
        int index = Collections.binarySearch(seeds, seed, comparator);

        if (index < 0) {
            int insertionPoint = -index - 1;
            seeds.add(insertionPoint, seed);
            getSeedCopies().add(insertionPoint, seed.makeDeepCopy());

            TreePath path = new TreePath(getRootName());
            modelSupport.fireChildAdded(path, insertionPoint, seed);
        } else {
            seeds.set(index,seed);
            seedCopies.set(index, seed.makeDeepCopy());

            TreePath path = new TreePath(new Object[] { getRootName()});
            modelSupport.fireChildChanged(path, index, seed);
        }
    }

    /**
     * With fireEvent false a batch can be added silently and announced later by fireAllSeedsAdded.
     */
    public void addSeed(CrawlSeed seed, boolean fireEvent) {
        insertSeed(seed, fireEvent);
    }

    public void addSeed(CrawlSeed seed) {
        insertSeed(seed, true);
    }

    /**
     * The new seed carries only the domain taken from the URL; its other fields are whatever a
     * fresh CrawlSeed holds.
     */
    public void addSeedFromUrl(String url) {
        CrawlSeed seed = new CrawlSeed();
        seed.setDomainFromUrl(url);

        insertSeed(seed, true);
    }

    /**
     * Only seed rows can be edited, and of their columns only category, crawl interval and next
     * crawl date, the three that setValueAt applies; locations and the root are read-only.
     */
    public boolean isCellEditable(Object node, int columnIndex) {
        boolean result = false;

        if (node instanceof CrawlSeed) {
            final Column column = Column.fromIndex(columnIndex);

            result = true;
            switch (column) {
                case URL:
                case DB_ID:
                case LIFE_CYCLE_STATE:
                case DATE_ADDED:
                case LAST_CRAWLED:
                case NUM_REFERENCES:
                case NUM_STRIKES:
                case KEY_WORD_SCORE:
                case CERTIFIER:
                case CERTIFIED_DATE:
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * The seed list is emptied in place, so a list obtained from getSeeds empties too, while the
     * copy list is replaced; fireNewRoot makes views rebuild from the root.
     */
    public void clearSeeds() {
        seeds.clear();
        seedCopies = new Vector<CrawlSeed>();

        modelSupport.fireNewRoot();
    }

    /**
     * Records a query result for the seed with this domain. A seed still holding database id 0
     * gets the current date as its added date. Then it takes the given id, the current user as
     * certifier, the current time as certified date, and the queried flag.
     */
    public void markSeedQueried(String domain, int databaseId) {
        CrawlSeed seed = findSeedByDomain(domain);
        
        if (seed != null) {
            if (seed.getDatabaseId() == 0) {
                seed.setDateAdded(new Date());
            }
            seed.setDatabaseId(databaseId);
            seed.setCertifier(new Submitter(Controller.getUserStatus()));
            seed.setCertifiedDate(new Date());
            seed.hasBeenQueried(true);

            CrawlSeed seedCopy = findCopyByDomain(domain);

            if (seedCopy != null) {
                // Force the copy to match the seed so that
                // it doesn't appear to have been modified.

                seedCopy.isGray(seed.isGray());
                seedCopy.setCategoryId(seed.getCategoryId());
                seedCopy.setDateAdded(seed.getDateAdded());
                seedCopy.setDatabaseId(seed.getDatabaseId());
                seedCopy.setCrawlIntervalDays(seed.getCrawlIntervalDays());
                seedCopy.setCertifier(seed.getCertifier());
                seedCopy.setCertifiedDate(seed.getCertifiedDate());
                seedCopy.setNextCrawlDate(seed.getNextCrawlDate());
            }

            // Id, dates and certifier can all be sort keys, so both lists are re-sorted to restore
            // the order binary searches rely on, and the whole structure is reported changed.
            Collections.sort(seeds, comparator);
            Collections.sort(getSeedCopies(), comparator);
            TreePath path = new TreePath(new Object[]{getRootName()});
            modelSupport.fireTreeStructureChanged(path);
        }
    }

    /**
     * Switches to a new column sorted descending. Asking for the column already in use, or for -1,
     * does nothing, so this never flips the direction.
     */
    public void sortByColumn(int column) {
        if (column != -1) {
            if (comparator.getColumn() != column) {
                comparator.setColumn(column);
                comparator.setDescending();
                Collections.sort(seeds, comparator);
                Collections.sort(getSeedCopies(), comparator);

                TreePath path = new TreePath(getRootName());
                modelSupport.fireTreeStructureChanged(path);
            }
        }
    }

    /**
     * A new column keeps the direction of the previous sort, while repeating the current column
     * flips it; both lists are then re-sorted and the tree structure is reported changed.
     */
    public void toggleSortColumn(int column) {
        if (column != -1) {
            if (comparator.getColumn() != column) {
                boolean ascending = true;

                if ((column == Column.NUM_REFERENCES.getIndex()) || (column == Column.KEY_WORD_SCORE.getIndex())) {
                    ascending = false;
                }

                comparator.setColumn(column);
            } else {
                comparator.toggleDirection();
            }

            Collections.sort(seeds, comparator);
            Collections.sort(getSeedCopies(), comparator);

            TreePath path = new TreePath(getRootName());
            modelSupport.fireTreeStructureChanged(path);
        }
    }

    /**
     * The copy is looked up by domain, so it is found even after the seed's sort values change.
     */
    private CrawlSeed findCopy(CrawlSeed seed) {
        CrawlSeed copy = null;

        if (!getSeedCopies().isEmpty()) {
            copy = findCopyByDomain(seed.getDomain());
        }

        return copy;
    }

    /**
     * A seed with no matching copy counts as unmodified. Gray counts only when the seed turned
     * gray, not when the flag was cleared. Next crawl dates are compared by day through the
     * MM/dd/yyyy format, so a time-of-day change alone is not a modification. A missing date
     * differs from a set one.
     */
    public boolean isModified(CrawlSeed seed) {
        boolean modified = false;
        CrawlSeed copy = findCopy(seed);

        if (copy == null) {
            modified = false;
        } else if (!seed.isValid()) {
            modified = true;
        } else if (seed.isGray() && !copy.isGray()) {
            modified = true;
        } else if (seed.getCrawlIntervalDays() != copy.getCrawlIntervalDays()) {
            modified = true;
        } else if (seed.getCategoryId() != copy.getCategoryId()) {
            modified = true;
        } else if (!Objects.equals(formatDate(seed.getNextCrawlDate()), formatDate(copy.getNextCrawlDate()))) {
            modified = true;
        }

        return modified;
    }

    /**
     * Stops at the first modified seed found in list order.
     */
    public boolean hasModifiedSeeds() {
        boolean result = false;

        for (CrawlSeed seed : seeds) {
            if (isModified(seed)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The copy is found by its own scan rather than at the seed's index, and at most one seed and
     * one copy are removed. The result reports only whether a seed was removed.
     */
    public boolean removeSeedById(int dbId) {
        boolean removed = false;

        for (int nIndex = 0; nIndex < seeds.size(); ++nIndex) {
            CrawlSeed seed = seeds.get(nIndex);
            
            if (seed.getDatabaseId() == dbId) {
                seeds.remove(nIndex);
                TreePath path = new TreePath(new Object[] { getRootName() });
                // The event carries the index the seed held before removal.
                modelSupport.fireChildRemoved(path, nIndex, seed);
                removed = true;

                break;
            }
        }

        for (int nIndex = 0; nIndex < getSeedCopies().size(); ++nIndex) {
            if (getSeedCopies().get(nIndex).getDatabaseId() == dbId) {
                getSeedCopies().remove(nIndex);
                break;
            }
        }

        return removed;
    }

    /**
     * Works like removeSeedById but matches the domain exactly and returns nothing; the seed and
     * the copy are each found by their own domain scan.
     */
    public void removeSeedByDomain(String domain) {
        for (int nIndex = 0; nIndex < seeds.size(); ++nIndex) {
            CrawlSeed seed = seeds.get(nIndex);
            
            if (seed.getDomain().equals(domain)) {
                seeds.remove(nIndex);
                TreePath path = new TreePath(new Object[] { getRootName() });
                modelSupport.fireChildRemoved(path, nIndex, seed);

                break;
            }
        }

        for (int nIndex = 0; nIndex < getSeedCopies().size(); ++nIndex) {
            if (getSeedCopies().get(nIndex).getDomain().equals(domain)) {
                getSeedCopies().remove(nIndex);
                break;
            }
        }
    }

    /**
     * Missing dates stay null, so comparisons and isModified can tell them apart from set ones.
     */
    private String formatDate(Date date) {
        return (date == null) ? null : dateFormat.format(date);
    }

    public int getSeedCount() {
        return seeds.size();
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the copies and raise no
     * events.
     */
    public List<CrawlSeed> getSeeds() {
        return seeds;
    }

    /**
     * Creates the copy list on first use with room for 20 entries.
     */
    private List<CrawlSeed> getSeedCopies() {
        if (seedCopies == null) {
            seedCopies = new Vector<CrawlSeed>(20);
        }

        return seedCopies;
    }

    /**
     * The root object is the name string itself.
     */
    public Object getRoot() {
        return getRootName();
    }

    /**
     * Local data
     */

    private List<CrawlSeed> seeds = new Vector<CrawlSeed>();
    /**
     * Deep-copy baselines for isModified, created lazily by getSeedCopies and looked up by domain.
     */
    private List<CrawlSeed> seedCopies;
    /**
     * One format serves display, sorting and the day-level comparison in isModified.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Starts sorted by domain ascending; this one instance orders the list and drives every binary
     * search.
     */
    private SeedComparator comparator = new SeedComparator(Column.URL.getIndex(), true);

    /**
     * Holds the sort column and direction shared by sorting and by binary searches, so changing
     * either without re-sorting leaves the list out of the order those searches expect.
     */
    public class SeedComparator implements Comparator<CrawlSeed> {
        private int column = Column.URL.getIndex();
        /**
         * Package-visible, unlike column.
         */
        boolean ascending;

        SeedComparator(int column, boolean ascending) {
            this.column = column;
            this.ascending = ascending;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setAscending() {
            this.ascending = true;
        }

        public void setDescending() {
            this.ascending = false;
        }

        public int getColumn() {
            return column;
        }

        public void toggleDirection() {
            this.ascending = !this.ascending;
        }

        /**
         * Ties are broken by domain, so the domain makes each seed's position unique and binary
         * searches can find a particular seed. Date columns compare as MM/dd/yyyy text, so
         * 02/01/2020 sorts before 03/01/2019. Seeds missing the value sort last.
         */
        public int compare(CrawlSeed seed1, CrawlSeed seed2) {
            boolean isString = true;
            String string1 = null;
            String string2 = null;
            Integer number1 = null;
            Integer number2 = null;

            // Text columns fill the strings, while numeric ones clear isString and box the ints.
            // Category sorts by category name, not by the localized rating text shown in the cell.
            // The life-cycle column calls lifeCycleState, which for valid non-new seeds runs
            // isModified, so sorting on it scans the copies during comparisons.
            switch (Column.fromIndex(column)) {
                case URL:
                    string1 = seed1.getDomain();
                    string2 = seed2.getDomain();
                    break;
                case DB_ID:
                    isString = false;
                    number1 = new Integer(seed1.getDatabaseId());
                    number2 = new Integer(seed2.getDatabaseId());
                    break;
                case LIFE_CYCLE_STATE:
                    string1 = lifeCycleState(seed1);
                    string2 = lifeCycleState(seed2);
                    break;
                case CATEGORY:
                    string1 = Category.getCategory(seed1.getCategoryId()).getCategoryName();
                    string2 = Category.getCategory(seed2.getCategoryId()).getCategoryName();
                    break;
                case DATE_ADDED:
                    string1 = formatDate(seed1.getDateAdded());
                    string2 = formatDate(seed2.getDateAdded());
                    break;
                case LAST_CRAWLED:
                    string1 = formatDate(seed1.getLastCrawled());
                    string2 = formatDate(seed2.getLastCrawled());
                    break;
                case CRAWL_INTERVAL:
                    isString = false;
                    number1 = new Integer(seed1.getCrawlIntervalDays());
                    number2 = new Integer(seed2.getCrawlIntervalDays());
                    break;
                case NEXT_CRAWL_DATE:
                    string1 = formatDate(seed1.getNextCrawlDate());
                    string2 = formatDate(seed2.getNextCrawlDate());
                    break;
                case KEY_WORD_SCORE:
                    isString = false;
                    number1 = new Integer(seed1.getKeywordScore());
                    number2 = new Integer(seed2.getKeywordScore());
                    break;
                case NUM_REFERENCES:
                    isString = false;
                    number1 = new Integer(seed1.getNumCertifiedReferences());
                    number2 = new Integer(seed2.getNumCertifiedReferences());
                    break;
                case NUM_STRIKES:
                    isString = false;
                    number1 = new Integer(seed1.getCurrentNumStrikes());
                    number2 = new Integer(seed2.getCurrentNumStrikes());
                    break;
                case CERTIFIER:
                    string1 = (seed1.getCertifier() == null) ? null : seed1.getCertifier().getDisplayableUsername();
                    string2 = (seed2.getCertifier() == null) ? null : seed2.getCertifier().getDisplayableUsername();
                    break;
                case CERTIFIED_DATE:
                    string1 = formatDate(seed1.getCertifiedDate());
                    string2 = formatDate(seed2.getCertifiedDate());
                    break;
            }

            int diff = 0;

            if (isString) {
                // A missing value sorts after a present one in both directions, because these
                // results are not flipped by ascending.
                if (string1 == null && string2 == null) {
                    diff = 0;
                } else if (string1 == null) {
                    diff = 1;
                } else if (string2 == null) {
                    diff = -1;
                }

                int sign = 1;

                if (string1 == null || string2 == null) {
                    // diff already orders the missing value
                } else if (ascending) {
                    diff = string1.compareTo(string2);
                } else {
                    diff = string2.compareTo(string1);
                }
            } else {
                // Every numeric case boxes a primitive, so both numbers are set and this
                // comparison runs unconditionally.
                if (number1 == null && number2 == null) {
                    diff = 0;
                } else if (number1 == null) {
                    diff = 1;
                } else if (number2 == null) {
                    diff = -1;
                }

                if (ascending) {
                    diff = number1.compareTo(number2);
                } else {
                    diff = number2.compareTo(number1);
                }
            }

            // Ties are ordered by domain
            if (diff == 0) {
                // Domain ties are always ascending, whatever the direction. Example: sorting by
                // interval descending, two 7-day seeds b.com and a.com come out as a.com then
                // b.com.
                diff = seed1.getDomain().compareTo(seed2.getDomain());
            }

            return diff;
        }
    };

    /**
     * Wraps a combo box of the given strings as a cell editor; for the category column, setValueAt
     * acts only on strings equal to one of the rating texts below.
     */
    public class ComboBoxCellEditor extends DefaultCellEditor {
        public ComboBoxCellEditor(String [] items) {
            super(new JComboBox(items));
        }
    }

    /**
     * Fixes each column's position, and the indices must match the order of columnNames.
     */
    public enum Column {
        URL(0),
        CATEGORY(1),
        DB_ID(2),
        DATE_ADDED(3),
        LAST_CRAWLED(4),
        CRAWL_INTERVAL(5),
        NEXT_CRAWL_DATE(6),
        KEY_WORD_SCORE(7),
        NUM_REFERENCES(8),
        NUM_STRIKES(9),
        CERTIFIER(10),
        CERTIFIED_DATE(11),
        LIFE_CYCLE_STATE(12);

        /**
         * Declared before the static block, so the map already exists when the block fills it
         * during class initialization.
         */
        static private Map<Integer, Column> columnsByIndex = new TreeMap<Integer, Column>();

        Column(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        static {
            for (Column column : values()) {
                columnsByIndex.put(new Integer(column.getIndex()), column);
            }
        }

        /**
         * Returns null for an index with no column, such as -1 or 13.
         */
        public static Column fromIndex(int index) {
            Column result = columnsByIndex.get(new Integer(index));
            return result;
        }

        private int index;
    }

    /**
     * Header order follows the Column indices, and the life-cycle header is null.
     */
    private final String[] columnNames = {
        CrawlSeedTableModel.urlLabel,            
            CrawlSeedTableModel.categoryLabel, 
            CrawlSeedTableModel.dbIdLabel,
            CrawlSeedTableModel.dateAddedLabel,
            CrawlSeedTableModel.lastCrawledLabel,
            CrawlSeedTableModel.crawlIntervalLabel, 
            CrawlSeedTableModel.nextCrawlLabel,
            CrawlSeedTableModel.keywordScoreLabel,
            CrawlSeedTableModel.numReferencesLabel,
            CrawlSeedTableModel.strikesLabel,
            CrawlSeedTableModel.certifierLabel,
            CrawlSeedTableModel.certifiedDateLabel,
            null
    }; 

    /**
     * Loaded once when the class initializes, and every label and rating text below is resolved
     * from it at that time.
     */
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
    private static final String urlLabel = messages.getMessage("CrawlerPanel.labels.url_string");
    private static final String categoryLabel = messages.getMessage("CrawlerPanel.labels.category_string");
    private static final String dbIdLabel = messages.getMessage("CrawlerPanel.labels.dbid");
    private static final String dateAddedLabel = messages.getMessage("CrawlerPanel.labels.dateAdded");
    private static final String lastCrawledLabel = messages.getMessage("CrawlerPanel.labels.lastCrawled");
    private static final String crawlIntervalLabel = messages.getMessage("CrawlerPanel.labels.crawlInterval");
    private static final String nextCrawlLabel = messages.getMessage("CrawlerPanel.labels.nextCrawl");
    private static final String keywordScoreLabel = messages.getMessage("CrawlerPanel.labels.keywordScore");
    private static final String numReferencesLabel = messages.getMessage("CrawlerPanel.labels.numReferences");
    private static final String strikesLabel = messages.getMessage("CrawlerPanel.labels.strikes");
    private static final String certifiedDateLabel = messages.getMessage("CrawlerPanel.labels.certified_date");
    private static final String certifierLabel = messages.getMessage("CrawlerPanel.labels.certifier");

    /**
     * These texts are both what getValueAt shows in the category column and what setValueAt
     * matches with equals, so an editor must offer exactly these strings.
     */
    private static final String greyText = messages.getMessage("CrawlerPanel.rating.grey.text");
    private static final String whiteText = messages.getMessage("CrawlerPanel.rating.white.text");
    private static final String blackText = messages.getMessage("CrawlerPanel.rating.black.text");
    private static final String invalidText = messages.getMessage("CrawlerPanel.rating.invalid.text");
    private static final String indecentText = messages.getMessage("CrawlerPanel.rating.indecent.text");
    private static final String deviantText = messages.getMessage("CrawlerPanel.rating.deviant.text");
    private static final String gameText = messages.getMessage("CrawlerPanel.rating.game.text");
}
