/*
 * Finds every resource through findResource, which guards against a null name and resolves it with
 * Class.getResource. Images are decoded by loadImage; getIcon builds on it and scales to the
 * requested size. The load overloads, createIconButton and the OS checks only forward to the named
 * methods or to IconUtils and ResourcesSingleton. Failures come back as null rather than as
 * exceptions, so every caller must check the result.
 */
package com.tortelix.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.resources.Messages;

import com.tortelix.viewer.IconUtils;

/**
 * Static helpers that load message bundles, icons and images from the classpath, size icon buttons
 * and tell the operating system apart.
 * <p/>
 * Resource names go to Class.getResource: a name with a leading slash is classpath-absolute, one
 * without is resolved relative to this class's package. A missing resource gives null, never an
 * exception.
 */
public class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * The Messages of a bundle, shared with ResourcesSingleton: whichever call comes first for a
     * name fixes its returnNull.
     */
    public static Messages getMessages(String bundleName, boolean returnNull) {
        // Delegates the whole lookup, including any caching per bundle name, to
        // ResourcesSingleton.
        return ResourcesSingleton.getResources(bundleName, returnNull);
    }

    /** Same as getMessages. */
    public static Messages load(String bundleName, boolean returnNull) {
        return getMessages(bundleName, returnNull);
    }

    /** Same as loadImage. */
    public static BufferedImage load(String name) {
        return loadImage(name);
    }

    /** Same as getIcon. */
    public static ImageIcon load(String name, int height, int width) {
        return getIcon(name, height, width);
    }

    /**
     * The image decoded in full, or null when the resource is missing or cannot be read.
     */
    public static BufferedImage loadImage(String name) {
        URL resource = findResource(name);
        BufferedImage result = null;
        if (resource != null) {
            try {
                // ImageIO.read gives null when no reader knows the format.
                result = ImageIO.read(resource);
            } catch (IOException e) {
                // The read failure is printed and not rethrown, so a corrupt image returns null
                // just like a missing one.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The icon at its own size, or null when the resource is missing. ImageIcon loads the image
     * before it returns.
     */
    public static ImageIcon loadIcon(String name) {
        URL resource = findResource(name);
        if (resource == null) {
            return null;
        }
        // Unlike getIcon this never scales, and an unreadable image still yields an ImageIcon, one
        // whose size reports as -1 by -1.
        return new ImageIcon(resource);
    }

    /**
     * The icon scaled to a square of size by size pixels.
     */
    public static ImageIcon loadScaledIcon(String name, int size) {
        return getIcon(name, size, size);
    }

    /**
     * The icon scaled to height by width pixels; an image of that size already is used as it is.
     * Null when the resource is missing or cannot be read. Note that the height comes before the
     * width.
     */
    public static ImageIcon getIcon(String name, int height, int width) {
        BufferedImage image = loadImage(name);
        if (image == null) {
            return null;
        }
        // A 32x32 image requested at height 16, width 16 is scaled; one that is already 16x16 is
        // wrapped unchanged, keeping its original image type.
        if (image.getHeight() != height || image.getWidth() != width) {
            // scale takes width before height, the reverse of this method's parameters, so the
            // arguments are swapped here on purpose.
            image = scale(image, width, height);
        }
        return new ImageIcon(image);
    }

    /**
     * A button showing only the icon, held at exactly height by width pixels: a JToggleButton when
     * isToggle is set, else a JButton.
     */
    public static AbstractButton createIconButton(int height, int width, Icon icon, boolean isToggle) {
        return IconUtils.createButton(height, width, icon, isToggle);
    }

    public static boolean isMac() {
        return IconUtils.isMacOs();
    }

    public static boolean isWindows() {
        return IconUtils.isWindows();
    }

    /**
     * Class.getResource throws NullPointerException for a null name; this guard turns that case
     * into a plain null.
     */
    private static URL findResource(String name) {
        if (name == null) {
            return null;
        }
        return ResourceLoader.class.getResource(name);
    }

    /** Bicubic scaling into a new image that keeps any transparency. */
    private static BufferedImage scale(BufferedImage source, int width, int height) {
        // ARGB is used for every source, so an opaque image also comes back with an alpha channel.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(source, 0, 0, width, height, null);
        } finally {
            // Disposing in finally releases the graphics context even if drawImage throws.
            g.dispose();
        }
        return scaled;
    }
}
