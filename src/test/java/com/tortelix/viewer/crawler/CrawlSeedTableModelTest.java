/*
 * Builds a CrawlSeedTableModel from two found links. It checks that such rows do not count as
 * modified seeds, and that sorting on the Last crawled column keeps both rows even though their
 * dates are empty.
 */
package com.tortelix.viewer.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortelix.viewer.crawler.CrawlSeedTableModel.Column;

import org.junit.Test;

/**
 * The crawl links window's seed table: rows made from the links a crawl finds carry no dates
 * until the manager answers their lookup.
 */
public class CrawlSeedTableModelTest {

    @Test
    public void seedsMadeFromLinksAreCheckedAndSortedByTheirDates() {
        CrawlSeedTableModel model = new CrawlSeedTableModel();
        model.addSeedFromUrl("http://b.example.org/");
        model.addSeedFromUrl("http://a.example.org/");

        assertFalse(model.hasModifiedSeeds());
        // a click on the Last crawled header
        model.toggleSortColumn(Column.LAST_CRAWLED.getIndex());
        // Sorting on a column whose values are all missing must neither drop nor duplicate rows.
        assertEquals(2, model.getSeedCount());
    }
}
