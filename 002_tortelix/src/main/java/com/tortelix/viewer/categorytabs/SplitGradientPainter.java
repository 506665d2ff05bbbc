package com.tortelix.viewer.categorytabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import net.infonode.gui.componentpainter.AbstractComponentPainter;
import net.infonode.util.Direction;

/**
 * Paints a vertical gradient that is secondColor at the top and bottom edges and firstColor at the
 * vertical middle.
 */
public class SplitGradientPainter extends AbstractComponentPainter {

	/**
	 * Serial version id for the object.
	 */
	private static final long serialVersionUID = 1L;
	private Color firstColor;
	private Color secondColor;
	
	/**
	 * Constructor
	 * @param firstColor	color at the vertical middle
	 * @param secondColor	color at the top and bottom edges
	 */
	public SplitGradientPainter(Color firstColor, Color secondColor) {
		super();
		this.firstColor = firstColor;
		this.secondColor = secondColor;
	}

	public Color getColor(Component c) {
		// No single colour represents this painter, so null is returned.
		return null;
	}

	/* (non-Javadoc)
	 * @see net.infonode.gui.componentpainter.AbstractComponentPainter#paint(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public void paint(Component c, Graphics g, int x, int y, int width, int height) {
		// The direction and flags are fixed here and ignored by the full overload.
		paint(c, g, x, y, width, height, Direction.RIGHT, false, false);
	}

	/**
	 * Paints the {@link Graphics} provided with two gradients, top half and bottom half
	 */
	public void paint(Component c, Graphics g, int x, int y, int width, int height, Direction focusSide, boolean neighbourFocused, boolean swapColors) {
		// Drawing starts at 0,0 and ignores x and y. For height 20 the top half covers rows 0–9
		// and the bottom half rows 10–19, meeting in firstColor at row 10.
		GradientPaint gradient = new GradientPaint(0, 0, secondColor, 0, (float) height / 2, firstColor);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, width, height/2);
		GradientPaint gradient2 = new GradientPaint(0, (float) height / 2, firstColor, 0, height, secondColor);
		g2d.setPaint(gradient2);
		g2d.fillRect(0, height/2, width, height/2);
	}
}
