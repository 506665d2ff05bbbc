package com.tortelix.viewer;

import com.ctreber.aclib.image.ico.ICOFile;
import com.tortelix.imaging.ImageScaler;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Static helpers that load icons and images from resources relative to this class's package, and
 * that size buttons.
 */
public class IconUtils {

	public static AbstractButton createButton(int height, int width,
			String imgFileName, boolean isToggle) {
		return createButton(height, width, loadScaledIcon(imgFileName, height, width), isToggle);
	}

	public static AbstractButton createButton(int height, int width,
			Icon imgIcon, boolean isToggle) {
		AbstractButton button = null;

		if (isToggle) {
			button = new JToggleButton(imgIcon);
		} else {
			button = new JButton(imgIcon);
		}
		

		Dimension buttonDimension = new Dimension();
		buttonDimension.height = height;
		buttonDimension.width = width;

		// Minimum, preferred and maximum sizes are all set, so layouts keep the button at exactly
		// this size.
		button.setMaximumSize(buttonDimension);
		button.setPreferredSize(buttonDimension);
		button.setMinimumSize(buttonDimension);

		return button;
	}
	
	/**
	 * Scales the original icon to be a square of size dimension*dimension.
	 * @param name the icon to open
	 * @param dimension the size of the square
	 */
	public static ImageIcon loadSquareIcon(String name, int dimension) {
		return loadScaledIcon(name, dimension, dimension);
	}
	
	/**
	 * Loads the specified icon and scales it to the requested dimensions
	 * when its size differs.
	 * 
	 * @param name -- the image to load
	 * @param height -- height to scale to
	 * @param width -- width to scale to
	 * @return the loaded and scaled icon
	 */
	public static ImageIcon loadScaledIcon(String name, int height, int width) {

		// Class.getResource resolves a name without a leading slash relative to this class's
		// package; a missing resource gives null.
		URL resource = IconUtils.class.getResource(name);
		if (resource == null)
			return null;
		
		// handle .ico file types
		if (name.endsWith(".ico")) {
			// .ico files go through ICOFile and are returned unscaled.
			return loadIcoIcon(resource);
		}
		
		if (resource != null) {
			
			try {
				BufferedImage bi = ImageIO.read(resource);
				
				// only scale if we have to
				if (bi.getHeight() != height || bi.getWidth() != width) {
					// ImageScaler.scale takes width before height, the reverse of this method's
					// parameters.
					BufferedImage scaledImage = ImageScaler.scale(bi, width, height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true, false);	
					bi = null;
					return new ImageIcon(scaledImage);	
				}

				// no scaling
				return new ImageIcon(bi);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		return null;
		

	}

	public static ImageIcon loadIcon(String name) {
		URL resource = IconUtils.class.getResource(name);
		if (resource == null)
			return null;
		// handle .ico file types
		if (name.endsWith(".ico")) {
			return loadIcoIcon(resource);
		} else {
			// There is no scaling here; ImageIcon loads directly from the URL.
			return new ImageIcon(resource);
		}
	}
	
	public static ImageIcon loadIcoIcon(URL iconURL) {
		ImageIcon icon = null;
		try {
			ICOFile icoReader = new ICOFile(iconURL);
			// Only the first image in the .ico file is used.
			Image image = icoReader.getDescriptor(0).getImageRGB();
			icon = new ImageIcon(image);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An I/O failure leaves the icon null.
			System.err.println("Unable to load icon: " + iconURL.getPath());
		}
		return icon;
	}
	
	public static BufferedImage loadImage(String imgName) {
		URL resource = IconUtils.class.getResource(imgName);
		BufferedImage result = null;
		if (resource != null) {
			try {
				result = ImageIO.read(resource);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	public static boolean isMacOs() {
		// Matches on the prefix of the lower-cased os.name property.
		return System.getProperty("os.name").toLowerCase().startsWith("mac os x");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("win");
	}

}
