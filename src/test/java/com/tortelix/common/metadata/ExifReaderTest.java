/*
 * Builds a 4 by 4 JPEG with ImageIO and inserts an APP1 Exif segment right after the
 * start-of-image marker. The segment carries a hand-made little-endian TIFF block with two IFD0
 * entries. The test checks that ExifReader.readTags returns both tags in order and that the
 * untouched JPEG yields an empty list.
 */
package com.tortelix.common.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ExifReaderTest {

	@Test
	public void readsTheTagsOfTheFirstImageDirectory() throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		byte[] jpeg = plain.toByteArray();

		// TIFF, little-endian: IFD0 at 8 with Make (ASCII, stored at 38) and Orientation (SHORT 6)
		ByteBuffer tiff = ByteBuffer.allocate(47).order(ByteOrder.LITTLE_ENDIAN);
		// The block is 47 bytes: an 8-byte header, a 2-byte count, two 12-byte entries and a
		// 4-byte next-directory offset make 38, where the 9-byte string starts.
		tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
		tiff.putShort((short) 2);
		tiff.putShort((short) 0x010F).putShort((short) 2).putInt(9).putInt(38);
		// A SHORT fits in the 4-byte value field, so it is stored inline and padded.
		tiff.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
		tiff.putInt(0);
		tiff.put("TestMake\0".getBytes(StandardCharsets.US_ASCII));

		ByteArrayOutputStream withExif = new ByteArrayOutputStream();
		withExif.write(jpeg, 0, 2);
		// The segment length counts its own two length bytes, the six-byte Exif header and the
		// TIFF block: 2 + 6 + 47 = 55, written big-endian.
		int length = 2 + 6 + tiff.capacity();
		withExif.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length });
		withExif.write("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
		withExif.write(tiff.array());
		withExif.write(jpeg, 2, jpeg.length - 2);

		List<TagEntry> tags = ExifReader.readTags(new ByteArrayInputStream(withExif.toByteArray()));

		assertEquals(2, tags.size());
		assertEquals(ExifReader.IFD0_DIRECTORY, tags.get(0).getDirectory());
		assertEquals("Make", tags.get(0).getName());
		assertEquals("TestMake", tags.get(0).getDescription());
		assertEquals("Orientation", tags.get(1).getName());
		assertEquals("6", tags.get(1).getDescription());
		assertTrue(ExifReader.readTags(new ByteArrayInputStream(jpeg)).isEmpty());
	}
}
