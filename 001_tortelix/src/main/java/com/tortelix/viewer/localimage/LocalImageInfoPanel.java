/*
 * Shows the details of one image submission in a scrollable form: its name and location, then four
 * collapsible sections for browser cache, file, image and hash data. The constructor lays out all
 * rows once. Each section is a ToggleSwitch built from its separator, and the lazy getters for a
 * section's labels register those labels with it, so the section must exist before its getters
 * run. setSubmission fills the values, lets setCacheRecord and setHashes decide whether their
 * sections are enabled, and enables the file and image sections. A null submission or a
 * ClearImageEvent blanks the shown values and disables all four sections.
 */
package com.tortelix.viewer.localimage;

import webcache.browser.records.BrowserNames;
import webcache.browser.records.CacheRecord;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.model.CacheRecordItem;
import com.tortelix.model.ImageSubmission;
import com.tortelix.events.AppEvent;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;
import com.tortelix.viewer.toggle.ToggleSwitch;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.resources.Messages;

/**
 * Each title or value label is held in a field and created on first use by a private getter. The
 * rest of the class reaches the labels only through those getters, because a field stays null
 * until its getter has run.
 */
public class LocalImageInfoPanel extends JPanel implements SubmissionListener, Clearable {
	/**
	 * Loaded once when the class initialises, and all the title strings below are looked up from
	 * it at that same time, so the labels keep the text resolved then.
	 */
	private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true); //$NON-NLS-1$
	private static final String md5Title = messages.getMessage("LocalImageInfoPanel.label.text.md5");//$NON-NLS-1$
	private static final String sha1Title = messages.getMessage("LocalImageInfoPanel.label.text.sha1");//$NON-NLS-1$
	private static final String hashValuesTitle = messages.getMessage("LocalImageInfoPanel.separator.text.hashValues");//$NON-NLS-1$
	private static final String imageTypeTitle = messages.getMessage("LocalImageInfoPanel.label.text.imageType");//$NON-NLS-1$
	private static final String resolutionTitle = messages.getMessage("LocalImageInfoPanel.label.text.resolution");//$NON-NLS-1$
	private static final String imageInfoTitle = messages.getMessage("LocalImageInfoPanel.separator.text.imageInformation");//$NON-NLS-1$
	private static final String fileOwnerTitle = messages.getMessage("LocalImageInfoPanel.label.text.fileOwner");//$NON-NLS-1$
	private static final String lastModifiedTitle = messages.getMessage("LocalImageInfoPanel.label.text.lastModifiedDate");//$NON-NLS-1$
	private static final String lastAccessTitle = messages.getMessage("LocalImageInfoPanel.label.text.lastAccessDate");//$NON-NLS-1$
	private static final String createDateTitle = messages.getMessage("LocalImageInfoPanel.label.text.createDate");//$NON-NLS-1$
	private static final String fileSizeTitle = messages.getMessage("LocalImageInfoPanel.label.text.fileSize");//$NON-NLS-1$
	private static final String locatedAtTitle = messages.getMessage("LocalImageInfoPanel.label.text.locatedAt");//$NON-NLS-1$
	private static final String locatedAtDomainTitle = messages.getMessage("LocalImageInfoPanel.label.text.locatedAtDomain");//$NON-NLS-1$
	private static final String imageNameTitle = messages.getMessage("LocalImageInfoPanel.label.text.imageName");//$NON-NLS-1$
	private static final String fileInfoTitle = messages.getMessage("LocalImageInfoPanel.separator.text.fileInformation");//$NON-NLS-1$
    /**
     * Titles the browser cache section; this title comes from a key outside the
     * LocalImageInfoPanel group that the other titles use.
     */
    private static final String browserCacheTitle = messages.getMessage("DockingWindowsFrame.panel.title.browserCache");//$NON-NLS-1$
    private static final String urlTitle = messages.getMessage("LocalImageInfoPanel.label.text.url");//$NON-NLS-1$
    private static final String browserTypeTitle = messages.getMessage("LocalImageInfoPanel.label.text.browserType");//$NON-NLS-1$
    /**
     * Row titles for the browser cache section, each shown through a DialogLabel next to the value
     * that setCacheRecord fills.
     */
    private static final String lastAccessedTitle = messages.getMessage("LocalImageInfoPanel.button.text.lastAccessed");//$NON-NLS-1$
    private static final String contentLengthTitle = messages.getMessage("LocalImageInfoPanel.button.text.contentLength");//$NON-NLS-1$
    private static final String locationTitle = messages.getMessage("LocalImageInfoPanel.button.text.location");//$NON-NLS-1$
    private static final String userNameTitle = messages.getMessage("LocalImageInfoPanel.button.text.userName");//$NON-NLS-1$
    private static final String fileNameTitle = messages.getMessage("LocalImageInfoPanel.button.text.fileName");//$NON-NLS-1$
	/**
	 * Text written into a value label to blank it; setHashes and setCacheRecord use it, while the
	 * date setters use their own literal.
	 */
	private static final String emptyText = ""; //$NON-NLS-1$
	/**
	 * These hold cache values as setCacheRecord writes them, whatever their names say:
	 * cacheDateValue shows the record's last-modified time, cacheNameValue the browser type and
	 * cacheOwnerValue the URL.
	 */
	private JLabel cacheDateValue;
	private JLabel cacheVersionValue;
	private JLabel cacheNameValue;
	private JLabel cacheOwnerValue;
	/**
	 * Medium date with short time in the default locale, created once per panel and shared by the
	 * three file date setters and setCacheRecord.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT);
	private static final Icon certifiedIcon = IconUtils
				.loadIcon("images/CERTIFIED-RECORD.gif");//$NON-NLS-1$
	private static final Icon crawledIcon = IconUtils.loadScaledIcon(
				"images/SEEKER.gif", 16);//$NON-NLS-1$
	/**
	 * The last submission passed to setSubmission, or null after a null one; it is only read while
	 * the labels are being filled.
	 */
	private ImageSubmission currentFileInfo;
	private JLabel fileSizeValue;
	private JLabel locatedAtValue;
	private JLabel imageCreateDateValue;
	private JLabel resolutionValue;
	private JLabel filenameValue;
	private JLabel lastModifiedValue;
	private JLabel lastAccessedValue;
	private JLabel createDateValue;
	private JLabel fileOwnerValue;
	private JLabel crawledIconLabel;
	private JLabel certifiedIconLabel;
	/**
	 * The four collapsible sections. Each is null until its create method runs in buildLayout, and
	 * the plain getters below return the field without creating it.
	 */
	private ToggleSwitch hashSection;
	private JLabel md5Value;
	private JLabel sha1Value;
	private JLabel sha1Label;
	private JLabel md5Label;
    private ToggleSwitch browserCacheSection;
    private JLabel browserTypeLabel;
    private JLabel urlLabel;
    private JLabel cacheLastModifiedLabel;
	private ToggleSwitch imageInfoSection;
	private JLabel resolutionLabel;
	private JLabel imageTypeLabel;
	private ToggleSwitch fileInfoSection;
	/**
	 * Section labels are typed as DialogLabel so that they carry the small label font.
	 */
	private DialogLabel fileSizeLabel;
	private DialogLabel createDateLabel;
	private DialogLabel fileLastAccessedLabel;
	private DialogLabel lastModifiedLabel;
	private DialogLabel fileOwnerLabel;
    /**
     * Several cache fields hold other data than their names suggest: cacheExpiryDateValue holds
     * the last-accessed time, cacheMimeTypeValue the file name, cacheEncodingValue the user name
     * and cacheUrlValue the location, while contentLengthValue and userNameValue hold row titles,
     * not values.
     */
    private DialogLabel cacheExpiryDateValue;
    private DialogLabel lastAccessedLabel;
    private DialogLabel cacheContentLengthValue;
    private DialogLabel contentLengthValue;
    private DialogLabel cacheKeyValue;
    private DialogLabel cacheUrlValue;
    private DialogLabel locationLabel;
    private DialogLabel cacheEncodingValue;
    private DialogLabel userNameValue;
    private DialogLabel cacheMimeTypeValue;
    private DialogLabel fileNameLabel;
	private JLabel locatedAtLabel;	
    /**
     * 10-point plain Dialog font applied by every DialogLabel; its size also sets the scroll step
     * in buildLayout.
     */
    private static final Font labelFont = new Font("Dialog", Font.PLAIN, 10); //$NON-NLS-1$
    /**
     * Read once at class load; setFilename splits paths only on this platform separator.
     */
    private static final String fileSeparator = System.getProperty("file.separator");

    /**
     * Every component and section exists once this returns, so the public setters can be called
     * right away.
     */
    public LocalImageInfoPanel() {
        buildLayout();
    }

    private void buildLayout() {
        // Ten columns: columns 1 and 2 are narrow indents, column 3 holds right-aligned row
        // titles, and values use rcw(row, 5, 5), which spans columns 5 to 9. Rows are appended one
        // at a time, so each row's components are placed at builder.getRow() after nextRow and
        // appendRow.
        FormLayout layout = new FormLayout("9dlu, 9dlu, right:pref" +
        ", 3dlu, pref, 2dlu, pref:grow, 2dlu, pref:grow, 4dlu", ""); //$NON-NLS-1$
        PanelBuilder builder = new PanelBuilder(layout);

        String titleField = null;
        CellConstraints cc = new CellConstraints();
        // A paragraph gap row comes first, and nextRow moves past it before the first content row
        // is appended.
        builder.appendParagraphGapRow();
        builder.nextRow();
        builder.appendRow("p");  //$NON-NLS-1$
        
		// Name row. Neither label here belongs to a section, so no toggle is involved.
		builder.add(new JLabel(imageNameTitle),
					cc.rc(builder.getRow(), 3));
		builder.add(filenameLabelValue(), cc.rcw(builder
					.getRow(), 5, 5));
        builder.nextRow();
        builder.appendRow("p");  //$NON-NLS-1$
		builder.add(locatedAtLabel(),
					cc.rc(builder.getRow(), 3));
		builder.add(locatedAtValue(), cc.rcw(builder
					.getRow(), 5, 5));
        builder.nextRow();
        builder.appendRow("p");  //$NON-NLS-1$
        // An untitled separator spanning columns 1 to 9 divides the name and location rows from
        // the sections.
        builder.addSeparator(emptyText, cc.rcw(builder.getRow(), 1, 9));
        builder.nextRow();
        
        builder.appendRow("p");  //$NON-NLS-1$
		titleField = browserCacheTitle;
		
		// The separator is created first and wrapped as the browser cache ToggleSwitch. This must
		// happen before the row getters below, because they call addControlled on
		// browserCacheSection(), which would still be null. Unlike the other three sections, this
		// toggle spans columns 1 to 9.
		builder.add(createBrowserCacheSection(
							builder.addSeparator(titleField,
									cc.rcw(builder.getRow(), 2, 8)), true), 
								cc.rcw(builder.getRow(),	
										1, 9));

        builder.nextRow();
        builder.appendRow("p");  //$NON-NLS-1$
        // Each row pairs a title with the value that setCacheRecord fills: browser type with
        // cacheNameValue, location with cacheUrlValue, URL with cacheOwnerValue and file name with
        // cacheMimeTypeValue.
        builder.add(browserTypeLabel(),
		cc.rc(builder.getRow(), 3));
		builder.add(cacheNameValue(), cc.rcw(builder
		.getRow(), 5, 5));
		
	    builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(locationLabel(),
		cc.rc(builder.getRow(), 3));
		builder.add(cacheUrlLabel(), cc.rcw(builder
		.getRow(), 5, 5));
        
		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(urlLabel(),
		cc.rc(builder.getRow(), 3));
		builder.add(cacheOwnerLabel(), cc.rcw(builder
						.getRow(), 5, 5));
        
		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(fileNameLabel(),
		cc.rc(builder.getRow(), 3));
		builder.add(cacheMimeTypeLabel(), cc.rcw(builder
						.getRow(), 5, 5));
        
		// Last accessed shows cacheExpiryDateValue, last modified shows cacheDateValue, content
		// length shows cacheContentLengthValue, and user name shows cacheEncodingValue.
		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(lastAccessedLabel(),
	    cc.rc(builder.getRow(), 3));
		builder.add(cacheExpiryDateLabel(), cc.rcw(builder
						.getRow(), 5, 5));
        
		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(cacheLastModifiedLabelValue(),
	    cc.rc(builder.getRow(), 3));
		builder.add(cacheDateLabel(), cc.rcw(builder.getRow(), 5, 5));
        
		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(contentLengthLabel(),
		cc.rc(builder.getRow(), 3));
		builder.add(cacheContentLengthLabel(), cc.rcw(builder
						.getRow(), 5, 5));

		builder.nextRow();
	    builder.appendRow("p");  //$NON-NLS-1$
	    builder.add(userNameLabel(),
	    cc.rc(builder.getRow(), 3));
    	builder.add(cacheEncodingLabel(), cc.rcw(builder
						.getRow(), 5, 5));
        // The section starts deselected and disabled; setCacheRecord enables it only for a
        // submission that has a cache record.
        browserCacheSection().deselect();
        browserCacheSection().setEnabled(false);
                 
                    
        builder.nextRow();
        builder.appendRow("p");  //$NON-NLS-1$
		titleField = fileInfoTitle;
		// File section, created before its row getters for the same reason as the cache section.
		// Its toggle sits only in column 1, beside the separator in columns 2 to 9.
		builder.add(createFileInfoSection(
				builder.addSeparator(titleField, cc
						.rcw(builder.getRow(), 2, 8)), true), cc
				.rc(
						builder.getRow(),
						1));

		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(fileSizeLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(fileSizeValue(), cc.rcw(builder
				.getRow(), 5, 5));
                       
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(createDateLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(createDateValue(), cc.rcw(builder
				.getRow(), 5, 5));		
       
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(fileLastAccessedLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(lastAccessedValue(), cc.rcw(builder
				.getRow(), 5, 5));
		
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(lastModifiedLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(lastModifiedValue(), cc.rcw(builder
				.getRow(), 5, 5));

        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(fileOwnerLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(fileOwnerValue(), cc.rcw(builder
				.getRow(), 5, 5));
		// Stays disabled until setSubmission receives a non-null submission.
		fileInfoSection().deselect();
		fileInfoSection().setEnabled(false);

        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		titleField = imageInfoTitle;
		
		// Image section. Its rows are resolution, then the image type title paired with
		// imageCreateDateValue, which setSubmission fills with the MIME type.
		builder.add(createImageInfoSection(
							builder.addSeparator(titleField,
									cc.rcw(builder.getRow(), 2, 8)), true), 
								cc.rc(builder.getRow(),	
										1));
        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(resolutionLabel(), cc
				.rc(builder.getRow(), 3));
		builder.add(resolutionValue(), cc.rcw(builder
				.getRow(), 5, 5));
        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(imageTypeLabel(), cc.rc(builder
				.getRow(), 3));
		builder.add(imageCreateDateValue(), cc.rcw(builder
				.getRow(), 5, 5));
		// Disabled here and again in clearInfo; only setSubmission enables it.
		imageInfoSection().deselect();
		imageInfoSection().setEnabled(false);

		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		 titleField = hashValuesTitle;
		// Hash section; setHashes enables it only when the submission carries a signature.
		builder.add(createHashSection(
						builder.addSeparator(titleField,
								cc.rcw(builder.getRow(), 2, 8)), true), 
							cc.rc(builder.getRow(),	
									1));
        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(md5Label(), cc.rc(builder
				.getRow(), 3));
		builder.add(md5Value(), cc.rcw(builder
						.getRow(), 5, 5));
        
		builder.nextRow();
		builder.appendRow("p");  //$NON-NLS-1$
		builder.add(sha1Label(), cc.rc(builder
				.getRow(), 3));
		builder.add(sha1Value(), cc.rcw(builder
						.getRow(), 5, 5));
		hashSection().deselect();
		hashSection().setEnabled(false);

        // The form sits in a scroll pane that fills the panel, so scrollbars appear as needed when
        // the values do not fit.
        setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(builder.getPanel(), 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The scroll step equals the label font size. fileSizeValue is a DialogLabel with the
		// 10-point font, so one arrow click moves the view 10 pixels.
		int fontSize = this.fileSizeValue().getFont().getSize();
        sp.getVerticalScrollBar().setUnitIncrement(fontSize);
		add(sp, BorderLayout.CENTER);
        // Keeps the computed preferred height but fixes the width at 400, and uses the same size
        // as the minimum.
        Dimension size = this.getPreferredSize();
        size.width = 400;
        setPreferredSize(size);
        this.setMinimumSize(size);
    }

    /**
     * Its text switches between the plain title and the domain title in setLocatedAtDomain; it
     * belongs to no section.
     */
    private JLabel locatedAtLabel() {
        if (locatedAtLabel == null) locatedAtLabel = new JLabel(locatedAtTitle);
        return locatedAtLabel;
    }

    /**
     * Lazy getter pattern shared by the section labels: create the label once, register it with
     * its section through addControlled, and return the same instance afterwards, so each label is
     * registered once. Calling it before createBrowserCacheSection throws NullPointerException,
     * because browserCacheSection() does not create the section.
     */
    private JLabel cacheExpiryDateLabel() {
        if(cacheExpiryDateValue == null){
            cacheExpiryDateValue = new DialogLabel();
            browserCacheSection().addControlled(cacheExpiryDateValue);
        }
        return cacheExpiryDateValue;
    }

    private JLabel lastAccessedLabel() {
        if(lastAccessedLabel == null){ 
            lastAccessedLabel =
                new DialogLabel(lastAccessedTitle);
            browserCacheSection().addControlled(lastAccessedLabel);
        }
        return lastAccessedLabel;
    }

    private JLabel cacheContentLengthLabel() {
        if(cacheContentLengthValue == null){
            cacheContentLengthValue = new DialogLabel();
            browserCacheSection().addControlled(cacheContentLengthValue);
        }
        return cacheContentLengthValue;
    }
    
    private JLabel contentLengthLabel() {
        if(contentLengthValue == null){ 
            contentLengthValue = 
                    new DialogLabel(contentLengthTitle);
            browserCacheSection().addControlled(contentLengthValue);
        }
        return contentLengthValue;
    }

    
    private JLabel cacheKeyLabel() {
        if(cacheKeyValue == null){
            cacheKeyValue = new DialogLabel();
            browserCacheSection().addControlled(cacheKeyValue);
        }
		return cacheKeyValue;
	}

    private JLabel cacheUrlLabel() {
        if(cacheUrlValue == null){
            cacheUrlValue = new DialogLabel();
            browserCacheSection().addControlled(cacheUrlValue);
        }
		return cacheUrlValue;
	}
    
    private JLabel locationLabel() {
        if(locationLabel == null){ 
            locationLabel =
                new DialogLabel(locationTitle);
            browserCacheSection().addControlled(locationLabel);
        }
        return locationLabel;
    }

    private JLabel cacheEncodingLabel() {
        if(cacheEncodingValue == null){
            cacheEncodingValue = new DialogLabel();
            browserCacheSection().addControlled(cacheEncodingValue);
        }
        return cacheEncodingValue;
    }
    

    private JLabel userNameLabel() {
        if(userNameValue == null){ 
            userNameValue =
                new DialogLabel(userNameTitle);
            browserCacheSection().addControlled(userNameValue);
        }
        return userNameValue;
    }
    
    private JLabel cacheMimeTypeLabel() {
        if(cacheMimeTypeValue == null){
            cacheMimeTypeValue = new DialogLabel();
            browserCacheSection().addControlled(cacheMimeTypeValue);
        }
        return cacheMimeTypeValue;
    }

    private JLabel fileNameLabel() {
        if(fileNameLabel == null){
            fileNameLabel = new DialogLabel(fileNameTitle);
            browserCacheSection().addControlled(fileNameLabel);
        }
        return fileNameLabel;
    }
    

    /**
     * The file section getters follow the same pattern and need fileInfoSection to exist first.
     */
    private DialogLabel fileOwnerLabel() {
        if (fileOwnerLabel == null) { 
			fileOwnerLabel = new DialogLabel(fileOwnerTitle);
            fileInfoSection().addControlled(fileOwnerLabel);
		}
        return fileOwnerLabel;
    }

    private DialogLabel lastModifiedLabel() {
        if (lastModifiedLabel == null) { 
			lastModifiedLabel =
					new DialogLabel(lastModifiedTitle);
			fileInfoSection().addControlled(lastModifiedLabel);
		}
        return lastModifiedLabel;
    }

    private DialogLabel fileLastAccessedLabel() {
        if (fileLastAccessedLabel == null) { 
			fileLastAccessedLabel =
					new DialogLabel(lastAccessTitle);
			fileInfoSection().addControlled(fileLastAccessedLabel);
		}
        return fileLastAccessedLabel;
    }
    
    private DialogLabel createDateLabel() {
        if (createDateLabel == null){ 
			createDateLabel = new DialogLabel(createDateTitle);
            fileInfoSection().addControlled(createDateLabel);
		}
        return createDateLabel;
    }
    
    private DialogLabel fileSizeLabel() {
        if (fileSizeLabel == null) {
			fileSizeLabel = new DialogLabel(fileSizeTitle);
			fileInfoSection().addControlled(fileSizeLabel);	
		}
        return fileSizeLabel;
    }

    /**
     * The hash getters need hashSection to exist first; hideHashes and showHashes depend on them
     * returning the same instances.
     */
    private JLabel sha1Label() {
		if (sha1Label == null) {
			sha1Label = new DialogLabel(sha1Title);
			hashSection().addControlled(sha1Label);
        }
        return sha1Label;
    }

    private JLabel md5Label() {
		if (md5Label == null) {
			md5Label = new DialogLabel(md5Title);
			hashSection().addControlled(md5Label);
        }
        return md5Label;
    }
    
    /**
     * Changes only the visibility of the four hash labels, not their text or the section's enabled
     * state.
     */
    protected void hideHashes() {
        md5Label().setVisible(false);
        sha1Label().setVisible(false);
        md5Value().setVisible(false);
        sha1Value().setVisible(false);
    }

    protected void showHashes() {
        md5Label().setVisible(true);
        sha1Label().setVisible(true); 
        md5Value().setVisible(true);
        sha1Value().setVisible(true);
    }
       
    private JLabel sha1Value() {
		if (sha1Value == null) {
			sha1Value = new DialogLabel();
			hashSection().addControlled(sha1Value);
        }
        return sha1Value;
    }

    private JLabel md5Value() {
		if (md5Value == null) {
			md5Value = new DialogLabel();
			hashSection().addControlled(md5Value);
        }
        return md5Value;
    }
    
    /**
     * Returns the field as it is, which is null before createBrowserCacheSection; the label
     * getters depend on that order.
     */
    private ToggleSwitch browserCacheSection() {
        return browserCacheSection;
    }

    /**
     * Creates the section once around the given separator; later calls return the existing one and
     * ignore both arguments.
     */
    private ToggleSwitch createBrowserCacheSection(JComponent component,
            boolean b) {
        if (browserCacheSection == null) {
            browserCacheSection = new ToggleSwitch(component, b);
        }
        return browserCacheSection;
    }

    private ToggleSwitch hashSection() {
        return hashSection;
    }

    private ToggleSwitch imageInfoSection() {
        return imageInfoSection;
    }      

    private ToggleSwitch fileInfoSection() {
        return fileInfoSection;
    }

    private ToggleSwitch createFileInfoSection(JComponent component,
            boolean b) {
        if (fileInfoSection == null) {
            fileInfoSection = new ToggleSwitch(component,
            b);
        }
        return fileInfoSection;
    }

    private ToggleSwitch createImageInfoSection(JComponent component,
            boolean b) {
        if (imageInfoSection == null) {
            imageInfoSection = new ToggleSwitch(component,
            b);
        }
        return imageInfoSection;
    }

    private ToggleSwitch createHashSection(JComponent component, boolean b) {
        if (hashSection == null) {
            hashSection = new ToggleSwitch(component, b);
        }
        return hashSection;
    }

    private JLabel crawledIconLabel() {
		if (crawledIconLabel == null) {
			crawledIconLabel = new DialogLabel();
		}
		return crawledIconLabel;
	}
	
	private JLabel certifiedIconLabel() {
		if (certifiedIconLabel == null) {
			certifiedIconLabel = new DialogLabel();
		}
		return certifiedIconLabel;
	}

	private JLabel fileOwnerValue() {
		if (fileOwnerValue == null) {
			fileOwnerValue = new DialogLabel();
			fileInfoSection().addControlled(fileOwnerValue);
		}
		return fileOwnerValue;
	}

	private JLabel lastModifiedValue() {
		if (lastModifiedValue == null) {
			lastModifiedValue = new DialogLabel();
			fileInfoSection().addControlled(lastModifiedValue);
		}
		return lastModifiedValue;
	}

	private JLabel lastAccessedValue() {
		if (lastAccessedValue == null) {
			lastAccessedValue = new DialogLabel();
			fileInfoSection().addControlled(lastAccessedValue);
		}
		return lastAccessedValue;
	}
	
	private JLabel createDateValue() {
		if (createDateValue == null) {
			createDateValue = new DialogLabel();
			fileInfoSection().addControlled(createDateValue);
		}
		return createDateValue;
	}
	
	private JLabel fileSizeValue() {
		if (fileSizeValue == null) {
			fileSizeValue = new DialogLabel();
			fileInfoSection().addControlled(fileSizeValue);
		}
		return fileSizeValue;
	}
	
	/**
	 * Plain JLabel with the default font and no section, like the file name value.
	 */
	private JLabel locatedAtValue() {
		if (locatedAtValue == null) {
			locatedAtValue = new JLabel();
		}
		return locatedAtValue;
	}
	
	/**
	 * Despite its name, it shows the submission's MIME type in the image type row.
	 */
	private JLabel imageCreateDateValue() {
		if (imageCreateDateValue == null) {
			imageCreateDateValue = new DialogLabel();
			imageInfoSection().addControlled(imageCreateDateValue);
		}
		return imageCreateDateValue;
	}

	private JLabel imageTypeLabel() {
		if (imageTypeLabel == null) {
			imageTypeLabel = new DialogLabel(imageTypeTitle);
			imageInfoSection().addControlled(imageTypeLabel);
		}
		return imageTypeLabel;
	}
	
	private JLabel resolutionLabel() {
		if (resolutionLabel == null) {
			resolutionLabel = new DialogLabel(resolutionTitle);
			imageInfoSection().addControlled(resolutionLabel);
		}
		return resolutionLabel;
	}

	private JLabel resolutionValue() {
		if (resolutionValue == null) {
			resolutionValue = new DialogLabel();
			imageInfoSection().addControlled(resolutionValue);
		}
		return resolutionValue;
	}

	/**
	 * Starts as a run of spaces so the row has some width before the first name arrives.
	 */
	private JLabel filenameLabelValue() {
		if (filenameValue == null) {
			filenameValue = new JLabel("                      "); //$NON-NLS-1$
		}
		return filenameValue;
	}
 
	
	/**
	 * Keeps the part after the last platform separator. With a backslash separator, C:\img\a.jpg
	 * gives index 6 and then a.jpg. Without any separator the whole string is kept, and null is
	 * passed to setText unchanged.
	 */
	public void setFilename(String filename) {
		// show only the last path element
		if (filename != null){
			int fileSeparatorIndex = filename.lastIndexOf(
						fileSeparator);
			filename = fileSeparatorIndex == -1 ? filename : filename
						.substring(fileSeparatorIndex + 1);
		}
		filenameLabelValue().setText(filename);
	}

	/**
	 * Both sides must be positive: 640 and 480 give 640x480, while a zero or negative side clears
	 * the text, which is what clearInfo uses with (0, 0).
	 */
	public void setResolution(int width, int height) {
		if (width > 0 && height > 0) {
			resolutionValue().setText(width + "x" + height); //$NON-NLS-1$
		} else {
			resolutionValue().setText(null);
		}
	}

	public void setImageCreateDate(String imageCreateDate) {
		imageCreateDateValue().setText(imageCreateDate);
	}

	/**
	 * Chooses the domain title when the location comes from a cache record and the plain title
	 * otherwise.
	 */
	private void setLocatedAtDomain(boolean isDomain) {
		locatedAtLabel().setText(isDomain ? locatedAtDomainTitle : locatedAtTitle);
	}

	public void setLocatedAt(String locatedAt) {
		locatedAtValue().setText(locatedAt);
	}

	/**
	 * Zero or less blanks the value; 2048 shows as 2048, the raw count with no unit.
	 */
	public void setFileSize(long fileSize) {
		fileSizeValue().setText(fileSize > 0 ? Long.toString(fileSize) : null);
	}

	/**
	 * Stores the submission and fills each row from it. A cache record is taken only when the
	 * submission is a CacheRecordItem. In that case the located-at row shows the record's domain
	 * under the domain title; otherwise it shows the submission's directory.
	 */
	public void setSubmission(ImageSubmission fileInfo) {
		this.currentFileInfo = fileInfo;
		if (fileInfo != null) {
			setFilename(currentFileInfo.getFilename());
			setFileSize(currentFileInfo.getFilesize());
			setCreateDate(currentFileInfo.getCreateDate());
			setLastAccessed(currentFileInfo.getLastAccessDate());
			setLastModified(currentFileInfo.getModifiedDate());
			setFileOwner(currentFileInfo.getFileOwner());
			// The MIME type goes into the image type row through setImageCreateDate.
			setImageCreateDate(currentFileInfo.getMimeType());
			setResolution(currentFileInfo.getWidth(), currentFileInfo
					.getHeight());
			setCrawled(currentFileInfo.isCrawled());
			setCertified(currentFileInfo.isCertified());
			// setHashes decides the hash section's enabled state from whether a signature is
			// present.
			setHashes(currentFileInfo.getSignatureMatch().getSignature());
            CacheRecord cacheRecord = null;
            if (fileInfo instanceof CacheRecordItem){
                CacheRecordItem cacheRecordItem = (CacheRecordItem)fileInfo;
                cacheRecord = cacheRecordItem.getCacheRecord();
            }
            setCacheRecord(cacheRecord);    
            setLocatedAtDomain(cacheRecord != null);    
            setLocatedAt(cacheRecord == null ? currentFileInfo.getDirectory()
					: cacheRecord.getDomain());
			// Only the file and image sections are enabled here; setCacheRecord and setHashes have
			// already set the cache and hash sections.
			imageInfoSection().setEnabled(true);
			fileInfoSection().setEnabled(true);
		} else {
			// For a null submission, clearInfo blanks the shown values and disables the sections.
			clearInfo();
            setCacheRecord((CacheRecord)null);
        }
	}

	/**
	 * Null disables and deselects the section and blanks both values. Otherwise it enables the
	 * section and shows the MD5 and SHA-1 strings upper-cased, so ab12 appears as AB12.
	 */
	private void setHashes(Signature signature) {
		if (signature == null) {
			hashSection().setEnabled(false);
			hashSection().deselect();
		}
		else {
			hashSection().setEnabled(true);
		}
		if (signature != null) {
			md5Value().setText(signature.getMd5String().toUpperCase());
			sha1Value().setText(signature.getSha1String().toUpperCase());
		} else {
			md5Value().setText(emptyText);
			sha1Value().setText(emptyText);
		}
	}

	/**
	 * Sets the icon for true and removes it for false; setCertified works the same way with its
	 * own icon.
	 */
	private void setCrawled(boolean value) {
		crawledIconLabel().setIcon(value ? crawledIcon : null);
	}

	private void setCertified(boolean value) {
		certifiedIconLabel().setIcon(value ? certifiedIcon : null);
	}

	private void setFileOwner(String fileOwner) {
		fileOwnerValue().setText(fileOwner);
	}

	/**
	 * Zero is treated as no date and shows an empty string. Any other value is milliseconds since
	 * the epoch, formatted with dateFormat; the two setters below follow the same rule.
	 */
	private void setLastModified(long lastModified) {
		String value = ""; //$NON-NLS-1$
		if (lastModified != 0) {
			value = dateFormat.format(new Date(lastModified));
		}
		lastModifiedValue().setText(value);
	}

	private void setLastAccessed(long lastAccessed) {
		String value = ""; //$NON-NLS-1$
		if (lastAccessed != 0)
			value = dateFormat.format(new Date(lastAccessed));
		lastAccessedValue().setText(value);
	}

	private void setCreateDate(long createDate) {
		String value = ""; //$NON-NLS-1$
		if (createDate != 0) {
			value = dateFormat.format(new Date(createDate));
		}
		createDateValue().setText(value);
	}

	/**
	 * Only a ClearImageEvent acts here; any other event is ignored.
	 */
	public void onSelectionChanged(AppEvent event) {
		if (event instanceof ClearImageEvent) {
			clearInfo();
		}
	}

	/**
	 * Resets the values through the same setters with empty inputs (null, 0 or false), so the
	 * blank state matches what those setters produce for missing data. It disables all four
	 * sections: image and file here, hash and cache through setHashes and setCacheRecord.
	 */
	private void clearInfo() {
		setCrawled(false);
		setCertified(false);
		setFilename((String)null);
		setLocatedAt(null);
		setResolution(0, 0);
		setFileSize(0);
		setLastAccessed(0);
		setLastModified(0);
		setCreateDate(0);
		setFileOwner(null);
		setImageCreateDate(null);
		setHashes((Signature)null);
        setCacheRecord((CacheRecord)null); 
		imageInfoSection().setEnabled(false);
        fileInfoSection().setEnabled(false);
	}

	public void clear() {
	}

    private JLabel cacheDateLabel(){
        if(cacheDateValue == null){
            cacheDateValue = new DialogLabel();
            browserCacheSection().addControlled(cacheDateValue);
        }
        return cacheDateValue;
    }


    /**
     * Title label for the cache last-modified row; it reuses the file section's last-modified
     * title.
     */
    private JLabel cacheLastModifiedLabelValue(){ 
        if(cacheLastModifiedLabel == null) {
            cacheLastModifiedLabel =  new DialogLabel(lastModifiedTitle);
            browserCacheSection().addControlled(cacheLastModifiedLabel);
        }
        return cacheLastModifiedLabel;
    }
    
    private JLabel cacheVersionValue(){
        if(cacheVersionValue == null){
            cacheVersionValue = new DialogLabel();
            browserCacheSection().addControlled(cacheVersionValue);
        }
        return cacheVersionValue;
    }

    private JLabel cacheOwnerLabel(){
        if(cacheOwnerValue == null){
            cacheOwnerValue = new DialogLabel();
            browserCacheSection().addControlled(cacheOwnerValue);
        }
        return cacheOwnerValue;
    }
    
    private JLabel urlLabel(){
        if(urlLabel == null) {
            urlLabel = new DialogLabel(urlTitle);
        browserCacheSection().addControlled(urlLabel);
        }
        return urlLabel;
    }
    private JLabel cacheNameValue(){
        if(cacheNameValue == null){
            cacheNameValue = new DialogLabel();
            browserCacheSection().addControlled(cacheNameValue);
        }
        return cacheNameValue;
    }

    private JLabel browserTypeLabel(){
        if(browserTypeLabel == null) {
            browserTypeLabel = new DialogLabel(browserTypeTitle);
            browserCacheSection().addControlled(browserTypeLabel);
        }
        return browserTypeLabel;
    }    
    
    /**
     * Null blanks each cache value, then disables and deselects the section. Otherwise the values
     * come from the record, and a null date shows as no text. The content length is always written
     * as a number, so a length of 0 shows as 0, unlike setFileSize, which blanks zero.
     */
    private void setCacheRecord(CacheRecord record){
        if(record == null){
            cacheNameValue().setText(emptyText.intern());
            cacheDateLabel().setText(emptyText.intern());
            cacheVersionValue().setText(emptyText.intern());
            cacheOwnerLabel().setText(emptyText.intern());
            cacheMimeTypeLabel().setText(emptyText.intern());
            cacheEncodingLabel().setText(emptyText.intern());
            cacheUrlLabel().setText(emptyText.intern());
            cacheKeyLabel().setText(emptyText.intern());
            cacheContentLengthLabel().setText(emptyText.intern());
            cacheExpiryDateLabel().setText(emptyText.intern());
            browserCacheSection().setEnabled(false);
            browserCacheSection().deselect();
        }
        else {
            browserCacheSection().setEnabled(true);
            // The browser type text comes from BrowserNames for this record.
            cacheNameValue().setText(BrowserNames.browserTypeOf(record));
            cacheDateLabel().setText(record.getLastModified() != null ? dateFormat.format(record.getLastModified())
                    : null);
            cacheOwnerLabel().setText(record.getUrl());
            cacheMimeTypeLabel().setText(record.getFileName());
            cacheEncodingLabel().setText(record.getUserName());
            cacheUrlLabel().setText(record.getLocation());
            cacheKeyLabel().setText(record.getCacheKey());
            cacheContentLengthLabel().setText(Long.toString(record
                    .getContentLength()));
            cacheExpiryDateLabel().setText(record.getLastAccessed() != null ? dateFormat
                    .format(record.getLastAccessed()) : null);
        }
    }
    /**
     * JLabel that always uses labelFont. Every section label is one of these, unlike the plain
     * JLabels in the name and location rows.
     */
    private static class DialogLabel extends JLabel {
        public DialogLabel(){
            this.setFont(labelFont);
        }

        public DialogLabel(String label){
            super(label);
            this.setFont(labelFont);
        }
       }

}
