package com.tortelix.viewer;

import com.tortelix.eventbus.EventBus;
import com.tortelix.imaging.ImageScaler;
import com.tortelix.protocol.KeyholeFactory;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.Keyhole;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.viewer.events.ResetBlurEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Class for managing keyholes on top of an image
 * 
 */
public class KeyholeImage {

	// image formatting and composite graphics composition
	private final Logger logger = Logger.getLogger(KeyholeImage.class.getName());

	protected BufferedImage originalImage = null; // actual image at native resolution
	protected BufferedImage scaledImage = null; // base image at current resolution
	protected BufferedImage compositeImage = null; // top most layered image composition
	protected BufferedImage filteredImage = null; // The original image with any filters applied - if any.

	protected ScaledFilter filter = null; // filter that will be used against the "background" image
	protected ArrayList<Category> categories = new ArrayList<Category>(); // linked categories
	protected ArrayList<Keyhole> keyholes = new ArrayList<Keyhole>(); // list of keyholes for an image

	private String label = null;

	// constructor with label and file buffer
	public KeyholeImage(String label, ByteBuffer byteBuffer, int height, int width, ScaledFilter filter) {

		setLabel(label);
		setFilter(filter);

		// A null buffer leaves every image null. The whole backing array is read regardless of
		// position and limit, so the buffer must be array-backed. A read failure is only logged,
		// and the images stay null.
		if (byteBuffer != null) {

			// container for Buffered Image
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer.array());

			try {

				originalImage = ImageScaler.readImage(byteArrayInputStream);
				// image loaded above, reuse to create new scaled image
				scaledImage = ImageScaler.scaleImage(originalImage, width, height);

			} catch (IOException e) {

				logger.error("Error loading image: " + label, e);

			}

		}

	}

	/**
	 * Add categories to the list object of categories
	 * 
	 * @param category
	 */
	public void addCategory(Category category) {
		categories.add(category);
	}

	/**
	 * Removes at most one category, the first whose id matches or whose name matches ignoring
	 * case. The break after each remove is what keeps the iterator from throwing
	 * ConcurrentModificationException.
	 */
	public void removeCategory(Category category) {
		Iterator<Category> iter = categories.iterator();
		while (iter.hasNext()) {
			Category iterCategory = iter.next();
			// check by id first
			if (iterCategory.getId() == category.getId()) {
				categories.remove(iterCategory);
				break;
			}

			// id failed? check by name
			if (iterCategory.getCategoryName().equalsIgnoreCase(category.getCategoryName())) {
				categories.remove(iterCategory);
				break;
			}
		}
	}

	/**
	 * @return the scaledImage
	 */
	public BufferedImage getScaledImage() {
		return scaledImage;
	}

	public BufferedImage getDisplayImage() {

		BufferedImage displayImage = null;

		displayImage = chooseImage();

		// return the image for display
		return displayImage;
	}

	private BufferedImage chooseImage() {
		BufferedImage image = null;

		// A scale factor of 0 means unfiltered, so the plain scaled image is shown. Otherwise the
		// composite is shown, or the scaled image until a composite exists.
		if (getFilter().getScaleFactor() == 0) {
			// original format is showing - not filtered
			image = getScaledImage();
		} else {
			// show the composite, falling back to the scaled image
			image = getCompositeImage();
			if (image == null) {
				image = getScaledImage();
			}
		}
		return image;
	}

	/**
	 * Load images into this object. Existing images will be overwritten.
	 * 
	 * @param originalImage
	 * @param scaledImage
	 */
	public void setImages(BufferedImage originalImage, BufferedImage scaledImage) {
		this.originalImage = originalImage;
		this.scaledImage = scaledImage;
	}

	/**
	 * Returns 1 unless exactly one new dimension is -1 and the other is positive. For example,
	 * originalW 800, newW 400, newH -1 gives 0.5. When both are positive, the result is also 1.
	 * The float cast keeps 400/800 from truncating to 0.
	 */
	private double computeScale(int originalW, int newW, int originalH, int newH) {
		double returnVal = 1d;

		if ((newH > 0) || (newW > 0)) {

			if (newW == -1) {
				// h set w is -1
				returnVal = (float) newH / originalH;
			}
			if (newH == -1) {
				// w set h is -1
				returnVal = (float) newW / originalW;
			}

		}

		return returnVal;
	}

	/**
	 * @param scaledImage
	 *            the scaledImage to set
	 */
	public void setScaledImage(BufferedImage scaledImage) {
		this.scaledImage = scaledImage;
	}

	/**
	 * @return the compositeImage
	 */
	public BufferedImage getCompositeImage() {
		return compositeImage;
	}

	/**
	 * @param compositeImage
	 *            the compositeImage to set
	 */
	public void setCompositeImage(BufferedImage compositeImage) {
		this.compositeImage = compositeImage;
	}

	private void setFilteredImage(BufferedImage filteredImage) {
		this.filteredImage = filteredImage;
	}

	/**
	 * @return the filteredImage
	 */
	private BufferedImage getFilteredImage() {
		return filteredImage;
	}

	/**
	 * Apply filter for the non-selected areas
	 */
	public void applyFilter() {
		try {

			// With a scale factor of 0 the previous filtered image is kept, and the composite is
			// still redrawn below.
			if (filter.getScaleFactor() != 0) {
				filteredImage = null;
				// clear any current filtered image.

				if (scaledImage != null) {

					// The filtered image is stored as the composite first, so chooseImage returns
					// an image whose size the redraw copies.
					setFilteredImage(filter.filter(scaledImage, null));
					setCompositeImage(filteredImage);

				}

			}

			redrawComposite();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the filter for non-selected areas and apply that filter
	 * 
	 * @param filter
	 *            "background" filter
	 */
	public void setFilterAndApply(ScaledFilter filter) {
		setFilter(filter);
		applyFilter();
	}

	/**
	 * Create the composite image to be displayed. The filtered image is painted
	 * first, followed by the scaled image inside each keyhole.
	 */
	private void redrawComposite() {

		// Without an original image no composite is built, and the last composite stays in place.
		if (originalImage != null) {

			try {

				// avoid nasty image type 0 issues we occasionally run into
				int imageTypeToCreate = originalImage.getType();

				// Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects with
				// IllegalArgumentException, so TYPE_INT_RGB is used instead.
				if (imageTypeToCreate == 0) {
					imageTypeToCreate = BufferedImage.TYPE_INT_RGB;
				}

				// Image composition
				BufferedImage composite = new BufferedImage(chooseImage().getWidth(), chooseImage().getHeight(),
						imageTypeToCreate);

				Graphics2D compositeGraphics = composite.createGraphics();

				int w = 0;
				int h = 0;

				if (chooseImage() != null) {
					// protects against background images disappearing.
					w = chooseImage().getWidth();
					h = chooseImage().getHeight();
				}

				// draw the background image
				compositeGraphics.drawImage(getFilteredImage(), 0, 0, w, h, null);

				// draw keyholes
				for (Keyhole k : getKeyholes()) {
					// for each keyhole
					// restrict painting to keyhole
					compositeGraphics.setClip(new Area(k.getKeyhole()));

					// paint original image at the keyhole
					compositeGraphics.drawImage(getScaledImage(), 0, 0, w, h, null);

					// The outline is drawn while the clip is still set to the keyhole, so only the
					// inner part of the 3px stroke shows.
					if (k.isSelected()) {
						compositeGraphics.setColor(Color.GREEN);
						compositeGraphics.setStroke(new BasicStroke(3.0f));
						compositeGraphics.draw(k.getKeyhole());
					}
				}

				setCompositeImage(composite);
				compositeGraphics.dispose();

			} catch (IllegalArgumentException e) {
				// Also reached when the chosen image has zero width or height.
				logger.error("Unknown Image type", e);
			}

		} else {
			logger.error("No image loaded");
		}

	}

	public ArrayList<Keyhole> getKeyholes() {
		return keyholes;
	}

	// =========================================================
	// Selection functions
	// =========================================================

	public void addKeyhole(Keyhole keyhole) {
		getKeyholes().add(keyhole);
		redrawComposite();
	}

	/**
	 * Set all keyholes to a single state.
	 * 
	 * @param selected
	 */
	public void selectAll(boolean selected) {
		Iterator<Keyhole> iterator = getKeyholes().iterator();
		while (iterator.hasNext()) {
			Keyhole keyhole = iterator.next();
			keyhole.setSelected(selected);
		}
		redrawComposite();
	}

	/**
	 * Reverse state of selection
	 * 
	 * @param p
	 */
	public void selectAt(Point p, boolean single) {
		Iterator<Keyhole> iterator = getKeyholes().iterator();
		while (iterator.hasNext()) {
			Keyhole keyhole = iterator.next();

			boolean selected = keyhole.contains(p);

			// With single false the selection becomes exactly the keyholes containing p. With
			// single true only the keyholes containing p are toggled and the others keep their
			// state.
			if (single == false)
				keyhole.setSelected(selected);
			else if (selected) {
				keyhole.setSelected(!keyhole.isSelected());
			}
		}
		redrawComposite();
	}

	/**
	 * Change shape of keyhole
	 * 
	 * @param shapeType
	 * @return true if any selected keyhole was changed
	 */
	public boolean changeShape(int shapeType) {
		boolean updatedSelection = false;
		// An index loop is used because the list is modified while walking it. Adding at i and
		// then removing i+1 swaps the keyhole in place and keeps list order.
		for (int i = 0; i < getKeyholes().size(); i++) {
			Keyhole keyhole = getKeyholes().get(i);
			if (keyhole.isSelected()) {
				updatedSelection = true;
				// A selected keyhole that already has this shape still counts as updated but is
				// not replaced.
				if (shapeType != keyhole.getShape()) {
					// The replacement keeps position and size, and stays selected.
					Keyhole newKeyhole = KeyholeFactory.getNewKeyhole(keyhole.getX(), keyhole.getY(),
							keyhole.getWidth(), keyhole.getHeight(), shapeType);
					newKeyhole.setSelected(true);
					getKeyholes().add(i, newKeyhole);
					getKeyholes().remove(i + 1);
				}
			}
		}
		if (updatedSelection) {
			redrawComposite();
		}
		return updatedSelection;
	}

	/**
	 * Change size of keyhole
	 * 
	 * @param size
	 * @return true if any selected keyhole was resized
	 */
	public boolean resizeSelected(int size) {
		boolean updatedSelection = false;
		for (Keyhole keyhole : getKeyholes()) {
			if (keyhole.isSelected()) {
				updatedSelection = true;
				keyhole.resize(size, size);
			}
		}
		if (updatedSelection) {
			redrawComposite();
		}
		return updatedSelection;
	}

	public boolean deleteSelected() {
		boolean updatedSelection = false;
		Iterator<Keyhole> iterator = getKeyholes().iterator();
		while (iterator.hasNext()) {
			Keyhole keyhole = iterator.next();
			if (keyhole.isSelected()) {
				// iterator.remove is required here; removing through the list would throw
				// ConcurrentModificationException.
				iterator.remove();
				updatedSelection = true;
			}
		}
		if (updatedSelection) {
			redrawComposite();
		}
		return updatedSelection;
	}

	// =========================================================
	// Modification / Constructor functions
	// =========================================================

	/**
	 * @return the filter
	 */
	public ScaledFilter getFilter() {
		return filter;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(ScaledFilter filter) {
		this.filter = filter;
	}

	/**
	 * Keyholes are scaled first, because chooseImage still reports the old size until scaledImage
	 * is replaced. computeScale gives 1 unless w or h is -1.
	 */
	public void resize(int w, int h) {
		// resize the keyholes first in relation to new size.
		// resize the source (original) image

		scaleKeyholes(computeScale(chooseImage().getWidth(), w, chooseImage().getHeight(), h));

		scaledImage = ImageScaler.scaleImage(originalImage, w, h);

		// Rebuilds the filtered image and composite at the new size.
		setFilterAndApply(getFilter());

	}

	/**
	 * @param scaleAmount
	 */
	private void scaleKeyholes(double scaleAmount) {

		Iterator<Keyhole> iterator = getKeyholes().iterator();
		while (iterator.hasNext()) {
			Keyhole keyhole = iterator.next();
			keyhole.scale(scaleAmount);
		}

	}

	/**
	 * Changes the shared filter object in place, then reapplies it.
	 */
	public void setScaleFactor2(int scaleFactor2) {
		getFilter().setScaleFactor(scaleFactor2);
		setFilterAndApply(getFilter());
	}

	// =========================================================
	// Import / Exports functions
	// =========================================================

	/**
	 * Copy all keyholes and associated data (image resolution) into a new
	 * KeyholeContainer.
	 * 
	 * @return the new container
	 */
	public KeyholeContainer exportContainer(String name) {
		KeyholeContainer container = new KeyholeContainer();
		container.setDescription(name);
		container.setBaseResolution(new Dimension(chooseImage().getWidth(), chooseImage().getHeight()));
		for (Keyhole keyhole : getKeyholes()) {
			// Copies are deselected so the selection state is not exported. The base resolution is
			// the displayed size, which importContainer compares against.
			Keyhole copyKeyhole = keyhole.clone();
			copyKeyhole.setSelected(false);
			container.getKeyholeList().add(copyKeyhole);
		}
		return container;
	}

	/**
	 * Clear all keyholes and import items from the container. Will attempt to
	 * rescale the image and the keyholes
	 * 
	 * @param container
	 */
	@SuppressWarnings("unchecked")
	public void importContainer(KeyholeContainer container) {
		// Keyholes are cleared even when container is null.
		getKeyholes().clear();

		if (container != null) {
			// resize this image.
			int w = container.getBaseResolution().width;
			int h = container.getBaseResolution().height;

			// resize this image and the keyhole offsets
			if (w != chooseImage().getWidth()) resize(w, h);

			// The keyholes are cloned, so later edits here do not change the container.
			for (Keyhole k : (ArrayList<Keyhole>) (ArrayList) container.getKeyholeList())
				getKeyholes().add(k.clone());

			if (filter.getScaleFactor() == 0) { // no filter? can't call
											// setFilterAndApply or it will
											// ignore it !
				EventBus.getInstance().publish(new ResetBlurEvent(filter));
			} else {
				redrawComposite();
			}
		}
	}

	public boolean hasCategories() {
		if (categories.size() > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public ImageIcon getIcon() {
		ImageIcon displayIcon = null;

		// Returns null when no image is loaded.
		if (chooseImage() != null) {
			displayIcon = new ImageIcon(chooseImage());
		}
		return displayIcon;
	}
}
