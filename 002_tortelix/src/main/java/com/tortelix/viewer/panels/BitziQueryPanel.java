package com.tortelix.viewer.panels;

import com.tortelix.scan.ScanResult;
import com.tortelix.ticket.Base32;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.status.SeedListener;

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

/**
 * Panel to display the results of a query at Bitzi.com.
 * 
 */
public class BitziQueryPanel extends JPanel implements SeedListener {
	private static Messages resources = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String labelQueryButton = resources.getMessage("BitziQueryPanel.button.text.queryBitzi");
	private static final String labelXmlCheckbox = resources.getMessage("BitziQueryPanel.checkbox.text.xml");
	private static final String BITZI_LOOKUP_URL = "http://bitzi.com/lookup/"; //$NON-NLS-1$
	private static final String BITZI_RDF_URL = "http://ticket.bitzi.com/rdf/urn:sha1:"; //$NON-NLS-1$
	private JTextPane resultPane;
	private JButton queryButton;
	private ScanResult currentResult;
	private JPanel topPanel;
	private JCheckBox xmlCheckBox;

	public BitziQueryPanel() {
		buildUi();
	}
	
	private void buildUi() {
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(new JScrollPane(getResultPane(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topPanel.add(getQueryButton());
			topPanel.add(getXmlCheckBox());
		}
		return topPanel;
	}

	private JCheckBox getXmlCheckBox() {
		if (xmlCheckBox == null) {
			xmlCheckBox = new JCheckBox(labelXmlCheckbox);
		}
		return xmlCheckBox;
	}

	private JTextPane getResultPane() {
		if (resultPane == null) {
			resultPane = new JTextPane();
		}
		return resultPane;
	}

	private JButton getQueryButton() {
		if (queryButton == null) {
			queryButton = new JButton(labelQueryButton);
			queryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// The button is disabled for the duration of the request and enabled again
					// once it returns or fails with an IOException.
					queryButton.setEnabled(false);
					try {
						URL url = buildUrl(getResult());
						// A null URL, from no result or an unparsable address, leaves the pane
						// untouched.
						if (url != null) {
							getResultPane().setPage(url);
						}
					} catch (IOException e) {
						// On a failed load the pane gets a fresh document holding only the error
						// message.
						getResultPane().setDocument(new DefaultStyledDocument());
						try {
							getResultPane().getDocument().insertString(0, e.getLocalizedMessage(), null);
						} catch (BadLocationException e1) {
							e1.printStackTrace();
						}
					}
					queryButton.setEnabled(true);
				}
			});
		}
		return queryButton;
	}

	/**
	 * Build the URL to query Bitzi.com.
	 * @param result Image data from which the URL to query Bitzi.com is generated.
	 * @return The query URL.
	 */
	protected URL buildUrl(ScanResult result) {
		// Stays null when no result is set or the address cannot be parsed.
		URL url = null;
		if (result != null) {
			try {
				String baseUrl = getXmlCheckBox().isSelected() ? BITZI_RDF_URL : BITZI_LOOKUP_URL;
				// The address is the chosen base followed by the encoded SHA-1 of the matched
				// signature. The checkbox picks the RDF form.
				url = new URL(baseUrl + Base32.encode(result.getSignatureMatch().getSignature().getSha1()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public void setResult(ScanResult result) {
		currentResult = result;
		// The controls are usable only while a result is set. The previous page is cleared in
		// either case.
		setControlsEnabled(result != null);
		// remove old results
		try {
			getResultPane().setDocument(new DefaultStyledDocument());
		} catch (Exception e) {
			// ignore
		}
	}

	private void setControlsEnabled(boolean enabled) {
		getQueryButton().setEnabled(enabled);
		getResultPane().setEnabled(enabled);
		getXmlCheckBox().setEnabled(enabled);
	}

	public ScanResult getResult() {
		return currentResult;
	}
}
