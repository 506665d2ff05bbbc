/*
 * Builds a transparent Swing panel showing one alert: its title, photo, description, a logo, the
 * case number, the published date and a link button that opens the alert's URL in a browser. The
 * constructor calls layoutAlert once, and it fills a MigLayout grid row by row. Each lazy getter
 * creates its component on the first call and returns that same instance afterwards, so arguments
 * on later calls are ignored. The caption and value labels share static fonts. main builds a
 * sample alert on the Swing event thread so the panel can be viewed alone.
 */
package com.tortelix.viewer.missing;

import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.responses.NCMCClientAlert;
import com.tortelix.viewer.LinkButton;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class MissingChildAlertPanel extends JPanel {
	
	private static final ImageIcon LOGO_ICON = ResourceLoader.load("/com/tortelix/viewer/images/ncmc/logo.gif", 67,108);
	/**
	 * Short date style in the default locale, used only for the published-date row.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
	
	private LinkButton moreInfoButton;
	private JTextArea descriptionArea;
	private ImageIcon photoIcon;
	private JLabel logoLabel;

	private static final Font CAPTION_FONT = new Font("Dialog", Font.BOLD, 9);
	private static final Font VALUE_FONT = new Font("Dialog", Font.PLAIN, 9);
	
	public MissingChildAlertPanel(NCMCClientAlert alert) {
		layoutAlert(alert);
		setOpaque(false);
	}

	private void layoutAlert(NCMCClientAlert alert) {
		setLayout(new MigLayout(""));
		
		// The title spans every column, is centred and ends its row with an unrelated-size gap
		// above the content.
		add(new TitleLabel(alert.getTitle()),"span, align center, wrap unrelated");
		// spany lets the photo cell run down all later rows, so the captions and values line up to
		// its right.
		add(new JLabel(getPhotoIcon(alert.getImage())), "spany");
		add(new CaptionLabel("Description:"),"top, align right");
		add(getDescriptionArea(alert.getDescription()),"");
		// The logo closes the first content row, so the case-number row starts below it.
		add(getLogoLabel(),"top, wrap");
		add(new CaptionLabel("Case #:"), "align right");
 		// Concatenating with an empty string turns the numeric case number into label text.
 		add(new ValueLabel("" + alert.getCaseNumber()), "wrap");
		add(new CaptionLabel("Missing Date:"), "align right, top");
		add(new ValueLabel(DATE_FORMAT.format(alert.getPublishedDate())),", top");
		// The link button shares the last row with the date, right-aligned and top-aligned.
		add(getMoreInfoButton(alert),"align right, top");
	}

	private JLabel getLogoLabel() {
		if (logoLabel == null){
			logoLabel = new JLabel(LOGO_ICON);
		}
		return logoLabel;
	}

	/**
	 * Once the icon is cached, the image argument is ignored on later calls.
	 */
	private ImageIcon getPhotoIcon(BufferedImage image) {
		if (photoIcon == null){
			photoIcon = new ImageIcon(image);
		}
		return photoIcon;
	}

	private JTextArea getDescriptionArea(String description) {
		if (descriptionArea == null){
			descriptionArea = new JTextArea(description,4,30);
			descriptionArea.setWrapStyleWord(true);
			descriptionArea.setLineWrap(true);
			descriptionArea.setEditable(false);
			descriptionArea.setOpaque(false);
			descriptionArea.setFont(VALUE_FONT);
		}
		return descriptionArea;
	}

	/**
	 * The alert is captured final so the listener can read its URL when the button is clicked.
	 */
	private LinkButton getMoreInfoButton(final NCMCClientAlert alert) {
		if (moreInfoButton == null){
			moreInfoButton = new LinkButton("More Info >>>","blue","-2");
			moreInfoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BrowserLauncher.open(alert.getUrl());
				
				}
			});
		}
		return moreInfoButton;
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				NCMCClientAlert alert = new NCMCClientAlert();
				alert.setImage(ResourceLoader.load("/com/tortelix/viewer/images/ncmc/child.jpg"));
				alert.setCaseNumber(123443);
				alert.setId(4);
				alert.setDescription("Jamie was last seen on April 25, 2008. She may be in the company of her non-custodial father. They may still be in the local area or they may travel to Nevada or Mexico. Jamie has a streak of red hair on the back of her head. She has a small scar on her forehead.");
				alert.setTitle("Missing Child Alert");
				alert.setUrl("http://www.company.example");
				alert.setPublishedDate(new Date());
				
				JFrame frame = new JFrame("Test");
				
				frame.getContentPane().add(new MissingChildAlertPanel(alert));
				frame.pack();
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
			
		});

	}
	
    /**
     * Non-static inner class, so it needs an enclosing panel instance, and each label builds its
     * own Font.
     */
    public class TitleLabel extends JLabel {
    	private final Font titleFont = new Font("Dialog", Font.BOLD, 12);
		public TitleLabel(String s) {
			super(s);
			setFont(titleFont);		
		}
    }
    
    /**
     * Static nested class, so it can be created without a panel instance, using the shared caption
     * font.
     */
    public static class CaptionLabel extends JLabel {
    	public CaptionLabel(String s) {
			super(s);
			setFont(CAPTION_FONT);
			setOpaque(false);
		}
    }
    
    /**
     * Static nested class, using the shared value font and drawn transparent over the panel.
     */
    public static class ValueLabel extends JLabel {
    	public ValueLabel(String s) {
			super(s);
			setFont(VALUE_FONT);
			setOpaque(false);
		}
    }


}
