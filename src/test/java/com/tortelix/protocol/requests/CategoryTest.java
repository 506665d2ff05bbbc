/*
 * Checks how Category maps ids from the manager. A soft-match id from getSoftCategoryId still maps
 * to its base category and is recognised by checkSoftMatchId. OP_SYSTEM's own id maps to UNKNOWN,
 * and only EXPLICIT and CHILD count as restricted.
 */
package com.tortelix.protocol.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CategoryTest {

    @Test
    public void idFromTheManagerMapsToItsCategoryWithTheSoftMatchBitStripped() {
        assertEquals(Category.CHILD, Category.getCategory(3));
        assertEquals(Category.INDECENT, Category.getCategory(Category.getSoftCategoryId(6)));
        assertTrue(Category.checkSoftMatchId(Category.getSoftCategoryId(6)));
        assertEquals(Category.UNKNOWN, Category.getCategory(Category.OP_SYSTEM.getId()));
    }

    @Test
    public void onlyExplicitAndChildAreRestricted() {
        assertTrue(Category.isRestricted(Category.EXPLICIT.getId()));
        assertTrue(Category.CHILD.isRestricted());
        assertFalse(Category.isRestricted(Category.INDECENT.getId()));
    }
}
