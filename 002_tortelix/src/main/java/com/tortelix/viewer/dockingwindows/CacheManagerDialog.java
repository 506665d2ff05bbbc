/*
 * Presents a single dialog showing the cache description held by CacheManager: the last update
 * time, two highest ids and how many signatures the latest update carried. The update button posts
 * a CacheUpdateRequest with the current description on the event bus. The dialog subscribes to
 * CacheUpdateEvent in its constructor, and for each event it queues a redraw on the Swing event
 * thread. That redraw rereads the description from CacheManager, so the labels show whatever the
 * manager holds when the queued task runs.
 */
package com.tortelix.viewer.dockingwindows;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.resources.Messages;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.CacheUpdateEvent;
import com.tortelix.events.CacheUpdateRequest;

/**
 * Shows the state of the local cache of known hashes and asks the manager for the hashes that
 * are newer (File > Cache update). The answer comes back as a CacheUpdateEvent, which the
 * CacheManager keeps; the dialog then shows the new state.
 */
public class CacheManagerDialog extends JDialog implements EventListener {
    private static final long serialVersionUID = 1L;
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    /**
     * Created lazily by getInstance. Being static, it lives, and stays subscribed to the bus, for
     * the rest of the run.
     */
    private static CacheManagerDialog instance;

    private final JLabel lastUpdateLabel = new JLabel();
    private final JLabel highestSafeLabel = new JLabel();
    private final JLabel highestChildLabel = new JLabel();
    private final JLabel receivedLabel = new JLabel();

    /**
     * Synchronized so two threads asking at once cannot build two dialogs, each of which would
     * subscribe to CacheUpdateEvent.
     */
    public static synchronized CacheManagerDialog getInstance() {
        if (instance == null) {
            instance = new CacheManagerDialog();
        }
        return instance;
    }

    private CacheManagerDialog() {
        setTitle(messages.getMessage("CacheManagerDialog.title"));
        // Three columns (label, gap, growing value) and nine rows: four label/value rows separated
        // by 3dlu gaps, then a 9dlu gap before the button bar in row 9.
        FormLayout layout = new FormLayout("pref, 6dlu, pref:grow", "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.addLabel(messages.getMessage("CacheManagerDialog.label.lastUpdate"), cc.xy(1, 1));
        builder.add(lastUpdateLabel, cc.xy(3, 1));
        builder.addLabel(messages.getMessage("CacheManagerDialog.label.highestSafe"), cc.xy(1, 3));
        builder.add(highestSafeLabel, cc.xy(3, 3));
        builder.addLabel(messages.getMessage("CacheManagerDialog.label.highestChild"), cc.xy(1, 5));
        builder.add(highestChildLabel, cc.xy(3, 5));
        builder.addLabel(messages.getMessage("CacheManagerDialog.label.received"), cc.xy(1, 7));
        builder.add(receivedLabel, cc.xy(3, 7));
        JButton updateButton = new JButton(new AbstractAction(messages.getMessage("CacheManagerDialog.button.update")) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The request carries the description current at the click. The reply arrives
                // later as a CacheUpdateEvent through processEvent, not as a return value here.
                EventBus.getInstance().post(new CacheUpdateRequest(CacheManager.getInstance().getCacheDescription()));
            }
        });
        JButton closeButton = new JButton(new AbstractAction(messages.getMessage("CacheManagerDialog.button.close")) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the singleton can be shown again with its labels
                // and subscription intact.
                setVisible(false);
            }
        });
        builder.add(ButtonBarFactory.buildRightAlignedBar(updateButton, closeButton), cc.xyw(1, 9, 3));
        getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
        // Fills the labels before pack so the dialog is sized to real text; with no update yet,
        // the received count shows 0.
        showDescription(null);
        pack();
        setLocationRelativeTo(null);
        // From here on every CacheUpdateEvent posted on the bus reaches processEvent, possibly on
        // a thread other than the Swing event thread, hence the invokeLater there.
        EventBus.getInstance().subscribe(CacheUpdateEvent.EVENT_NAME, this);
    }

    public void processEvent(AppEvent event) {
        if (event instanceof CacheUpdateEvent) {
            final CacheUpdateEvent update = (CacheUpdateEvent) event;
            // Swing components must be changed on the event thread, so the update is queued there.
            // pack is repeated because a longer date or count can widen the value column.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showDescription(update);
                    pack();
                }
            });
        }
    }

    private void showDescription(CacheUpdateEvent update) {
        CacheDescriptionRecord description = CacheManager.getInstance().getCacheDescription();
        // A missing date and a date at 0 milliseconds both show the "never" text; otherwise the
        // date is formatted in the default locale's date-time style.
        lastUpdateLabel.setText(description.getLastUpdatedOn() == null || description.getLastUpdatedMillis() == 0
                ? messages.getMessage("CacheManagerDialog.text.never")
                : DateFormat.getDateTimeInstance().format(description.getLastUpdatedOn()));
        highestSafeLabel.setText(String.valueOf(description.getHighestSafeId()));
        highestChildLabel.setText(String.valueOf(description.getHighestChildPornId()));
        // Counts the signatures in the update just received, not in the whole cache; without an
        // update it shows 0.
        receivedLabel.setText(update == null ? "0"
                : String.valueOf(update.getCacheUpdate().getCacheSignatures().size()));
    }
}
