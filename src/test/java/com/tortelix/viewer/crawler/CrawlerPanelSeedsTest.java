/*
 * Starts a ManagerServer on a free port, backed by a ManagerStore loaded from temporary users and
 * seeds files. It logs a ManagerConnectionImpl in and builds a CrawlerPanel on the Swing event
 * thread. The pane publishes its seed requests on the EventBus singleton; relay hands them to the
 * connection, whose response handler republishes the answers as the events the pane listens for.
 * The test works the pane only through buttons and a text field found by their localized text, and
 * polls the table until the asynchronous answers show. Teardown unsubscribes every listener,
 * including the pane, because the bus outlives the test.
 */
package com.tortelix.viewer.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortelix.common.DatastoreException;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SeedLookupResponse;
import com.tortelix.standin.ManagerServer;
import com.tortelix.standin.ManagerStore;
import com.tortelix.viewer.crawler.CrawlSeedTableModel.Column;
import com.tortelix.viewer.events.CategorizeSeedEvent;
import com.tortelix.viewer.events.CrawlSeedRetrievedEvent;
import com.tortelix.viewer.events.GetNextSeedEvent;
import com.tortelix.viewer.events.LookupSeedEvent;
import com.tortelix.viewer.events.SeedCategorizedEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.resources.Messages;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The crawler pane's seed buttons against the stand-in manager started on a free port: Next seed
 * fills the seed table, Commit sends the rating given in the table and the stand-in keeps it, and
 * Look up seed finds a seed by its domain. The pane's requests travel as in the program: on the
 * bus to the manager connection (the three calls the Controller makes for GetNextSeedEvent,
 * LookupSeedEvent and CategorizeSeedEvent), and the answers come back as the Controller's
 * callbacks publish them.
 */
public class CrawlerPanelSeedsTest {

    /**
     * Buttons and labels are found by text from this bundle, so the lookups match whatever text
     * the pane shows.
     */
    private static final Messages messages = ResourcesSingleton.getResources(
            "com.tortelix.viewer.resources.clientViewer", true);

