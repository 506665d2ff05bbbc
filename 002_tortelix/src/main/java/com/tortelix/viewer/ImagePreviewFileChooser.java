/*
 * Save-as file chooser for a single scan result. setItem stores the item, clears the cached
 * thumbnail and preselects a target file. That file is built from the directory, the item's
 * default name with some characters replaced, and its mime type's primary extension.
 * showSaveDialog then installs an extension filter and, for non-video types, a thumbnail preview
 * panel before showing the standard dialog. Call setDirectory, then setItem, then showSaveDialog.
 */
package com.tortelix.viewer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.scan.ScanResult;
import com.tortelix.mimetypes.MimeTypeInfo;
import com.tortelix.mimetypes.MimeTypeRegistry;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.fileclassifier.DefaultFileClassifier;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.resources.Messages;

public class ImagePreviewFileChooser extends JFileChooser
{
	/**
	 * The scan result being saved. It must be set through setItem before showSaveDialog, which
	 * dereferences it.
	 */
	protected ScanResult item;
	private JLabel previewLabel;
	private ImageIcon thumbnailIcon;
	private String directory;
	
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	
	private static final String previewLabelText = messages.getMessage("ImagePreviewFileChooser.preview.label.text");
	
	private static final int MAX_FILENAME_LENGTH = 64;

	public int showSaveDialog(Component parent) throws HeadlessException
	{
		// The filter is described by the mime type string and matches files ending in that type's
		// primary extension.
		setFileFilter(new ExtensionFileFilter(getItem().getMimeType(), getPrimaryExtension(getItem().getMimeType())));
		
		// Only non-video items get the thumbnail preview accessory.
		if (!DefaultFileClassifier.isVideo(getItem().getMimeType()))
		{
			setAccessory(createAccessory(this, getItem()));
		}
		
		return super.showSaveDialog(parent);
	}
	
	private File buildTargetFile(String dirname, ScanResult item)
	{
		// Example: with directory "/tmp/", default name "a?b*c" and primary extension jpg, the
		// name becomes "a_b_c" and the file /tmp/a_b_c.jpg. Truncation comes first, so the
		// 64-character limit applies before the extension is added.
		String filename = item.getDefaultFilename();
		
		if (filename.length() > MAX_FILENAME_LENGTH)
		{
		  //trim filename to 64 characters
		  filename = filename.substring(0, MAX_FILENAME_LENGTH);
		}
		
		// escape any '?'s
		filename = filename.replaceAll("\\?", "_");
		// escape any '*'s
		filename = filename.replaceAll("\\*", "_");
		// escape any '&'s
		filename = filename.replaceAll("\\&", "_");
		
		// A mime type unknown to MimeTypeRegistry gives a null ext; the name then keeps no
		// extension.
		String ext = getPrimaryExtension(item.getMimeType());
		
		// Add extension to target file
		boolean shoudAddExt = false;
		if (ext != null && !filename.endsWith(ext))
		{
			shoudAddExt=true;
		}
		
		// dirname is joined with no separator, so the directory string must end with one.
		return new File(dirname + filename + (shoudAddExt ? "."+ext : ""));
	}
	

	private String getPrimaryExtension(String mimetype)
	{
		String ext = null;

		MimeTypeInfo mimetypeInfo = MimeTypeRegistry.lookup(mimetype);
		if (mimetypeInfo != null)
		{
			// Takes element 0, so a registered type must list at least one extension.
			ext = mimetypeInfo.getExtensions()[0];
		}
		return ext;
	}

	private JPanel createAccessory(ImagePreviewFileChooser chooser, ScanResult item)
	{
		// Five columns, with the middle one growing between 6dlu gutters. The separator spans
		// columns 2 to 4 of row 2, and the thumbnail sits in column 3 of row 4.
		FormLayout layout = new FormLayout(
		"2dlu, 6dlu, pref:grow, 6dlu, 2dlu",
		"2dlu, pref, 4dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu");
		CellConstraints cc = new CellConstraints();

		PanelBuilder builder = new PanelBuilder(layout);
		builder.addSeparator(previewLabelText, cc.rcw(2, 2, 3));

		builder.add(new JLabel(getThumbnailIcon()), cc.rc(4, 3));

		return builder.getPanel();
	}
	
	protected JLabel getPreviewLabel()
	{
		if (previewLabel == null)
		{
			previewLabel = new JLabel(getThumbnailIcon());
		}
		return previewLabel;
	}

	private ImageIcon getThumbnailIcon()
	{
		if (thumbnailIcon == null)
		{
			// Cached on first use, until setItem hands over another item.
			thumbnailIcon = (ImageIcon)item.getThumbnailIcon(null);
		}
		return thumbnailIcon;
	}

	private static class ExtensionFileFilter extends FileFilter 
	{
		protected String extension;
		protected String description;

		public ExtensionFileFilter(String desc, String ext) {
			super();
			this.extension = ext;
			this.description = desc;
		}
		public boolean accept(File f)
		{
			// Directories always pass so the user can browse. A null extension, which comes from
			// an unregistered type, accepts every file.
			return f.isDirectory() || extension == null || f.getName().endsWith(extension);
		}
		public String getDescription()
		{
			return description;
		}
	}

	public ScanResult getItem()
	{
		return item;
	}

	public void setItem(ScanResult item)
	{
		this.item = item;
		// the preview shows this item, not the one of an earlier dialog
		thumbnailIcon = null;
		
		// Needs setDirectory to have been called first, since the directory string is prefixed to
		// the file name.
		File targetFile = this.buildTargetFile(getDirectory(), item);
		
		if (targetFile != null)
		{
		  setCurrentDirectory(targetFile.getParentFile());
		  
	    setSelectedFile(targetFile);
		}
	}

	public String getDirectory()
	{
		return directory;
	}

	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
}
