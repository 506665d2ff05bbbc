/*
 * Paints the image view, then, unless zoomed or the keyhole is being edited, draws the outline of
 * the keyhole2 shape on top.
 */
package com.tortelix.viewer;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class KeyholeCanvas extends ImageViewPanel {
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.zoomed) return;
		drawKeyhole2(g);	
	}

	
	public void drawKeyhole2(Graphics g) {
		if (getKeyhole2() == null) return;		
		if (!this.keyholeEditing) {
			Graphics2D g2 = (Graphics2D)g;
			g2.draw(getKeyhole2().getKeyhole());	
		}
	}
	
}
