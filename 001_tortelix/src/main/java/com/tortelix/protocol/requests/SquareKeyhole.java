/*
 * A rectangular keyhole that keeps its bounds in the inherited keyhole field as a
 * Rectangle2D.Double and reports SQUARE_KEYHOLE as its shape.
 */
package com.tortelix.protocol.requests;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SquareKeyhole extends Keyhole
{
	private static final long serialVersionUID = 3337049233832962032L;

	public SquareKeyhole(SquareKeyhole keyhole)
	{
		// Shares the same rectangle object, so setOrigin on either keyhole moves both.
		this.keyhole = keyhole.keyhole;
	}
	public SquareKeyhole(int x, int y, int w, int h)
	{
		keyhole = new Rectangle2D.Double(x, y, w, h);
	}

	public SquareKeyhole(double x, double y, double width, double height)
	{
		keyhole = new Rectangle2D.Double(x, y, width, height);
	}

	public double getArea()
	{
		return keyhole.getWidth() * keyhole.getHeight();
	}
	
	public void setSize(int width, int height)
	{
		int x, y;
		
		// The int casts truncate the origin, so x = 2.7 becomes 2 after resizing.
		x = (int)keyhole.getX();
		y = (int)keyhole.getY();

		keyhole = new Rectangle2D.Double(x, y, width, height);
	}
	
	public Keyhole clone()
	{
		// Builds a new rectangle, so the clone moves independently of the original.
		return new SquareKeyhole(keyhole.getX(), keyhole.getY(), keyhole.getWidth(), keyhole.getHeight());
	}
	
	public int getShape()
	{
		return KeyholeTypes.SQUARE_KEYHOLE;
	}
	
	public void setOrigin(Point p)
	{
		((Rectangle2D.Double)keyhole).x = p.x;
		((Rectangle2D.Double)keyhole).y = p.y; 
	}
	
	public void setOrigin(Point2D.Double p)
	{
		((Rectangle2D.Double)keyhole).x = p.x;
		((Rectangle2D.Double)keyhole).y = p.y; 
	}
	
	public void setSize(double width, double height)
	{
		keyhole = new Rectangle2D.Double(getDoubleX(), getDoubleY(), width, height);
	}
}
