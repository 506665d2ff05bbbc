package com.tortelix.viewer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * 
 * LinkButton
 * 
 * Used in place of a text hyperlink
 *
 */
public class LinkButton extends JButton implements MouseListener {
	
	private String normalText;
	private String hoverText;
	
	/**
	 * Defaults to the text "Link" in blue.
	 */
	public LinkButton() { this("Link", "blue");}
	
	/**
	 * Creates a new LinkButton with the given attributes
	 * 
	 * 
	 * @param text the text of the link
	 * @param color the color of the link text
	 * @param size the size of the link text
	 */
	public LinkButton(String text, String color, String size) {
		// size must be non-null; an empty size leaves the size attribute out.
		if(size.length() != 0){
			normalText = "<html><Font color='" + color + "' size='"+size+"'>"
			+ text + "</font></html>";
			// The hover text is the same markup with the text underlined.
			hoverText="<html><Font color='" + color + "' size='"+size+"'><u>"
			+ text + "</u></font></html>";
		}
		else{
			normalText = "<html><Font color='" + color + "'>"
			+ text + "</font></html>";
			hoverText="<html><Font color='" + color + "'><u>"
			+ text + "</u></font></html>";
		}
		setText(normalText);
		// Border, fill and focus painting are turned off so only the text shows, like a link.
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	    setBorderPainted(false);
	    setContentAreaFilled(false);	   
	    setFocusPainted(false);
	    addMouseListener(this);
		
	}
	
	public LinkButton(String text, String color) {
		this(text, color, "");
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
	    // Hovering shows the hand cursor and the underline; mouseExited undoes both.
	    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    setText(hoverText);
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {
	    setCursor(Cursor.getDefaultCursor());
	    setText(normalText);
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent arg0) {

	}

}
