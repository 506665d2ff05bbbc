/*
 * Modal progress dialog for the offline replay, with a bar counting cache entries, a status line
 * and a close button. The replay calls setTotalCount before the dialog is shown; updateStatus,
 * showFinished and showError post their work to the Swing event thread. Closing before every entry
 * is counted asks for confirmation and, on yes, tells the owning manager to stop its queue.
 */
package com.tortelix.viewer.offline;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.dialog2.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.resources.Messages;

public class OfflineSubmitDialog extends JDialog implements ActionListener {

    private JProgressBar progressBar;
    private JButton closeButton;
    private JTextField statusField;
    private OfflineSubmissionManager owner;
    /**
     * Entries expected and entries started so far. When the two are equal, the close button closes
     * without asking.
     */
    private int totalCount;
    private int completedCount;

    /**
     * Background of the status line while the replay runs; showFinished swaps it for the panel
     * color and showError for red.
     */
    private static final Color infoColor = new Color(126, 205, 251);
    private static final Color panelBackground = UIManager.getColor("JPanel.background");
    private static final Color errorColor = Color.red;
    
    private static Messages messages = 
        ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    public OfflineSubmitDialog(OfflineSubmissionManager owner, Frame frame) {
        // The last argument makes the dialog modal, so setVisible(true) blocks the caller until it
        // is hidden.
        super(frame, messages.getMessage("offline.submit.title", true), true);
        setSize(new Dimension(600, 400));

        this.owner = owner;
        closeButton = new JButton(messages.getMessage("button.text.close"));
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);

        statusField = new JTextField();
        statusField.setMargin(new Insets(5,5,5,5));
        statusField.setEditable(false);
        statusField.setBackground(infoColor);

        JPanel panel = new JPanel();
        getContentPane().add(panel);

        panel.setLayout(new BorderLayout());
        JPanel panel1 = new JPanel();
        panel1.add(closeButton);
        // The 0–100 range is only a default; setTotalCount resets the maximum to the entry count.
        progressBar = new JProgressBar(0,100);
        panel1.add(progressBar);
        panel.add(panel1, BorderLayout.PAGE_START);
        panel.add(statusField, BorderLayout.SOUTH);

        this.add(panel);
    }

    /**
     * This and the two show methods are called from the replay thread; their work runs on the
     * event thread, in call order, where the close button reads the count.
     */
    public void updateStatus(final String statusMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusField.setText(statusMessage);
                // An entry is counted when its processing starts, so the last entry already shows
                // as done while its commands are being sent.
                progressBar.setValue(++completedCount);
            }
        });
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        this.progressBar.setMaximum(totalCount);
        this.progressBar.setValue(0);
        this.progressBar.setStringPainted(true);
    }

    public void showFinished() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(null);
                // The singular message is used only for exactly one entry; with 3 entries,
                // finishedMessage is filled with 3.
                if (totalCount == 1) {
                    statusField.setText(messages.getMessage("offline.submit.one.finishedMessage",  totalCount));
                } else {
                    statusField.setText(messages.getMessage("offline.submit.finishedMessage",  totalCount));
                }
                statusField.setBackground(panelBackground);
            }
        });
    }

    public void showError(final String statusMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(null);
                statusField.setText(statusMessage);
                statusField.setBackground(errorColor);
            }
        });
    }
    
    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand().equalsIgnoreCase("close")) {
            // Unequal counts, as when entries remain unsent, lead to a question first. Yes stops
            // the queue and closes the dialog; No leaves it open.
            if (completedCount != totalCount) {
                new MessageDialog(this, messages.getMessage("Offline.submit.cancel.title"), messages.getMessage("Offline.submit.cancel.areYouSure"), 
                        new AbstractAction(messages.getMessage("Controller.yes")) {
                            public void actionPerformed(ActionEvent e) {
                                owner.stopQueue();
                                setVisible(false);
                                dispose();
                            }
                        }, new AbstractAction(messages.getMessage("Controller.no")) {
                                public void actionPerformed(ActionEvent e) {}
                        }).setVisible(true);
            } else {
                setVisible(false);
                dispose();
            }
        }
    }
}
