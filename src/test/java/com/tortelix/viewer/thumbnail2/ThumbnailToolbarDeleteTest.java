/*
 * Counts what the two delete buttons of ThumbnailToolbar do in each category tab, with and without
 * a licence. An anonymous subclass turns the warning and evaluation hooks into counters, and a
 * ThumbnailActionListener counts the deletes that get through. The licence Controller held before
 * each test is put back afterwards, since the offline settings are static.
 */
package com.tortelix.viewer.thumbnail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.license.LicenseInfo;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.dockingwindows.Controller;

import java.awt.Component;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rule the delete buttons of the thumbnails rest on: images are deleted from disk only from
 * the Indecent, Explicit and Child Porn tabs, and only in a session with a valid licence; in any
 * other tab the user is told so, and without a licence the evaluation notice shows instead.
 */
public class ThumbnailToolbarDeleteTest {

    private LicenseInfo licenceBefore;
    private int deleteSelected;
    private int deleteAll;
    private int warnings;
    private int evaluationNotices;
    private ThumbnailToolbar toolbar;

    @Before
    public void setUp() {
        // Saved so that restoreLicence can put back whatever the session had, not just null.
        licenceBefore = Controller.getOfflineSettings();
        // Built with null filters, since only the delete buttons are used here.
        toolbar = new ThumbnailToolbar(null) {
            private static final long serialVersionUID = 1L;

            protected void showDeleteCategoryWarning() {
                warnings++;
            }

            protected void openDockingWindow() {
                evaluationNotices++;
            }
        };
        toolbar.setDeleteListener(new ThumbnailActionListener() {
            public void deleteSelected() {
                deleteSelected++;
            }

            public void deleteAll() {
                deleteAll++;
            }
        });
    }

    @After
    public void restoreLicence() {
        Controller.setOfflineSettings(licenceBefore);
    }

    /**
     * A licence that starts now takes Controller out of offline mode for the rest of the test.
     */
    private static void online() {
        LicenseInfo licence = new LicenseInfo();
        licence.setStartTime(System.currentTimeMillis());
        Controller.setOfflineSettings(licence);
    }

    /**
     * Buttons are found by their localized tooltip from the clientViewer bundle, not by position;
     * the result is null if no JButton carries that tooltip.
     */
    private JButton button(String tooltipKey) {
        String tooltip = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true)
                .getMessage(tooltipKey);
        for (Component component : toolbar.getComponents()) {
            if (component instanceof JButton && tooltip.equals(((JButton) component).getToolTipText())) {
                return (JButton) component;
            }
        }
        return null;
    }

    /**
     * Both lookups are asserted before any click, so a missing button fails here rather than
     * showing up as a wrong count.
     */
    private void clickBoth() {
        JButton selected = button("ThumbnailToolbar.tooltip.text.deleteSelected");
        JButton all = button("ThumbnailToolbar.tooltip.text.deleteAll");
        assertNotNull(selected);
        assertNotNull(all);
        selected.doClick();
        all.doClick();
    }

    @Test
    public void restrictedTabsDeleteWithALicence() {
        online();
        for (Category category : new Category[] {Category.INDECENT, Category.EXPLICIT, Category.CHILD}) {
            toolbar.setCategory(category.getId());
            clickBoth();
        }
        // One click on each button in each of the three tabs gives 3 of each.
        assertEquals(3, deleteSelected);
        assertEquals(3, deleteAll);
        assertEquals(0, warnings);
        assertEquals(0, evaluationNotices);
    }

    @Test
    public void otherTabsOnlyWarn() {
        online();
        for (Category category : new Category[] {Category.UNKNOWN, Category.CAUTION, Category.SAFE, Category.FAMILY}) {
            toolbar.setCategory(category.getId());
            clickBoth();
        }
        // Four tabs with two buttons each give 8 warnings and no deletes.
        assertEquals(8, warnings);
        assertEquals(0, deleteSelected + deleteAll);
    }

    @Test
    public void withoutALicenceTheEvaluationNoticeShows() {
        online();
        toolbar.setCategory(Category.EXPLICIT.getId());
        // The licence is dropped after the tab is chosen, so the two evaluation notices come from
        // the check made at click time.
        Controller.setOfflineSettings(null);
        clickBoth();
        assertEquals(2, evaluationNotices);
        assertEquals(0, deleteSelected + deleteAll + warnings);
    }
}
