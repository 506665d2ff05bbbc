/*
 * Drives ThumbnailToolbar, CategoryAction, AccessRights and UserStatus against the static
 * Controller state and the shared EventBus. Before each test, a listener is subscribed to the
 * blur, category and navigation topics and puts every event it gets into a queue. The tests act on
 * the toolbar and then poll that queue: with a long wait when an event must arrive, and a short
 * one when none may. After each test the listener is removed and the static offline settings and
 * user status are cleared, so they cannot leak into the next test.
 */
package com.tortelix.viewer.thumbnail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.license.LicenseInfo;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.access.AccessRights;
import com.tortelix.viewer.actions2.CategoryAction;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.CategorySelectedEvent;
import com.tortelix.viewer.events.ThumbnailBlurChangedEvent;
import com.tortelix.viewer.events.ThumbnailNavigationEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.images.filters.ScaledFilterFactory;

import java.awt.event.ActionEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the categorize and blur jobs rest on: the offline (evaluation) gate and the blur
 * levels of the restricted categories in the thumbnail toolbar, the right bits behind the Category
 * menu, and who may submit.
 */
public class RestrictedCategoryTest {

    private static final String[] TOPICS = {ThumbnailBlurChangedEvent.THUMBNAIL_BLUR_CHANGED_EVENT_NAME,
                                            CategorySelectedEvent.CATEGORY_SELECTED_EVENT_NAME,
                                            "ThumbnailNavigationEvent"};

    /**
     * A blocking queue lets the test wait with a timeout, so an event is still seen if the bus
     * delivers it after the triggering call has returned.
     */
    private final BlockingQueue<AppEvent> events = new LinkedBlockingQueue<AppEvent>();
    private final EventListener listener = new EventListener() {
        public void processEvent(AppEvent event) {
            events.add(event);
        }
    };
    // the thumbnail blur levels of the main window
    private final ScaledFilter[] filters = new ScaledFilter[4];
    private Toolbar toolbar;

    /** The toolbar, with its evaluation-mode message counted instead of shown. */
    private static class Toolbar extends ThumbnailToolbar {
        /**
         * Counts calls to openDockingWindow, the toolbar's evaluation-mode hook; each refused
         * click adds exactly one.
         */
        int refused;

        Toolbar(ScaledFilter[] filters) {
            super(filters);
        }

        @Override
        protected void openDockingWindow() {
            refused++;
        }

        /**
         * Children are picked by position, so these indexes rest on the order in which
         * ThumbnailToolbar adds its components.
         */
        AbstractButton component(int index) {
            return (AbstractButton) getComponent(index);
        }

        /**
         * Position 7 is the button whose click selects filters[0], the unblurred level; position 5
         * is the button whose click posts a ThumbnailNavigationEvent.
         */
        AbstractButton blur0() {
            return component(7);
        }

        AbstractButton next() {
            return component(5);
        }
    }

    @Before
    public void listen() {
        // Box-blur strengths 0, 2, 5 and 12: index 0 leaves images sharp, and index 3 is the
        // strongest.
        int[] levels = {0, 2, 5, 12};
        for (int i = 0; i < filters.length; i++) {
            filters[i] = ScaledFilterFactory.createScaledFilter(ScaledFilterFactory.BOX_BLUR_FILTER, levels[i]);
        }
        for (String topic : TOPICS) {
            EventBus.getInstance().subscribe(topic, listener);
        }
        // The toolbar is built after the listener subscribes, so any event it posts while being
        // built is queued too.
        toolbar = new Toolbar(filters);
    }

    @After
    public void stopListening() {
        for (String topic : TOPICS) {
            EventBus.getInstance().unsubscribe(topic, listener);
        }
        // Clearing both statics leaves Controller in offline mode with no user for the next test.
        Controller.setOfflineSettings(null);
        Controller.setUserStatus(null);
    }

    /**
     * A licence that starts now is treated as valid, as the second test asserts. offlineCountMax 3
     * is set but not asserted on.
     */
    private static LicenseInfo licence() {
        LicenseInfo licence = new LicenseInfo();
        licence.setStartTime(System.currentTimeMillis());
        licence.setOfflineCountMax(3);
        return licence;
    }