    /**
     * Topics the teardown removes the pane from, so a pane built for one test receives no events
     * meant for the next.
     */
    private static final String[] PANEL_TOPICS = {"CrawlerCategorySelectedEvent", "CrawlerMessageEvent",
        "CrawlSeedRetrievedEvent", "LoginSuccessfulEvent", "MimeTypesResponseEvent", "SeedCategorizedEvent"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ManagerStore store;
    private ManagerServer server;
    private ManagerConnectionImpl connection;
    private CrawlerPanel panel;

    /** Carries the pane's seed requests to the manager connection, as the Controller does. */
    private final EventListener relay = new EventListener() {
        // One listener serves three topics, and instanceof picks the connection call; other event
        // types are ignored. processEvent declares no checked exception here, so a
        // DatastoreException is rethrown wrapped in an unchecked one.
        public void processEvent(AppEvent event) {
            try {
                if (event instanceof GetNextSeedEvent) {
                    GetNextSeedEvent next = (GetNextSeedEvent) event;
                    connection.requestNextSeed(next.isForward(), next.isBackward());
                } else if (event instanceof LookupSeedEvent) {
                    connection.lookupSeed(((LookupSeedEvent) event).getParameters());
                } else if (event instanceof CategorizeSeedEvent) {
                    connection.categorizeSeed(((CategorizeSeedEvent) event).getRequest());
                }
            } catch (DatastoreException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /** Counts the commit's last answer down after the pane (subscribed first) has handled it. */
    private final CountDownLatch committed = new CountDownLatch(1);
    private final EventListener commitEnd = new EventListener() {
        public void processEvent(AppEvent event) {
            // The cast holds because this listener is subscribed only to SeedCategorizedEvent.
            // Answers before the last one are ignored, so the latch opens exactly once.
            if (((SeedCategorizedEvent) event).isAllDone()) {
                committed.countDown();
            }
        }
    };

    @Before
    public void startStandInAndPane() throws Exception {
        File users = temp.newFile("users.txt");
        Files.write(users.toPath(), Arrays.asList("admin admin1 admin lawEnforcement offlineMax=10"));
        File seeds = temp.newFile("seeds.txt");
        // The seeds file gives alpha.test and beta.test with no extra fields; these are the two
        // rows Next seed is expected to show.
        Files.write(seeds.toPath(), Arrays.asList("alpha.test", "beta.test", "gamma.test 1 14"));
        store = new ManagerStore();
        store.loadUsers(users);
        store.loadSeeds(seeds);
        server = new ManagerServer(store);
        // Port 0 asks for any free port. The port actually bound is returned and used for the
        // connection, so concurrent runs do not clash.
        int port = server.start(0);
        connection = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        connection.connect();
        // Only the two seed answers are turned into events. Every other answer falls to the
        // behaviour of ManagerCallbackBase.
        connection.setResponseHandler(new ManagerCallbackBase() {
            public void onSeedLookup(SeedLookupResponse response) {
                EventBus.getInstance().publish(new CrawlSeedRetrievedEvent(response));
            }

            public void onSeedCategorized(SeedCategorizationResponse response) {
                EventBus.getInstance().publish(new SeedCategorizedEvent(response));
            }
        });
        assertTrue(connection.login(new LoginRequest("admin", "admin1")));
        EventBus bus = EventBus.getInstance();
        bus.subscribe("GetNextSeedEvent", relay);
        bus.subscribe("LookupSeedEvent", relay);
        bus.subscribe("CategorizeSeedEvent", relay);
        // Swing components are built on the event thread, so the pane's constructor runs there
        // through onEdt.
        panel = onEdt(new Callable<CrawlerPanel>() {
            public CrawlerPanel call() {
                return new CrawlerPanel();
            }
        });
        bus.subscribe("SeedCategorizedEvent", commitEnd);
    }

    @After
    public void stop() {
        EventBus bus = EventBus.getInstance();
        bus.unsubscribe("GetNextSeedEvent", relay);
        bus.unsubscribe("LookupSeedEvent", relay);
        bus.unsubscribe("CategorizeSeedEvent", relay);
        bus.unsubscribe("SeedCategorizedEvent", commitEnd);
        for (String topic : PANEL_TOPICS) {
            bus.unsubscribe(topic, panel);
        }
        // The client connection is closed before the server is stopped.
        connection.close();
        server.stop();
    }

    @Test
    public void nextSeedsFillTheTableAndACommittedRatingIsKeptAndFoundByLookup() throws Exception {
        // The seed table is the first JXTreeTable anywhere in the pane; the null text means it is
        // matched by type alone.
        final JXTreeTable table = find(panel, JXTreeTable.class, null);

        click("CrawlerPanel.button.nextseed.text");
        // Rows appear only after the request has gone over the bus, through the server and back
        // through the callback, so the test polls for them.
        awaitRows(table, 2);
        assertEquals("alpha.test", cell(table, 0, Column.URL));
        assertEquals("beta.test", cell(table, 1, Column.URL));

        // the rating chosen in the table's category cell
        onEdt(new Callable<Void>() {
            public Void call() {
                // Puts the localized white rating into row 0's category cell, as the cell editor
                // would. beta.test is left unrated, so the store must still hold UNKNOWN for it.
                table.setValueAt(messages.getMessage("CrawlerPanel.rating.white.text"), 0, Column.CATEGORY.getIndex());
                return null;
            }
        });
        click("CrawlerPanel.button.commitChanges.text");
        // The store is updated on the server's side, so it is read only after the commit's last
        // answer has come back and the pane has handled it.
        assertTrue("the commit is answered", committed.await(10, TimeUnit.SECONDS));
        // Committed rows leave the table.
        awaitRows(table, 0);
        // The white rating is stored as Category.SAFE, read straight from the store rather than
        // through the pane.
        assertEquals(Category.SAFE.getId(), store.lookupSeed("alpha.test", true).getCategoryId());
        assertEquals(Category.UNKNOWN.getId(), store.lookupSeed("beta.test", true).getCategoryId());

        typeSeedAddress("alpha.test");
        click("CrawlerPanel.button.lookupSeed.text");
        awaitRows(table, 1);
        assertEquals("alpha.test", cell(table, 0, Column.URL));
        // The stored SAFE category comes back shown as the same localized text that was set.
        assertEquals(messages.getMessage("CrawlerPanel.rating.white.text"), cell(table, 0, Column.CATEGORY));
    }

    /** Types into the pane's address field (the field after the URL label). */
    private void typeSeedAddress(final String text) throws Exception {
        // The address field is taken as the component right after the URL label in their common
        // parent. The loop bound getComponentCount() - 1 keeps i + 1 in range.
        onEdt(new Callable<Void>() {
            public Void call() {
                JLabel label = find(panel, JLabel.class, messages.getMessage("CrawlerPanel.labels.url"));
                Container parent = label.getParent();
                JTextField field = null;
                for (int i = 0; i < parent.getComponentCount() - 1 && field == null; i++) {
                    if (parent.getComponent(i) == label) {
                        field = (JTextField) parent.getComponent(i + 1);
                    }
                }
                field.setText(text);
                // the key's release, as typing the last letter ends (no focus owner off screen)
                KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_T, 't');
                // Calling the listeners directly runs the pane's reaction to typing at once,
                // inside this event-thread call, so it is done before the next click.
                for (KeyListener listener : field.getKeyListeners()) {
                    listener.keyReleased(release);
                }
                return null;
            }
        });
    }

    /**
     * Finds the button by its localized text, then clicks it on the event thread. The enabled
     * check makes a disabled button fail the test with its label as the message.
     */
    private void click(String textKey) throws Exception {
        final AbstractButton button = find(panel, AbstractButton.class, messages.getMessage(textKey));
        onEdt(new Callable<Void>() {
            public Void call() {
                assertTrue(button.getText(), button.isEnabled());
                button.doClick();
                return null;
            }
        });
    }

    /**
     * The cell is read on the event thread, because the table model is changed there by the pane.
     */
    private static Object cell(final JXTreeTable table, final int row, final Column column) throws Exception {
        return onEdt(new Callable<Object>() {
            public Object call() {
                return table.getValueAt(row, column.getIndex());
            }
        });
    }

    /**
     * Polls the row count on the event thread every 50 ms for up to ten seconds. On timeout, the
     * final assertion reports the last count seen, so a failure shows how many rows there were.
     */
    private static void awaitRows(final JXTreeTable table, int rows) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int shown = -1;
        while (System.currentTimeMillis() < end) {
            shown = onEdt(new Callable<Integer>() {
                public Integer call() {
                    return Integer.valueOf(table.getRowCount());
                }
            }).intValue();
            if (shown == rows) {
                return;
            }
            Thread.sleep(50);
        }
        assertEquals("rows of the seed table", rows, shown);
    }

    /**
     * Searches the component tree depth-first and returns the first match in child order. A
     * non-null text matches only the text of a JLabel or an AbstractButton, so other component
     * types never match it; null text accepts the first component of the type. Returns null when
     * nothing matches.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null
                    || text.equals(component instanceof JLabel ? ((JLabel) component).getText()
                            : component instanceof AbstractButton ? ((AbstractButton) component).getText() : null))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the task on the event thread and blocks until it ends; it must be called from another
     * thread, because invokeAndWait refuses the event thread. Exceptions from call are rethrown
     * here unchanged. Errors such as failed assertions escape run, and invokeAndWait hands them
     * back wrapped in an InvocationTargetException.
     */
    private static <T> T onEdt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}
