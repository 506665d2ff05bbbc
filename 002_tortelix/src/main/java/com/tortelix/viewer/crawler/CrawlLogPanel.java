/*
 * Panel that shows crawler progress: a label with the URL being crawled, a checkbox for debug
 * logging and a scrolling text log. init registers the panel on the EventBus under the names
 * "CrawlerMessageEvent" and "SeedCategorizedEvent". processEvent then sorts incoming events by
 * type: status events update the label or the log, and seed categorisation replies are appended to
 * the log. The checkbox works the other way, firing a LogLevelEvent onto the same bus when it
 * changes.
 */
package com.tortelix.viewer.crawler;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.BoundedTextArea;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawler.events.LogLevelEvent;
import com.tortelix.viewer.events.SeedCategorizedEvent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.resources.Messages;

/**
 * Panel that shows crawler status events
 */

public class CrawlLogPanel extends JPanel implements EventListener {
    
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    private static final String debugText = messages.getMessage("CrawlLog.text.debugLevel");
    
    private BoundedTextArea logArea;
    
    private JLabel urlLabel;
    
    private JCheckBox debugCheckBox;
    
    /** Creates a new crawl log panel */
    public CrawlLogPanel() {
        // Created before init because init reaches it through getLogArea, which, unlike the other
        // getters, does not build it on demand.
        logArea = new BoundedTextArea(10, 80, 100);
        init();
    }
    
    private void init() {
        this.setLayout(new BorderLayout());
        
        // The URL label goes in the right-aligned third column and the checkbox in the seventh,
        // with fixed 2dlu gaps and growing columns between them.
        FormLayout layout = new FormLayout(
            "2dlu, 9dlu, right:pref, 2dlu, pref:grow, 2dlu," +
            " pref, 2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 2dlu","");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.appendRow("pref");
        builder.add(getUrlLabel(), cc.rc(builder.getRow(), 3));
        builder.add(getDebugCheckBox(), cc.rc(builder.getRow(), 7));
        this.add(builder.getPanel(), BorderLayout.NORTH);
        this.add(new JScrollPane(getLogArea(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        // Registering in init subscribes each panel as soon as it is constructed.
        EventBus.getInstance().addListener ("CrawlerMessageEvent", this);
        EventBus.getInstance().addListener ("SeedCategorizedEvent", this);
    }
    
    private JLabel getUrlLabel() {
        if (urlLabel == null) {
            urlLabel = new JLabel(messages.getMessage("CrawlLog.text.urlLabel"));
            urlLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        return urlLabel;
    }

    private JCheckBox getDebugCheckBox() {
        if (debugCheckBox == null) {
            debugCheckBox = new JCheckBox(debugText);
            debugCheckBox.addChangeListener (new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Checked selects level 1 and unchecked level 2; the event carries the current
                    // state, so each repeated change event sends the same level again.
                    int newLevel = 1;
                    if (! debugCheckBox.isSelected()) {
                        newLevel = 2;
                    } 
                    EventBus.getInstance().fireEvent(new LogLevelEvent (newLevel));
                }
            });
        }
        return debugCheckBox;
    }
    
    private JTextArea getLogArea() {
        return logArea;
    }

    public void processEvent(AppEvent e) {
        if (e instanceof CrawlStatusEvent) {
            CrawlStatusEvent statusEvent = (CrawlStatusEvent) e;

            // status 5 shows the URL being crawled in the label, others go to the log
            if (statusEvent.getStatus() == 5) {
                getUrlLabel().setText (messages.getMessage("CrawlLog.text.crawlingUrlLabel", statusEvent.getUrl()));
            } else {
                // Each entry is preceded by its newline rather than followed by one.
                getLogArea().append("\n");
                getLogArea().append(statusEvent.getUrl());
            }
        } else if (e instanceof SeedCategorizedEvent) {
            SeedCategorizedEvent statusEvent = (SeedCategorizedEvent) e;
            getLogArea().append("\n");
            getLogArea().append(statusEvent.getResponseMessage());
            // When the reply marks the last categorisation, a blank line separates that batch from
            // later output.
            if (statusEvent.isAllDone()) {
                getLogArea().append("\n\n");
            }
        }
    }
}