    /**
     * Returns null if nothing arrives within five seconds, so a missing event fails the cast or
     * assertion that follows.
     */
    private AppEvent event() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * A null after 300 ms is taken to mean no event was posted; an event arriving later would turn
     * up in a later poll.
     */
    private AppEvent noEvent() throws InterruptedException {
        return events.poll(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void offlineTheRestrictedCategoriesAreShownFullyBlurredAndStaySo() throws Exception {
        // With no offline settings, the Controller reports offline mode.
        Controller.setOfflineSettings(null);
        assertTrue(Controller.isOfflineMode());
        assertTrue(Category.isRestricted(Category.CHILD.getId()));
        assertTrue(Category.isRestricted(Category.EXPLICIT.getId()));
        assertFalse(Category.isRestricted(Category.SAFE.getId()));

        toolbar.setCategory(Category.CHILD.getId());
        // Choosing the restricted Child tab posts a blur change straight to filters[3], strength
        // 12.
        assertSame(filters[3], ((ThumbnailBlurChangedEvent) event()).getFilter());

        // Asking for no blur on a restricted tab is refused: the evaluation hook runs once and no
        // blur event follows, so the tab stays at strength 12.
        toolbar.blur0().doClick();
        assertEquals(1, toolbar.refused);
        assertNull(noEvent());

        // an unrestricted tab may be unblurred, but navigating is still refused
        toolbar.setCategory(Category.SAFE.getId());
        assertNull(noEvent());
        toolbar.blur0().doClick();
        // The Safe tab accepts the same click and posts filters[0], but next still goes to the
        // evaluation hook, which brings refused to 2.
        assertSame(filters[0], ((ThumbnailBlurChangedEvent) event()).getFilter());
        toolbar.next().doClick();
        assertEquals(2, toolbar.refused);
        assertNull(noEvent());
    }

    @Test
    public void withAValidLicenceEveryLevelIsAllowed() throws Exception {
        Controller.setOfflineSettings(licence());
        assertFalse(Controller.isOfflineMode());

        // With a licence, choosing Explicit posts no blur event, unlike the offline Child case.
        toolbar.setCategory(Category.EXPLICIT.getId());
        assertNull(noEvent());
        toolbar.blur0().doClick();
        assertSame(filters[0], ((ThumbnailBlurChangedEvent) event()).getFilter());
        toolbar.next().doClick();
        // Navigation is allowed: the next button posts a ThumbnailNavigationEvent and the
        // evaluation hook never runs.
        assertTrue(event() instanceof ThumbnailNavigationEvent);
        assertEquals(0, toolbar.refused);

        // the Category menu's action hands the category to the thumbnails
        new CategoryAction(null, Category.SAFE, true).actionPerformed(new ActionEvent(this, 0, "s"));
        assertEquals(Category.SAFE, ((CategorySelectedEvent) event()).getCategory());
    }

    @Test
    public void expiredLicenceIsOfflineToo() {
        LicenseInfo old = licence();
        // Starts the licence VALID_DAYS+1 days in the past. 24L makes the product long, since the
        // milliseconds in more than about 24 days exceed the int range.
        old.setStartTime(System.currentTimeMillis() - (LicenseInfo.VALID_DAYS + 1) * 24L * 3600 * 1000);
        Controller.setOfflineSettings(old);
        assertTrue(Controller.isOfflineMode());
    }

    @Test
    public void categoryMenuItemsFollowTheRightBitsAndOnlyLawEnforcementSubmits() {
        // the bits of the Safe, Explicit (with Indecent and Deviant), Child and Personal items
        long safe = 16384L, explicit = 32768L, child = 65536L, family = 131072L;
        // Attributes of 0 must grant every right, shown here with the child bit.
        UserStatus everything = new UserStatus("officer", "secret");
        everything.setUserAttributes(0);
        assertTrue(AccessRights.hasRight(everything, child));

        UserStatus safeOnly = new UserStatus("home", "secret");
        // A user holding only the Safe bit (16384, that is 2^14) has that right and none of the
        // bits 2^15 to 2^17.
        safeOnly.setUserAttributes(safe);
        assertTrue(AccessRights.hasRight(safeOnly, safe));
        assertFalse(AccessRights.hasRight(safeOnly, explicit));
        assertFalse(AccessRights.hasRight(safeOnly, child));
        assertFalse(AccessRights.hasRight(safeOnly, family));
        // without a status every item shows; only the cache update (2048) is withheld
        assertTrue(AccessRights.hasRight(null, child));
        assertFalse(AccessRights.hasRight(null, 2048L));

        // A user who is not law enforcement may not submit, even in the Safe category its
        // attributes allow. Setting the flag lets the everything user submit Child.
        assertFalse(safeOnly.canSubmit(Category.SAFE));
        everything.setLawEnforcement(true);
        assertTrue(everything.canSubmit(Category.CHILD));

        // Controller.submitImageRecord sends only results with both digests
        assertFalse(new ScanResult(1).canSubmit());
    }
}
