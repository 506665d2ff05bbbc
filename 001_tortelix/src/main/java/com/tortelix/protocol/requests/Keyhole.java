/*
 * Abstract base for a serializable region on an image, wrapping a RectangularShape whose bounding
 * box supplies origin and size. Subclasses create the shape and implement setOrigin and setSize,
 * while this class derives getters, bounds, hit tests and resize or scale operations from them.
 * The selection flag is transient, so it reads false after deserialization.
 */
package com.tortelix.protocol.requests;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.io.Serializable;

public abstract class Keyhole implements Serializable
{
	static final long serialVersionUID = -6523676112579354449L;
	protected RectangularShape keyhole;
	private transient boolean bSelected;
	protected int id;

	public abstract double getArea();

	public abstract void setOrigin(Point p);

	public abstract void setOrigin(Point2D.Double p);

	public Shape getKeyhole()
	{
		return keyhole;
	}

	@Deprecated
	protected Point calcCenterPoint()
	{
		Point pt = new Point();
		// Adds half the size to the corner and truncates, e.g. x 3 with width 5 gives 5.5, stored
		// as 5.
		pt.x = (int) (keyhole.getX() + keyhole.getWidth() / 2);
		pt.y = (int) (keyhole.getY() + keyhole.getHeight() / 2);
		return pt;
	}

	protected Point2D.Double calcDoubleCenterPoint()
	{
		Point2D.Double pt = new Point2D.Double();
		pt.x = this.getDoubleX() + this.getDoubleWidth() / 2;
		pt.y = this.getDoubleY() + this.getDoubleHeight() / 2;
		return pt;
	}

	public int getHeight()
	{
		return (int) keyhole.getHeight();
	}

	public double getDoubleHeight()
	{
		return keyhole.getHeight();
	}

	public int getWidth()
	{
		return (int) keyhole.getWidth();
	}

	public double getDoubleWidth()
	{
		return keyhole.getWidth();
	}

	public int getX()
	{
		return (int) keyhole.getX();
	}

	public double getDoubleX()
	{
		return keyhole.getX();
	}

	public int getY()
	{
		return (int) keyhole.getY();
	}

	public double getDoubleY()
	{
		return keyhole.getY();
	}

	public Point getOrigin()
	{
		return new Point((int) keyhole.getX(), (int) keyhole.getY());
	}

	public Point2D.Double getDoubleOrigin()
	{
		return new Point2D.Double(this.getDoubleX(), this.getDoubleY());
	}

	@Deprecated
	public abstract void setSize(int width, int height);

	public abstract void setSize(double width, double height);

	public Rectangle getBounds()
	{
		Rectangle rect = this.getKeyhole().getBounds2D().getBounds();
		return rect;
	}

	@Override
	public abstract Keyhole clone();

	public boolean contains(Point currentLocation)
	{
		return this.getKeyhole().contains(currentLocation);
	}

	public void setSelected(boolean bSelected)
	{
		this.bSelected = bSelected;
	}

	public boolean isSelected()
	{
		return this.bSelected;
	}

	public void resize(double width, int height)
	{
		// Keeps the centre fixed: the new corner is centre minus half the new size, set before the
		// size because CircleKeyhole's setSize keeps the current origin; e.g. x 0, width 10
		// resized to 4 gives centre 5 and new x 3.
		Point2D.Double pt = this.calcDoubleCenterPoint();
		pt.x = pt.x - (width / 2);
		pt.y = pt.y - (height / 2);
		this.setOrigin(pt);
		this.setSize(width, height);
	}

	public void resize(double scaleFactor)
	{
		// Multiplies both dimensions, e.g. factor 2 on 10x4 gives 20x8; where the origin ends up
		// is left to setSize.
		double w = this.getDoubleWidth() * scaleFactor;
		double h = this.getDoubleHeight() * scaleFactor;
		this.setSize(w, h);
	}

	public void scale(double scaleFactor)
	{
		// Scales the size first, then multiplies the origin too, so the whole region maps into a
		// coordinate space scaled by the same factor; e.g. origin (5,3) with factor 2 moves to
		// (10,6).
		this.resize(scaleFactor);
		Point2D.Double pt = this.getDoubleOrigin();
		pt.x = pt.x * scaleFactor;
		pt.y = pt.y * scaleFactor;
		this.setOrigin(pt);
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	public abstract int getShape();
}
