/*
 * Keyhole variant backed by an Ellipse2D.Double whose bounding box gives position and size.
 * Resizing replaces the ellipse with a new one at the current origin, while setOrigin edits the
 * existing ellipse's x and y in place; that cast throws ClassCastException if keyhole holds
 * another shape.
 */
package com.tortelix.protocol.requests;

import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class CircleKeyhole extends Keyhole 
{
	private static final long serialVersionUID = 8941259201020393108L;
	public CircleKeyhole(final int x, final int y, final int w, final int h) 
	{
		keyhole = new Ellipse2D.Double(x, y, w, h);
	}

	public CircleKeyhole(final double x, final double y, final double width, final double height) 
	{
		keyhole = new Ellipse2D.Double(x, y, width, height);
	}

	@Override
	public double getArea()
	{
		// Ellipse area pi*a*b with semi-axes width/2 and height/2; e.g. width 10, height 4 gives
		// 10*pi, about 31.4.
		return Math.PI*keyhole.getWidth()*keyhole.getHeight()/4;
	}

	@Override
	public void setSize(int width, int height)
	{
		// This overload truncates the origin to int, so an origin x of 2.7 moves to 2 when resized
		// this way.
		final int x = (int) keyhole.getX();
		final int y = (int) keyhole.getY();
		keyhole= new Ellipse2D.Double(x,y,width,height);
	}

	@Override
	public void setSize(double width, double height)
	{
		keyhole= new Ellipse2D.Double(this.getDoubleX(),this.getDoubleY(),width,height);

	}

	/**
	 * {@inheritDoc}
	 * @see com.tortelix.protocol.requests.Keyhole#clone()
	 */
	@Override
	public Keyhole clone() {
		return(new CircleKeyhole(keyhole.getX(),keyhole.getY(),keyhole.getWidth(),keyhole.getHeight()));
	}

	/**
	 * {@inheritDoc}
	 * @see com.tortelix.protocol.requests.Keyhole#getShape()
	 */

	@Override
	public int getShape() {
		return(1);
	}

	/**
	 * {@link com.tortelix.protocol.requests.Keyhole#setOrigin(java.awt.Point)}
	 */
	@Override
	public void setOrigin( Point p )
	{
		((Ellipse2D.Double) keyhole).x = p.x;
		((Ellipse2D.Double) keyhole).y = p.y;
	}

	/**
	 * {@link com.tortelix.protocol.requests.Keyhole#setOrigin(java.awt.geom.Point2D.Double)}
	 */
	@Override
	public void setOrigin( Point2D.Double p )
	{
		((Ellipse2D.Double) keyhole).x = p.x;
		((Ellipse2D.Double) keyhole).y = p.y;
	}
}
