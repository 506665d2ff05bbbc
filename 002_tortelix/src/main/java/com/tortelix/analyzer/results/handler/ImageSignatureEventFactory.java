/*
 * Builds the displayed ScanResult from a FileSignatureResult by reading each analyzer's entry. The
 * located-file entry decides the result type; the file attributes, or failing them the location,
 * give the folder and dates; the thumbnail, EXIF and skin-tone entries add what they hold. A
 * missing entry is skipped and leaves the ScanResult default.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.analyzer.results.CachedFileResult;
import com.tortelix.analyzer.results.ExifResult;
import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.FileSizeAttribute;
import com.tortelix.analyzer.results.LocatedFileResult;
import com.tortelix.analyzer.results.SkinToneResult;
import com.tortelix.analyzer.results.ThumbnailResult;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;

import java.io.File;

/**
 * Turns the analyzers' findings about one file into the result the window shows: the file's
 * name, folder, attributes, image size, thumbnail, EXIF tags and skin-tone figures. The signature
 * match is set by the caller.
 */
public class ImageSignatureEventFactory {

	private ImageSignatureEventFactory() {
	}

	public static ScanResult create(FileSignatureResult f) {
		// Null when the locator added no location for this file; a plain ScanResult is then built.
		LocatedFileResult location = (LocatedFileResult) f.getAttribute(LocatedFileResult.getKey());
		// an entry of a browser cache carries its cache record
		ScanResult result = (location instanceof CachedFileResult)
				? new CachedFileEntry(f.getRequestId(), ((CachedFileResult) location).getCacheRecord())
				: new ScanResult();
		result.setFilename(f.getFilename());
		result.setMimeType(f.getMimeType());

		FileSizeAttribute attributes = (FileSizeAttribute) f.getAttribute(FileSizeAttribute.getKey());
		if (attributes != null) {
			result.setDirectory(attributes.getDirectory());
			result.setFilesize(attributes.getSize());
			result.setFileOwner(attributes.getOwner());
			result.setCreateDate(attributes.getCreateDate());
			result.setModifiedDate(attributes.getModifiedDate());
			result.setLastAccessDate(attributes.getLastAccessDate());
			// The attributes' mimetype, when present, overrides the one on the signature result
			// set just above.
			if (attributes.getMimeType() != null) {
				result.setMimeType(attributes.getMimeType());
			}
		} else {
			// no file attributes: the folder comes from where the file was found
			if (location != null && location.getLocation() != null) {
				// A location of /d/a.zip/x.jpg gives the folder /d/a.zip for an archive member.
				result.setDirectory(new File(location.getLocation()).getParent());
			} else if (f.getFile() != null) {
				result.setDirectory(f.getFile().getParent());
			}
		}

		// findAttribute returns the first result of the type in insertion order, so if two
		// analyzers both made thumbnails, the earlier one is shown.
		ThumbnailResult thumbnail = f.findAttribute(ThumbnailResult.class);
		if (thumbnail != null) {
			result.setWidth(thumbnail.getWidth());
			result.setHeight(thumbnail.getHeight());
			// The image size is the pixel count: 640 by 480 gives 307200.
			result.setImagesize(thumbnail.getWidth() * thumbnail.getHeight());
			result.setThumbnail(thumbnail.getThumbnailData());
		}

		ExifResult exif = f.findAttribute(ExifResult.class);
		if (exif != null) {
			result.setTagList(exif.getTags());
		}

		SkinToneResult skinTone = f.findAttribute(SkinToneResult.class);
		if (skinTone != null) {
			// Only the skin fraction and the colour count are carried over; the threshold decision
			// and the gray flag are not.
			result.setDefaultRegion(new ScanResult.SkinToneRegion(skinTone.getPercent()));
			result.setNumberOfColors(skinTone.getNumberOfColors());
		}
		return result;
	}
}
