/*
 * Looks up the current image submission on an external web service. A button builds a URL from the
 * submission's SHA-1 signature and loads that page into a text pane, and a checkbox chooses
 * between the page prefix and the RDF prefix. setSubmission stores the submission, enables the
 * controls only when one is present, and blanks the previous result. Child components are built
 * lazily by their getters, so repeated calls return the same instance.
 */
package com.tortelix.viewer.localimage;

import com.tortelix.submission.ImageSubmission;
import com.tortelix.common.ResourceLoader;
import com.tortelix.ticket.Base32;
import com.tortelix.viewer.listeners.SubmissionListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.apache.commons.resources.Messages;

public class BitziQueryPanel extends JPanel implements SubmissionListener {

    private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);
    private static final String queryButtonText = messages.getMessage("BitziQueryPanel.button.text.queryBitzi");
    private static final String xmlCheckboxText = messages.getMessage("BitziQueryPanel.checkbox.text.xml");

    private static final String lookupUrlPrefix = "http://bitzi.com/lookup/";
    private static final String rdfUrlPrefix = "http://ticket.bitzi.com/rdf/urn:sha1:";

    private JTextPane resultPane;
    private JButton queryButton;
    private ImageSubmission submission;
    private JPanel topPanel;
	private JCheckBox xmlCheckBox;

    public BitziQueryPanel() {
        initLayout();
    }

    private void initLayout() {
        setLayout(new BorderLayout());

        add(getTopPanel(), BorderLayout.NORTH);
        add(new JScrollPane(getResultPane(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
    }

    private JPanel getTopPanel() {
		if(topPanel == null) {
			topPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
			topPanel.add( getQueryButton() );
			topPanel.add( getXmlCheckBox() );
		}
		return topPanel;
	}

    private JCheckBox getXmlCheckBox() {
		if(xmlCheckBox == null) {
			xmlCheckBox = new JCheckBox(xmlCheckboxText);
		}
		return xmlCheckBox;
	}

	private JTextPane getResultPane() {
        if(resultPane == null) {
            resultPane = new JTextPane();
        }
        return resultPane;
    }

    private JButton getQueryButton() {
        if(queryButton == null) {
            queryButton = new JButton(queryButtonText);
            queryButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // The button is disabled for this handler and re-enabled at its end, whether
                    // the load succeeded or threw.
                    queryButton.setEnabled(false);
		            try {
		                URL url = buildUrl( getSubmission() );

		                // A null URL, from no submission or a malformed address, leaves the pane
		                // as it was.
		                if(url != null) {
		                    getResultPane().setPage(url);
		                }
		            } catch (IOException e1) {
		            	getResultPane().setDocument(new DefaultStyledDocument()); // set a fresh document so the old one is not left visible

		            	try {
	                        // On failure the pane shows only the exception's localized message,
	                        // inserted at offset 0 of the fresh document.
	                        getResultPane().getDocument().insertString(0, e1.getLocalizedMessage(), null);
                        } catch (BadLocationException e2) {
	                        e2.printStackTrace();
                        }
		            }
		            queryButton.setEnabled(true);
                }
            });
        }
        return queryButton;
    }

    protected URL buildUrl(ImageSubmission c) {
        URL url = null;
        if(c != null) {
	        try {
	        	// The checkbox is read at click time, so toggling it affects the next query
	        	// without reselecting the submission.
	        	String urlPrefix = getXmlCheckBox().isSelected() ? rdfUrlPrefix : lookupUrlPrefix;
	        	
	            // The raw SHA-1 bytes are Base32-encoded and appended to the chosen prefix to form
	            // the lookup address.
	            url = new URL(urlPrefix +
	            		Base32.encode(c.getSignatureMatch().getSignature().getSha1()));
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }        
        }
        return url;
    }

    public void setSubmission(ImageSubmission c) {
        this.submission = c;
        // A null submission disables the button, checkbox and result pane together.
        setControlsEnabled(c != null);
        
        try {
        	// Any exception from replacing the document is swallowed, so switching submissions
        	// does not fail here.
        	getResultPane().setDocument(new DefaultStyledDocument()); // set a fresh document so the old one is not left visible
        } catch(Exception e) {}
    }

    private void setControlsEnabled(boolean enabled) {
        getQueryButton().setEnabled(enabled);
        getResultPane().setEnabled(enabled);
	    getXmlCheckBox().setEnabled(enabled);
    }

    public ImageSubmission getSubmission() {
        return submission;
    }
}
