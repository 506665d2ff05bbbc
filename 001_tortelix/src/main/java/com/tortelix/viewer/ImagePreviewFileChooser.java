package com.tortelix.viewer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.submission.ImageSubmission;
import com.tortelix.perspective.PerspectiveInfo;
import com.tortelix.perspective.PerspectiveRegistry;
import com.tortelix.common.ResourceLoader;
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

/**
 * A JFileChooser implementation for saving a submission. It preselects
 * a target file built from the submission's default filename and adds
 * a thumbnail preview panel of the image being saved.
 */
public class ImagePreviewFileChooser extends JFileChooser {

    /**
     * Static initializers run in textual order, so messages must stay declared before
     * previewLabelText.
     */
    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer",true);
    private final static String previewLabelText = messages.getMessage("ImagePreviewFileChooser.preview.label.text");
	
	/**
	 * Default filenames are cut to this many characters before the extension is appended.
	 */
	private final static int maxNameLength = 64;
	
	/**
	 * The item submission to save to a file.
	 */
	protected ImageSubmission item;
	
	/**
	 * The thumbnail image for the submission.
	 */
	private JLabel thumbnailLabel;
	private ImageIcon thumbnailIcon;

	private String directory;
	
	/* (non-Javadoc)
	 * @see javax.swing.JFileChooser#showSaveDialog(java.awt.Component)
	 */
	public int showSaveDialog(Component parent) throws HeadlessException {
		// The filter's description is the mime type and its suffix is the first registered
		// extension. It is rebuilt on every call so it follows the current item.
		setFileFilter( new MimeTypeFileFilter( 
				getItem().getMimeType(), firstExtensionFor( getItem().getMimeType() ) ) );
		// Video items get no thumbnail preview accessory.
		if ( ! DefaultFileClassifier.isVideo( getItem().getMimeType() ) ) {
				setAccessory(buildAccessory(this,getItem()));
		}
		return super.showSaveDialog(parent);
	}
	
	/**
	 * Truncation comes before the replacements, which keep the length unchanged. For example,
	 * "pic?1*a&b" with extension "png" gives "pic_1_a_b.png". dir is concatenated directly, so it
	 * needs a trailing separator.
	 */
	private File buildTargetFile(String dir, ImageSubmission sub) {
		// build initial result name
		String resultName = sub.getDefaultFilename();
		if ( resultName.length() > maxNameLength ) {
			resultName = resultName.substring(0,maxNameLength);
		}
		resultName = resultName.replaceAll("\\?","_");
		resultName = resultName.replaceAll("\\*","_");
		resultName = resultName.replaceAll("\\&","_");
		
		// add extension
		String ext = firstExtensionFor(sub.getMimeType());
		boolean shouldAdd = false;
		if ( ext != null && ! resultName.endsWith(ext) ) {
			shouldAdd = true;
		}
		File rv = new File(dir +  resultName + ((shouldAdd) ? "." + ext : ""));
		
		return rv;
	}
	
	/**
	 * Returns null when no perspective is registered for the mime type.
	 */
	private String firstExtensionFor( String mimetype ) {
		String ext = null;
		PerspectiveInfo pi = PerspectiveRegistry.forMimeType(mimetype);
		if ( pi != null ) {
			ext = pi.getExtensions()[0];
		}
		
		return ext;
	}
	
	/**
	 * The separator spans columns 2 to 4 of row 2. The thumbnail sits in row 4, column 3, the only
	 * growing column.
	 */
	private JPanel buildAccessory(ImagePreviewFileChooser chooser, ImageSubmission item) {
		FormLayout layout = new FormLayout(
				"2dlu, 6dlu, pref:grow, 6dlu, 2dlu",
				"2dlu, pref, 4dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu");
		CellConstraints cc = new CellConstraints();
		
		PanelBuilder builder = new PanelBuilder(layout);
		builder.addSeparator(ImagePreviewFileChooser.previewLabelText,cc.rcw(2,2,3));
		
		builder.add(new JLabel(getThumbnailIcon()),cc.rc(4,3));
		
		return builder.getPanel();
	}
	
	protected JLabel getThumbnailLabel() {
		if ( thumbnailLabel == null ) {
			thumbnailLabel = new JLabel( getThumbnailIcon() );
		}
		return thumbnailLabel;
	}

	/**
	 * Fetched once and cached, so a later setItem does not replace the icon.
	 */
	private ImageIcon getThumbnailIcon() {
		if( thumbnailIcon == null ) {
			thumbnailIcon = (ImageIcon)item.getThumbnailIcon(null);
		}
		return thumbnailIcon;
	}
	
	
	
	/**
	 * Get the value (an ImageSubmission) of the item property.
	 * @return  Value of the item property.
	 */
	public ImageSubmission getItem() {
		return item;
	}
	
	/**
	 * Set the value (an ImageSubmission) of the item property.
	 * @param newItem The value for the item property.
	 */
	public void setItem( ImageSubmission newItem ) {
		// Call setDirectory before setItem, because the target path is built from the current
		// directory. Call setItem before showSaveDialog, which reads the item.
		item = newItem;
		File target = buildTargetFile(getDirectory(),newItem);
		if ( target != null ) {
			setCurrentDirectory(target.getParentFile());
			setSelectedFile(target);
		}
	}
	

	/**
	 * Get the value (a String) of the directory property.
	 * @return  Value of the directory property.
	 */
	public String getDirectory() {
		return directory;
	}
	
	/**
	 * Set the value (a String) of the directory property.
	 * @param directory The value for the directory property.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	private static class MimeTypeFileFilter extends FileFilter {
		
		protected String suffix;
		protected String description;
		
		public MimeTypeFileFilter( String description, String suffix ) { 
			this.suffix = suffix;
			this.description = description;
		}
		
		public boolean accept( File file ) {
			return file.isDirectory() || suffix == null || file.getName().endsWith( suffix );
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	
}
