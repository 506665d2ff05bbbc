/*
 * Stand-in for the aclib ICO reader (served by no registry): reads the images of a .ico file
 * through image4j's ICODecoder.
 */
package com.ctreber.aclib.image.ico;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import net.sf.image4j.codec.ico.ICODecoder;

public class ICOFile {
    private final List<BufferedImage> images;

    public ICOFile(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            images = ICODecoder.read(in);
        } finally {
            in.close();
        }
    }

    public Descriptor getDescriptor(int index) {
        return new Descriptor(images.get(index));
    }

    /** One image of the file. */
    public static class Descriptor {
        private final BufferedImage image;

        Descriptor(BufferedImage image) {
            this.image = image;
        }

        public Image getImageRGB() {
            return image;
        }
    }
}
