/*
 * Fills a component area with a vertical gradient mirrored about its middle: the second color at
 * the top and bottom edges and the first color in the center. Each half gets its own GradientPaint
 * and its own fill. The shorter paint method forwards to the full one.
 */
package com.tortelix.viewer.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import net.infonode.gui.componentpainter.AbstractComponentPainter;
import net.infonode.util.Direction;

public class MirroredGradientPainter extends AbstractComponentPainter {
	
	private static final long	serialVersionUID	= 1L;
	private Color				firstColor;
	private Color				secondColor;
	
	public MirroredGradientPainter(Color color1, Color color2) {
		this.firstColor = color1;
		this.secondColor = color2;
	}
	
	public Color getColor(Component component) {
		return null;
	}
	
	public void paint(Component component, Graphics graphics, int left, int top, int right, int bottom) {
		paint(component, graphics, left, top, right, bottom, Direction.RIGHT, false, false);
	}
	
	public void paint(Component component, Graphics graphics, int left, int top, int right, int bottom, Direction dir,
			boolean paintHorizontally, boolean paintVertically) {
		// Left, top and the direction arguments are ignored, and coordinates start at the origin.
		// Example with bottom 20: the upper rectangle covers rows 0 to 9 as second fades to first,
		// and the lower one starts at row 10 as first fades back to second.
		GradientPaint gp = new GradientPaint(0.0f, 0.0f, this.secondColor, 0.0f, bottom / 2.0f, this.firstColor);
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, right, bottom / 2);
		// The second gradient starts exactly where the first one ends, so the middle row has the
		// first color from both sides with no visible seam.
		gp = new GradientPaint(0.0f, bottom / 2.0f, this.firstColor, 0.0f, bottom, this.secondColor);
		((Graphics2D) graphics).setPaint(gp);
		g2d.fillRect(0, bottom / 2, right, bottom / 2);
	}
}
