/*
 * Copies the frame, shape and id out of a Keyhole at construction. The class has no setters, so
 * the snapshot does not follow later changes to the keyhole.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;

/**
 * Plain serializable form of one Keyhole, as carried inside a KeyholeContainerData: the frame
 * (origin and size), the shape code from KeyholeTypes and the keyhole id. The Keyhole itself is
 * rebuilt from it by KeyholeFactory.getNewKeyhole(KeyholeData).
 */
public class KeyholeData implements Serializable
{
    private static final long serialVersionUID = -2786420941556120793L;

    private double x;
    private double y;
    private double width;
    private double height;
    private int shape;
    private int id;

    /**
     * The keyhole must not be null, because every field is read from it here.
     */
    public KeyholeData(Keyhole keyhole)
    {
        // The double values are kept, so a keyhole rebuilt from this data has the same frame.
        this.x = keyhole.getDoubleX();
        this.y = keyhole.getDoubleY();
        this.width = keyhole.getDoubleWidth();
        this.height = keyhole.getDoubleHeight();
        // The shape code is what KeyholeFactory switches on to pick the class again when
        // rebuilding.
        this.shape = keyhole.getShape();
        this.id = keyhole.getId();
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    /**
     * @return one of the KeyholeTypes codes
     */
    public int getShape()
    {
        return shape;
    }

    public int getId()
    {
        return id;
    }
}
