/*
 * Shows an undecorated window with a background image and a localized loading message in large
 * white text. The constructor builds the layout once, packs the window and centres it on screen,
 * and close disposes of it. Static fields load the message bundle and the loading text at class
 * initialisation.
 */
package com.tortelix.viewer.splash;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.ImagePanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.commons.resources.Messages;

public class SplashWindow extends JWindow {
	
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	
	private static final String BACKGROUND_PATH = "/com/tortelix/viewer/images/login_screen.jpg";
	
	private static final Font TITLE_FONT = new Font("Dialog", Font.BOLD, 24);
	
	/**
	 * This field must stay declared after messages, because static fields are set in source order
	 * and messages would otherwise still be null.
	 */
	private static final String loadingMessage = messages.getMessage("LoadingDialog.message");
	
	private JLabel messageLabel;
	
	public SplashWindow() {
		buildLayout();
	}

	public void close(){
		this.dispose();	
	}
	
	private void buildLayout() {
		JPanel wrapper = new ImagePanel(BACKGROUND_PATH);
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));

		JPanel horizontalWrapper = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		messagePanel.add(getMessageLabel());

		horizontalWrapper.add(messagePanel);
		// Both panels are transparent, so the background image shows around the message.
		messagePanel.setOpaque(false);
		horizontalWrapper.setOpaque(false);

		// A fixed 290-pixel strut pushes the message down the image, and the glue below takes the
		// leftover height.
		wrapper.add(Box.createVerticalStrut(290));
		wrapper.add(horizontalWrapper);
		wrapper.add(Box.createVerticalGlue());

		getContentPane().add(wrapper);

		pack();
		// Passing null centres the packed window on the screen.
		setLocationRelativeTo(null);
	}
	
	private JLabel getMessageLabel(){
		if(messageLabel == null){
			messageLabel = new JLabel(loadingMessage);
			messageLabel.setFont(TITLE_FONT);
			messageLabel.setForeground(Color.white);
		}
		return messageLabel;
	}

	/**
	 * Opens the splash on the event thread so it can be viewed alone.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				new SplashWindow().setVisible(true);
			}			
		});
	}
	

}
