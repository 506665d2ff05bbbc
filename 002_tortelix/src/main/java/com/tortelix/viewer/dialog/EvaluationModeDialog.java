/*
 * Modal dialog that shows a bundled HTML page in a scrolling text pane, with Continue and Cancel
 * buttons below it. One instance is created lazily by getInstance, and its constructor builds the
 * layout, packs, centres and makes the window modal. Either button stores its choice in the
 * continued flag through closeDialog and hides the dialog, and isContinued then reports that
 * choice. Links in the page open in the browser, and the cursor turns to a hand while it is over a
 * link.
 */
package com.tortelix.viewer.dialog;

import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ResourcesSingleton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.resources.Messages;

@Deprecated
@SuppressWarnings({"CloneableClassWithoutClone", "UnusedDeclaration"})
public class EvaluationModeDialog extends JDialog {

	// Static fields initialise in source order, so this bundle must stay above the labels and
	// title that read from it, or they would see null.
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String continueLabel = messages.getMessage("button.text.continue");
	private static final String cancelLabel = messages.getMessage("button.text.cancel");

	private static final String titleText = messages.getMessage("EvaluationModeDialog.title");

	private JTextPane textPane;
	private JPanel buttonPanel;
	private JButton continueButton;
	private JButton cancelButton;
    // Resolved relative to this class's package, and null if no such resource exists.
    private static final URL pageUrl = EvaluationModeDialog.class.getResource("EvaluationModeText.html");

	// The instance is reused, so this keeps the last choice until a button is pressed again.
	private boolean continued = false;
    protected static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    protected static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    private static EvaluationModeDialog instance;

    // The layout is built before pack so the components' preferred sizes, including the text
    // pane's 600x400, set the window size. A null location centres the window on screen.
    private EvaluationModeDialog() {
        buildLayout();
		pack();
        setLocationRelativeTo(null);
        setModal(true);
	}

    private void buildLayout() {
    	setTitle(titleText);
        setLayout(new BorderLayout());
		add(new JScrollPane(getTextPane()), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
    }

	private JPanel buildButtonPanel() {
		if (buttonPanel == null)	{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getContinueButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
        if (cancelButton == null)	{
        	cancelButton = new JButton(cancelLabel);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog(false);
                }
            });
        }
		return cancelButton;
	}

	// Hiding a modal dialog ends the setVisible(true) call that showed it, and after that the
	// caller can read isContinued.
	protected void closeDialog(boolean continued) {
        this.continued = continued;
		setVisible(false);
	}

    private JButton getContinueButton() {
        if (continueButton == null)	{
        	continueButton = new JButton(continueLabel);
            continueButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog(true);
                }
            });
        }
		return continueButton;
	}

	private JTextPane getTextPane() {
        if (textPane == null)	{
            try {
                textPane = new JTextPane();
                // If loading throws, the rest of this setup is skipped, but textPane is already
                // assigned and is returned as it stands.
                textPane.setPage(pageUrl);
                textPane.setEditable(false);
                textPane.setPreferredSize(new Dimension(600, 400));
                textPane.addHyperlinkListener(new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        // An activated link opens its URL, and entering or leaving a link swaps
                        // the cursor on the enclosing dialog.
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                            BrowserLauncher.open(e.getURL());
                        else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                            setCursor(EvaluationModeDialog.handCursor);
                        else if (e.getEventType() ==HyperlinkEvent.EventType.EXITED)
                            setCursor(EvaluationModeDialog.defaultCursor);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

		}
		return textPane;
	}

    private static EvaluationModeDialog getInstance() {
        if (instance == null)
            instance = new EvaluationModeDialog();
        return instance;
    }

    public boolean isContinued() {
		return continued;
	}

    // Only shows or hides the Cancel button and returns this for chaining; making the dialog
    // visible is left to the caller.
    public EvaluationModeDialog showDialog(boolean allowCancel) {
        getCancelButton().setVisible(allowCancel);
        return this;
    }

}
