/*
 * Keeps one shared instance that loads the logo through ResourceLoader on the first getLogoImage
 * call and returns the cached image after that; if the load returns null, the next call tries
 * again.
 */
package com.tortelix.dialogs;

import com.tortelix.common.ResourceLoader;

import java.awt.image.BufferedImage;

/**
 * Lazily loads and holds the logo image.
 */
public class LogoImage {
	private static final String LOGO_RESOURCE_PATH = "/com/tortelix/viewer/images/logos/byu_logo_192.jpg";

	private BufferedImage logoImage;
	
	private static LogoImage instance;
	
	private LogoImage() {
		
	}
	
	public static LogoImage getInstance() {
		if (instance == null) {
			instance = new LogoImage();
		}
		return instance;
	}
	
	public BufferedImage getLogoImage() {
		if (logoImage == null) {
			logoImage = ResourceLoader.loadImage(LOGO_RESOURCE_PATH);
		}
		return logoImage;
	}
}
