/*
 * Fills a component with a vertical gradient, from the start color at the top to the end color at
 * the bottom edge.
 */
package com.tortelix.viewer.categorytabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import net.infonode.gui.componentpainter.AbstractComponentPainter;
import net.infonode.util.Direction;

public class GradientPainter extends AbstractComponentPainter {

	private static final long serialVersionUID = 1L;
	private Color startColor;
	private Color endColor;

	public GradientPainter(Color startColor, Color endColor) {
		super();
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public Color getColor(Component c) {
		return null;
	}

	/**
	 * Delegates to the full form with fixed focus arguments that it does not read.
	 */
	public void paint(Component c, Graphics g, int x, int y, int width, int height) {
		paint(c, g, x, y, width, height, Direction.RIGHT, false, false);
	}

	public void paint(Component c, Graphics g, int x, int y, int width, int height, Direction focusSide, boolean neighbourFocused, boolean swapColors) {
		// Gradient and fill start at (0,0), not at x and y; with height 20 the start color sits at
		// row 0 and the end color at row 20.
		GradientPaint gradient = new GradientPaint(0, 0, startColor, 0, height, endColor);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, width, height);
	}
}
