/*
 * Fills a component area with a vertical gradient that runs from the first color at the top to the
 * second color at the bottom edge. CategoryTab uses it to draw white fading into the category
 * color. The shorter paint method forwards to the full one.
 */
package com.tortelix.viewer.tabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import net.infonode.gui.componentpainter.AbstractComponentPainter;
import net.infonode.util.Direction;

public class GradientPainter extends AbstractComponentPainter {
	
	private static final long	serialVersionUID	= 1L;
	private Color				firstColor;
	private Color				secondColor;
	
	public GradientPainter(Color color1, Color color2) {
		this.firstColor = color1;
		this.secondColor = color2;
	}
	
	/**
	 * Returns null because the painter has no single color to report.
	 */
	public Color getColor(Component component) {
		return null;
	}
	
	public void paint(Component component, Graphics graphics, int left, int top, int right, int bottom) {
		paint(component, graphics, left, top, right, bottom, Direction.RIGHT, false, false);
	}
	
	public void paint(Component component, Graphics graphics, int left, int top, int right, int bottom, Direction dir,
			boolean paintHorizontally, boolean paintVertically) {
		// Left, top, direction and flags are ignored: the gradient is anchored at the origin and
		// the fill covers 0 to right by 0 to bottom, so right and bottom act as width and height.
		GradientPaint gp = new GradientPaint(0.0f, 0.0f, this.firstColor, 0.0f, bottom, this.secondColor);
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, right, bottom);
	}
}
