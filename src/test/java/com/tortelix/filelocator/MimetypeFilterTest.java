/*
 * Writes real image and text files into a temporary folder and checks that MimetypeFilter, given a
 * list of MIME types, accepts a file by its detected content type rather than by its name. It also
 * checks the list against a bare type string.
 */
package com.tortelix.filelocator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimetypeFilterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void takesImagesByTheirContentAndLeavesOtherFilesOut() throws Exception {
		File dir = temp.getRoot();
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// One 8x8 RGB image is written as JPEG, as PNG under a name with no extension, and as GIF,
		// so each case tests content rather than extension.
		ImageIO.write(image, "jpeg", new File(dir, "photo.jpg"));
		ImageIO.write(image, "png", new File(dir, "photo-without-extension"));
		ImageIO.write(image, "gif", new File(dir, "anim.gif"));
		Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(dir, "fake.png").toPath(), "no png inside".getBytes(StandardCharsets.US_ASCII));

		MimetypeFilter filter = new MimetypeFilter();
		filter.setTypeList(Arrays.asList("image/jpeg", "image/png"));

		assertTrue(filter.accept(dir, "photo.jpg"));
		assertTrue(filter.accept(dir, "photo-without-extension"));
		assertFalse("a type left out of the list", filter.accept(dir, "anim.gif"));
		assertFalse(filter.accept(dir, "notes.txt"));
		assertFalse(filter.accept(dir, "fake.png"));
		assertFalse("a missing file", filter.accept(dir, "missing.jpg"));
		// The test expects the type match to ignore case, so "IMAGE/PNG" matches the listed
		// "image/png".
		assertTrue(filter.accept("IMAGE/PNG"));
		assertFalse(filter.accept("text/plain"));
	}
}
