/*
 * Turns a shape code and a frame, or a KeyholeData, into a concrete Keyhole. Both public overloads
 * funnel into the private double overload, which alone picks the class.
 */
package com.tortelix.protocol;

import com.tortelix.protocol.requests.CircleKeyhole;
import com.tortelix.protocol.requests.Keyhole;
import com.tortelix.protocol.requests.KeyholeData;
import com.tortelix.protocol.requests.KeyholeTypes;
import com.tortelix.protocol.requests.SquareKeyhole;

/**
 * Builds keyholes by shape code (KeyholeTypes).
 */
public class KeyholeFactory
{
    /**
     * Builds a keyhole with the given frame. SQUARE_KEYHOLE gives a SquareKeyhole; CIRCLE_KEYHOLE,
     * and any other code (the viewer's shape starts out at 0), gives a CircleKeyhole.
     *
     * @param x origin x
     * @param y origin y
     * @param width width
     * @param height height
     * @param shape shape code from KeyholeTypes
     * @return the new keyhole, never null
     */
    public static Keyhole getNewKeyhole(int x, int y, int width, int height, int shape)
    {
        // Widens the int frame to doubles and uses the shared switch.
        return getNewKeyhole((double) x, (double) y, (double) width, (double) height, shape);
    }

    /**
     * Rebuilds the keyhole that a KeyholeData was made from: same frame, shape and id.
     *
     * @param data serialized keyhole
     * @return the keyhole
     */
    public static Keyhole getNewKeyhole(KeyholeData data)
    {
        Keyhole keyhole = getNewKeyhole(data.getX(), data.getY(), data.getWidth(), data.getHeight(),
                data.getShape());
        // The constructors do not take an id, so the stored id is copied afterwards. Without this
        // step the rebuilt keyhole would not carry the stored id.
        keyhole.setId(data.getId());
        return keyhole;
    }

    private static Keyhole getNewKeyhole(double x, double y, double width, double height, int shape)
    {
        Keyhole keyhole;
        switch (shape)
        {
        case KeyholeTypes.SQUARE_KEYHOLE:
            keyhole = new SquareKeyhole(x, y, width, height);
            break;
        case KeyholeTypes.CIRCLE_KEYHOLE:
        // Unknown codes fall through to a circle, so the result is never null.
        default:
            keyhole = new CircleKeyhole(x, y, width, height);
            break;
        }
        return keyhole;
    }
}
