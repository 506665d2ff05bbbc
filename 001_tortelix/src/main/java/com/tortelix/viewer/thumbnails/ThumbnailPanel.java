/*
 * Shows one page of image thumbnails for the current category of a CategorizedImageCache and turns
 * mouse, keyboard and event-bus input into selection changes and request events. Each category
 * keeps a ProgressTracker whose getDone() is used as the first index shown and whose getTotal() is
 * used as the selected index, so switching categories restores that category's page and selection.
 * Cells are built by createCell and kept in cellsBySignature, and missing thumbnails are fetched
 * through ThumbnailCache and come back through handleData. Resizing runs updateLayout, which works
 * out columns and page size and rebuilds the cells, and the inner SelectionHandler tracks modifier
 * keys to choose between single, toggle and range selection. setSignatures has to be called before
 * any resize or event reaches the panel, because nearly every method reads the cache.
 */
package com.tortelix.viewer.thumbnails;

import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.CategorizedImageCache;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.DeleteImagesByCategoryEvent;
import com.tortelix.viewer.events.DeleteImagesRequestEvent;
import com.tortelix.viewer.events.ExtractImagesEvent;
import com.tortelix.viewer.events.ExtractImagesRequestEvent;
import com.tortelix.viewer.events.GetExtendedImageInfoEvent;
import com.tortelix.viewer.events.GetExtendedInfoListEvent;
import com.tortelix.viewer.events.ImageSelectedEvent;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.ThumbnailBlurChangedEvent;
import com.tortelix.viewer.events.ThumbnailDeleteAllEvent;
import com.tortelix.viewer.events.ThumbnailDeleteEvent;
import com.tortelix.viewer.events.ThumbnailNavigationEvent;
import com.tortelix.viewer.events.CategorySelectedEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.model.ImageSubmission;
import com.tortelix.scanner.requests.StartPathScanRequest;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

public class ThumbnailPanel 
	extends JPanel
	implements Scrollable, EventListener, RawDataHandler {

	private static final Logger logger = 
		Logger.getLogger(ThumbnailPanel.class);

	/**
	 * The cell size is fixed, and updateLayout adds a 5 pixel gap to each dimension, so a 480
	 * pixel wide panel gets 480/95 = 5 columns.
	 */
	private final static int CELL_WIDTH = 90;
	private final static int CELL_HEIGHT = 100;
	/**
	 * Indexes used throughout this class are positions in this cache's current list, as returned
	 * by indexOf and read by getAt.
	 */
	private CategorizedImageCache signatures;
	private ThumbnailToolbar host;
	/**
	 * Holds exactly the cells on the current page, keyed by the image they show. Most readers and
	 * writers synchronize on the map itself, and its size tells loadSignature how full the page
	 * is.
	 */
	private HashMap<ImageSubmission, ThumbnailPanel2> cellsBySignature = 
		new HashMap<ImageSubmission, ThumbnailPanel2>();
	/**
	 * The image whose cell was last selected. findSelectedCell sets it back to null when that
	 * image falls off the page.
	 */
	private ImageSubmission selectedSignature;

	/**
	 * Slots 0 to 3 belong to category ids 0 to 3, and slot 4 to any negative id, as mapped by
	 * categoryIndex.
	 */
	private ProgressTracker[] categoryPages = new ProgressTracker[5];
	private int currentCategory;
	/**
	 * Stays zero until updateLayout runs, and while it is zero isVisibleIndex rejects every index,
	 * so no cells load.
	 */
	private int visibleCount;
	private int columnCount;
	private ThumbnailPanel2 highlightedCell;
	/**
	 * Cleared when a scan starts, so the first cell loaded after that is selected automatically.
	 */
	private boolean initialSelectionMade;
	/**
	 * Set by collectSelected to the lowest list index of the collected images, then used by
	 * removeSignatureAt to pick the image to show after a removal.
	 */
	private int lastSelectedIndex;
	private static final Cursor waitCursor = 
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	private static final Cursor defaultCursor = 
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Serializes loading and rebuilding of cells. reloadCells holds it while it calls back into
	 * loadSignature, which takes it again, and that works because Java monitors are reentrant.
	 * Both methods take this monitor before the map's monitor, in the same order.
	 */
	private String lock = new String("Lock for Panel 2937846777687e48979890jljds");
	private SelectionHandler selectionHandler;
	private ScaledFilter filter;

	public ThumbnailPanel(ThumbnailToolbar host) {
		this.host = host;
		// The filter is fetched before any cell exists, because createCell passes it to every new
		// cell.
		filter = host.selectDefaultFilter();

		for( int i=0; i<4; i++ )
			categoryPages[i] = new ProgressTracker(Category.getCategory(i));

		// the last page holds the family category
		categoryPages[4] =
			new ProgressTracker(Category.FAMILY);

		this.setLayout( new WrappingFlowLayout(3) );
		this.setBackground(Color.white);

		selectionHandler = new SelectionHandler();
		this.addMouseMotionListener( selectionHandler );
		this.addMouseListener( selectionHandler );
		this.addKeyListener( selectionHandler );

		EventBus.getInstance().addListener( "ImageSelectedEvent", this );
		EventBus.getInstance().addListener( "ThumbnailBlurChangedEvent", this);
		EventBus.getInstance().addListener( "StartScanMessageEvent", this );
		EventBus.getInstance().addListener( "ThumbnailNavigationEvent", this );
		EventBus.getInstance().addListener( "CategorySelectedEvent", this );
		EventBus.getInstance().addListener( "ThumbnailDeleteEvent", this );
		EventBus.getInstance().addListener( "ThumbnailDeleteAllEvent", this );
		EventBus.getInstance().addListener( "ExtractImagesEvent", this);
		EventBus.getInstance().addListener( "GetExtendedImageInfoEvent", this );

		// keep tracking resize operations to maintain thumbnails contiguous
		this.addComponentListener( new ResizeListener(this) );
	}

	/**
	 * Also hands the cache to the host toolbar, so both read the same results.
	 */
	public void setSignatures(CategorizedImageCache cache) { 
		signatures = cache; 
		host.setResults(cache);
	}

	private Dimension cellSize() {
		return new Dimension(CELL_WIDTH, CELL_HEIGHT);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Both scroll increments are one cell height, whatever the orientation or direction.
	 */
	public int getScrollableUnitIncrement(
		Rectangle visibleRect, int orientation, int direction) {

		return CELL_HEIGHT;
	}

	public int getScrollableBlockIncrement(
		Rectangle visibleRect, int orientation, int direction) {

		return CELL_HEIGHT;
	}

	/**
	 * Tracking the viewport width makes the layout wrap cells at the visible width. Because the
	 * height is not tracked, the panel grows downward and scrolls vertically.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	private void focusPanel() {
		requestFocus();
	}

	/**
	 * Division runs before multiplication. For a 480 by 330 panel there are 5 columns and 330/105
	 * = 3 rows, so visibleCount = 3*5 = 15.
	 */
	public void updateLayout() {
		columnCount = getWidth()/(CELL_WIDTH + 5);
		visibleCount = getHeight()/(CELL_HEIGHT + 5)*columnCount;
		ProgressTracker pager = categoryPages[categoryIndex(currentCategory)];

		// column count is needed to populate the side of the panel when resized
		reloadCells();

		// if we're past the visible count, rewire so that selection is visible
		if( !isVisibleIndex(pager.getTotal()) ) {
			pager.setTotal( pager.getDone() + visibleCount - 1 );
			selectedSignature = 
				signatures.getAt(pager.getTotal());
			setHighlightedCell(findSelectedCell());
		}
	}

	/**
	 * Negative category ids share the last tracker slot, and ids 0 to 3 map to themselves.
	 */
	private int categoryIndex(int category) {
		return category >= 0 ? category : 4;
	}

	/**
	 * Returns the selected image's cell only when its index is on the current page. Otherwise it
	 * returns null and clears selectedSignature as a side effect.
	 */
	private ThumbnailPanel2 findSelectedCell() {
		ThumbnailPanel2 selectedCell = null;

		if( isVisibleIndex(signatures.indexOf(selectedSignature)) )
			selectedCell = getCell(selectedSignature);
		else
			selectedSignature = null;

		return selectedCell;
	}

	private ThumbnailPanel2 getCell(ImageSubmission sig) {
		ThumbnailPanel2 cell = null;
		synchronized(cellsBySignature) {
			cell = cellsBySignature.get(sig);
		}
		return cell;
	}

	public void addSignature(ImageSubmission sig, int ndx) {
		loadSignature(sig, ndx, true);
	}

	/**
	 * The repaint flag is not read here. ndx only decides whether anything happens and goes into
	 * the log, while the cells added come from the page start and the number of cells already
	 * present.
	 */
	public void loadSignature(ImageSubmission sig, int ndx, boolean repaint) {
		try {
			// just in case:
			if( columnCount == 0 )
				updateLayout();

			ProgressTracker pager = categoryPages[categoryIndex(currentCategory)];
			logger.debug("Adding signature from index: " + ndx);
			host.setImageCount(signatures.currentCount());

			synchronized(lock) {
				// if we should be visible, make sure we're actually loaded
				if( isVisibleIndex(ndx) ) {
					synchronized(cellsBySignature) {
						// When the page already holds visibleCount cells, a cell not yet shown
						// replaces the cell keyed by the item at getDone() + visibleCount. If
						// that item has no cell, the new cell is still added.
						if( cellsBySignature.size() == visibleCount ) {
							if( !cellsBySignature.containsKey(sig) ) {
								ImageSubmission justVacated = 
	 								signatures.getAt( pager.getDone() + 
	 										visibleCount );
	
	 							ThumbnailPanel2 cell = 
		 							cellsBySignature.remove(justVacated);
	
	 							if( cell != null ) 
		 							remove(cell);
	
	 							addCell(sig);
							}
	 					} 
	 					else {

							// figure out the unadjusted ugliness
							int pureStart = 
								pager.getDone() + cellsBySignature.size();
	
							if( pureStart < 0 )
								pureStart = 0;
	
							int pureEnd = signatures.currentCount();
							logger.debug( "Got index: " + ndx 
									+ ", pureStart: " + pureStart 
									+ ", pureEnd: " + pureEnd );

	 						// The loop stops at the first index past the page, so one call fills
	 						// every empty slot up to the page end or the list end.
	 						for( int i=pureStart; i<pureEnd; i++ ) {
	 							if( isVisibleIndex(i) ) {
		 							ImageSubmission sub = signatures.getAt(i);
	 								if( sub != null 
	 										&& !cellsBySignature.containsKey(sub) ) {
	 									ThumbnailPanel2 cell = addCell(sub);
	 									// The first cell built after a reset becomes the
	 									// selection, with the host index set to 1 and keyboard
	 									// focus taken so the arrow keys work at once.
	 									if( !initialSelectionMade ) {
	 										host.setIndex(1);
	 										selectionHandler.setAnchorCell(cell);
											initialSelectionMade = true;
											requestFocus();
											selectCell( cell );
	 									}
	 								}
	 							}
 								else 
 									break;
	 						}
	 					}
					}
				}
			}
		} catch( IndexOutOfBoundsException e ) {
			logger.error( "Caught index out of bounds exception " +
				"retrieving index: " + ndx, e);
		}
	}

	/**
	 * selectedSignature is set before ImageSelectedEvent is posted. This panel also listens for
	 * that event, and processEvent skips paging when the incoming image equals selectedSignature,
	 * so the event only highlights the cell. A null cell posts ClearImageEvent instead.
	 */
	private synchronized void selectCell(ThumbnailPanel2 cell) {
		if( cell == null )
			EventBus.getInstance().postEvent(new ClearImageEvent(-1));
		else {
			setHighlightedCell(cell);
			selectedSignature = highlightedCell.getItem();
			ProgressTracker pager = 
				categoryPages[categoryIndex(currentCategory)];
			int selectedIndex = signatures.indexOf(selectedSignature);
			pager.setTotal(selectedIndex);
			host.setIndex(selectedIndex + 1);
			host.setActionsEnabled(true);
			EventBus.getInstance().postEvent(new ImageSelectedEvent(selectedSignature));
		}
	}

	public void removeSignature(
		ImageSubmission sig, int position) {
		removeSignatureAt(sig, position, true);
	}

	/**
	 * Nothing happens unless the image has a cell on the current page. With shift false only the
	 * cell is dropped, and paging uses that mode because it adds the incoming cells itself.
	 */
	public void removeSignatureAt(
		ImageSubmission sig, int ndx, boolean shift) {

		int total = signatures.currentCount();
		host.setImageCount(total);
		ThumbnailPanel2 cell = getCell(sig);

		if( cell != null ) {
			remove(cell);
			synchronized (cellsBySignature) {
				cellsBySignature.remove(sig);
			}
			
			// Cleanup
			sig.setThumbnailImage(null, null);

			ProgressTracker pager = 
				categoryPages[categoryIndex(currentCategory)];
			if( shift ) {
				try {
					if( total == 0 ) {
						host.setIndex(0);
						EventBus.getInstance().postEvent(new ClearImageEvent(-1));
					} else {
						// After a removal the list has shifted, so the item now at the page's last
						// index is the one that comes into view. For example, with a page start of
						// 0 and visibleCount 15 that is index 14, which is appended when more than
						// 14 images remain.
						int maxIndex = pager.getDone() + visibleCount - 1;
						if( total > maxIndex ) {
							ImageSubmission newLastSig = 
								signatures.getAt(maxIndex);
							addCell(newLastSig);
						}

						// Removing an image before lastSelectedIndex shifts that index down by
						// one, and it never goes below 0.
						if( ndx < lastSelectedIndex ) {
							lastSelectedIndex --;
							if( lastSelectedIndex < 0 )
								lastSelectedIndex = 0;
						}

						host.setIndex(lastSelectedIndex + 1);
						ImageSubmission ss = 
							signatures.getAt(lastSelectedIndex);

						// When nothing is found at that index, for example after removing the tail
						// of the list, the last image is chosen instead.
						if( ss == null ) {
							lastSelectedIndex = total -1;
							ss = signatures.getAt(lastSelectedIndex);
						}

						if( ss != null ) {
							// A different image is selected through ImageSelectedEvent, carrying
							// visibleCount as its offset. If it is already the selected image,
							// ClearImageEvent is posted.
							if( !ss.equals(selectedSignature) ) {
								EventBus.getInstance().postEvent(new ImageSelectedEvent(ss, visibleCount));
							} else {
								EventBus.getInstance().postEvent(new ClearImageEvent(-1));
							}
						}
					}
				} catch( IndexOutOfBoundsException e ) {
					EventBus.getInstance().postEvent(new ClearImageEvent(-1));
				}
			}
			repaint();
		}
	}

	/**
	 * Acts only when the cache's category id differs from the one shown. It rebuilds the page from
	 * that category's tracker and reselects its saved index when that index is on the page.
	 */
	public void refreshCategory() {
		if( currentCategory != signatures.getCurrentCategoryId() ) {
			currentCategory = signatures.getCurrentCategoryId();
			host.setCategory(currentCategory);
			reloadCells();
			ProgressTracker pager = 
				categoryPages[categoryIndex(currentCategory)];

			if( isVisibleIndex(pager.getTotal()) )
				selectCell(getCell(signatures.getAt(pager.getTotal())));
		}
	}

	private ThumbnailPanel2 addCell(ImageSubmission ss){
		return createCell(ss, true);
	}

	/**
	 * With after false the cell goes in at position 0, which backward paging uses to prepend
	 * cells. When the thumbnail is missing a request is queued, and the bytes arrive later through
	 * handleData.
	 */
	private ThumbnailPanel2 createCell(ImageSubmission ss, boolean after) {
		ThumbnailPanel2 cell = 
			new ThumbnailPanel2(ss, cellSize(), getFilter());

		if( ss.getThumbnail() == null )
			ThumbnailCache.getInstance().requestThumbnail(ss, this);

		synchronized(cellsBySignature) {
			cellsBySignature.put(ss, cell);
		}

		if( after )
			add(cell);
		else
			add(cell, 0);

		this.revalidate();
		this.repaint();

		return cell;
	}

	private ScaledFilter getFilter() {
		return filter;
	}

	/**
	 * The first addSignature call fills the whole page, because loadSignature fills from the first
	 * empty slot. Later calls find the page full or the indexes past the list, so they add
	 * nothing.
	 */
	private void reloadCells() {
		synchronized(lock) {
			this.setCursor(waitCursor);
			removeAll();

			synchronized(cellsBySignature) {
				// Thumbnail images of the cells being discarded are released before the map is
				// emptied.
				for( ImageSubmission sig : cellsBySignature.keySet() ) 
					sig.setThumbnailImage(null, null);

				cellsBySignature.clear();
				ProgressTracker pager = 
					categoryPages[categoryIndex(currentCategory)];

				// For example, with a page start of 30, visibleCount 15 and 38 images, the last
				// index is capped at 38, so indexes 30 to 37 load.
				int lastIndex = ( pager.getDone() + visibleCount);
				if( lastIndex > signatures.currentCount() ) {
					lastIndex = signatures.currentCount();
				}

				// The host index is one-based, and 0 means there is no image.
				if( signatures.currentCount() == 0 ) {
					host.setIndex(0);
				}
				else {
					int total = pager.getTotal();
					host.setIndex(total + 1);
				}

				for( int i = pager.getDone(); i < lastIndex; i++ ) {
					ImageSubmission ss = signatures.getAt(i);
					addSignature(ss, i);
				}

				if( findSelectedCell() != null ) {
					setHighlightedCell(findSelectedCell());
				}
			}

			this.setCursor(defaultCursor);
		}

		this.revalidate();
		this.repaint();
		logger.debug("repainted");
	}

	/**
	 * Handles every event type this panel listens for. Each event, handled or not, ends by taking
	 * keyboard focus back.
	 */
	public void processEvent(AppEvent evt) {
		if( evt instanceof ImageSelectedEvent ) {
			ImageSelectedEvent isEvent = (ImageSelectedEvent) evt;

			// When the cache is empty, every ImageSelectedEvent only clears the viewer.
			if( signatures.totalCount() == 0 ) {
				EventBus.getInstance().postEvent(new ClearImageEvent(-1));
				return;
			}

			ImageSubmission sig = isEvent.getImage();
			
			// For example, with 40 images and visibleCount 15 the chosen image is at index 25. It
			// is posted as a new event, which runs through this method again with a real image.
			if( sig == null ) {
				// no image given: select the first image of the last page
				int startIndex = 
					signatures.currentCount() - visibleCount;

				if( startIndex < 0 )
					startIndex = 0;

				ImageSubmission ss = signatures.getAt(startIndex);
				// return this so viewer gets it and draws the image
				if( ss == null )
					EventBus.getInstance().postEvent(new ClearImageEvent(-1));
				else
					EventBus.getInstance().postEvent(new ImageSelectedEvent(ss, visibleCount));
				return;
			} else if( !sig.equals(selectedSignature) ) {
				selectedSignature = sig;

				int index = signatures.indexOf(sig);
				ProgressTracker pager = 
					categoryPages[categoryIndex(currentCategory)];

				// an index of 0 carries no offset: derive it from the
				// previous selection
				if( isEvent.getIndex() == 0 ) {
					int selectionIndex = signatures.indexOf(selectedSignature);
					isEvent.setIndex(selectionIndex - pager.getTotal());
					pager.setTotal(selectionIndex);
				}

				// catch anything not visible:
				if( !isVisibleIndex(index) ) {
					int pageStart = pager.getDone();

					int steps = Math.abs(isEvent.getIndex());

					if( steps < columnCount )
						steps = columnCount;

					int nextIndex;

					if( isEvent.getIndex() < 0 ){
						nextIndex = pageStart - steps;
						if( nextIndex < 0 )
							nextIndex = 0;
					}
					else {
						nextIndex = pageStart + steps;
						// nextIndex + visibleCount should be less than or equal to total
						if( nextIndex > signatures.totalCount() ) {
							// Past the end, the page start is pulled back to one page before
							// totalCount.
							nextIndex = signatures.totalCount() - visibleCount;
						}
					}

					// set up the new page start
					pager.setDone(nextIndex);

					// In the forward example, cells 15 to 19 are dropped and 30 to 34 are
					// appended. Going back from a page start of 20, cells 30 to 34 are dropped and
					// 19 down to 15 are each inserted at the front, so 15 ends up first.
					if( steps < visibleCount ) {
						// less than a page: drop the cells that leave and
						// add the ones that come into view
						int start = 0;
						int finish = 0;

						if( isEvent.getIndex() < 0 ) {
							start = nextIndex + visibleCount;
							finish = nextIndex + visibleCount + steps;
						}
						else {
							start = pageStart;
							finish = start + steps;
						}

						// shift is false, so these removals neither refill the page nor change the
						// selection.
						for( int i=start; i<finish; i++ ) {
							removeSignatureAt(signatures.getAt(i),
								i, false);
						}

						boolean append = true;
						if( isEvent.getIndex() < 0 ) {
							int first = nextIndex + steps;
							int last = nextIndex;
							append = !append;
							for( int i = first - 1; i>=last; i-- ) {
								ImageSubmission ss = signatures.getAt(i);
								createCell(ss, append);
							}
						}
						else {
							int first = nextIndex + visibleCount - steps;
							int last = nextIndex + visibleCount;

							if( last >= signatures.getCurrentList().size())
								last = signatures.getCurrentList().size();

							for( int i = first; i<last; i++ ) {
								ImageSubmission ss = signatures.getAt(i);
								createCell(ss, append);
							}
						}

						host.setIndex(index + 1);
					} else {
						// a full page of cells has to be refreshed.
						int realIndex = signatures.indexOf(selectedSignature);
						pager.setTotal(realIndex);
						host.setIndex(realIndex + 1);
						reloadCells();
					}
				}
			}
			// getCell returns null when the image is off the page, and then only the old highlight
			// is cleared.
			setHighlightedCell(getCell(sig));
		} else if( evt instanceof ThumbnailBlurChangedEvent ) {
			ThumbnailBlurChangedEvent ev = (ThumbnailBlurChangedEvent) evt;
			setFilter(ev.getBlurFilter());
		} else if( evt instanceof StartPathScanRequest ) {
			setCursor( waitCursor );
			synchronized( lock ) {
				removeAll();
				cellsBySignature.clear();
				host.reset();
			}

			// empty out all page trackers so that they aren't retained
			// across a scan
			for( int i=0; i<categoryPages.length; i++ )
				categoryPages[i].reset();
			initialSelectionMade = false;
			this.setCursor( defaultCursor );
			host.clearScanRunning();
			revalidate();
			repaint();
		} else if( evt instanceof ThumbnailNavigationEvent ) {
			// The toolbar and menu events below are forwarded to the selection handler, which
			// works on the current selection.
			ThumbnailNavigationEvent ev = (ThumbnailNavigationEvent) evt;
			selectionHandler.handleNavigationKey(ev.getKey());
		} else if( evt instanceof CategorySelectedEvent) {
			CategorySelectedEvent ev = (CategorySelectedEvent) evt;
			selectionHandler.publishCategoryRequest(ev.getCategory());
		} else if( evt instanceof ThumbnailDeleteEvent ) {
			selectionHandler.publishDeleteRequest();
		} else if( evt instanceof ThumbnailDeleteAllEvent ) {
			selectionHandler.publishScanRequest();
		} else if( evt instanceof ExtractImagesEvent ) {
			selectionHandler.publishExtractRequest();
		} else if( evt instanceof GetExtendedImageInfoEvent ) {
			selectionHandler.publishInfoRequest();
		}

		this.requestFocus();
	}

	public void refreshHost() {
		host.setScanRunning();
	}

	/**
	 * Filters are compared by identity. The values are copied into an array first, so the loop
	 * does not iterate the live map.
	 */
	private void setFilter(ScaledFilter filter) {
		if( filter != this.filter ) {
			this.filter = filter;
			Object[] entries = cellsBySignature.values().toArray();
			for( int i=0; i<entries.length; i++ ) {
				ThumbnailPanel2 cell = (ThumbnailPanel2) entries[i];
				cell.changeFilter(this.filter);
			}
		}
	}

	/**
	 * The old cell loses both its highlight and its hover flag. The new cell becomes the anchor
	 * for range selection, and a null cell only clears the old one.
	 */
	public synchronized void setHighlightedCell(ThumbnailPanel2 cell) {
		// toggle the old cell
		if( this.highlightedCell != null ) {
			this.highlightedCell.setHighlighted(false);
			this.highlightedCell.setSelected(false);
		}

		highlightedCell = cell;

		if( highlightedCell != null ) {
			highlightedCell.setHighlighted(true);
			selectionHandler.setAnchorCell(cell);
		}
	}

	/**
	 * Visible indexes form a half-open range. With a page start of 15 and visibleCount 15 that is
	 * 15 to 29.
	 */
	public boolean isVisibleIndex(int index) {
		boolean yesno = false;
		ProgressTracker pager = categoryPages[categoryIndex(currentCategory)];

		if( index == 69 )
			yesno = false;

		if( index >= pager.getDone() &&
			index < ( pager.getDone() + visibleCount ) ) 
			yesno = true;

		return yesno;
	}

	/**
	 * Callback with the thumbnail bytes. When the page has changed and the cell is gone, the data
	 * is dropped.
	 */
	public void handleData(
		ImageSubmission signature, byte[] data) {

		if( data != null ) {
			ThumbnailPanel2 cell = cellsBySignature.get(signature);
			if( cell != null )
				cell.updateThumbnail(data, getFilter());
		} else {
			logger.info("Thumbnail is null");	
		}
	}

	/**
	 * Clears the highlight on every cell of the page without touching selectedSignature or the
	 * highlightedCell field.
	 */
	private void deselectAll() {
		synchronized(cellsBySignature) {
			for( ThumbnailPanel2 cell : cellsBySignature.values() )
				cell.setHighlighted(false);
			repaint();
		}
	}

	/**
	 * Modifier state comes from the handler's own key tracking rather than from the mouse event,
	 * so it only works while the panel has keyboard focus.
	 */
	private class SelectionHandler extends MouseInputAdapter
		implements KeyListener {

		/**
		 * Each mode is matched by masking the modifiers with its own keys plus its excluded keys
		 * and requiring exactly its own keys. For example, Ctrl+Shift fails the primary test,
		 * because masking keeps Ctrl|Shift rather than Ctrl, but it passes the secondary test.
		 */
		private int primaryMask = InputEvent.CTRL_DOWN_MASK;
		private int primaryRangeMask = InputEvent.SHIFT_DOWN_MASK |
									InputEvent.META_DOWN_MASK |
									InputEvent.ALT_DOWN_MASK |
									InputEvent.BUTTON1_DOWN_MASK |
									InputEvent.ALT_GRAPH_DOWN_MASK;
		private int secondaryMask = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
		private int secondaryRangeMask = InputEvent.META_DOWN_MASK | 
									InputEvent.ALT_DOWN_MASK |
									InputEvent.BUTTON1_DOWN_MASK |
									InputEvent.ALT_GRAPH_DOWN_MASK;
		/**
		 * Shift alone selects a range that replaces the current selection, and any of the
		 * RANGE_MASK keys held with it blocks this mode.
		 */
		private static final int SHIFT_BIT = InputEvent.SHIFT_DOWN_MASK;
		private static final int RANGE_MASK = InputEvent.CTRL_DOWN_MASK |
									InputEvent.META_DOWN_MASK |
									InputEvent.ALT_DOWN_MASK |
									InputEvent.BUTTON1_DOWN_MASK |
									InputEvent.ALT_GRAPH_DOWN_MASK;
		private int modifiers;
		private ThumbnailPanel2 anchorCell;
		private ThumbnailPanel2 hoverCell;

		public SelectionHandler() {
			// On macOS, Meta takes the role of Ctrl in the toggle and add-range modes, and Ctrl
			// becomes an excluded key.
			if( isMacOs() ) {
				secondaryMask = InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
				secondaryRangeMask = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK |
								InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

				primaryMask = InputEvent.META_DOWN_MASK;
				primaryRangeMask = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK |
								InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK |
								InputEvent.ALT_GRAPH_DOWN_MASK;
			}

			bindArrowKeys();
		}

		private boolean isMacOs() {
			boolean isMac = false;
			// Only an exact os.name match counts as macOS.
			if( System.getProperty("os.name").equals("Mac OS X") ) {
				isMac = true;
			}

			return isMac;
		}

		public void mousePressed(MouseEvent evt) {
			Point loc = evt.getPoint();

			// Clicks that land between cells only move focus back to the panel.
			Component comp = ThumbnailPanel.this.getComponentAt(loc);

			if( comp instanceof ThumbnailPanel2 ) {
				ThumbnailPanel2 cell = (ThumbnailPanel2) comp;

				// A plain click replaces the whole selection with this cell and makes it the
				// anchor.
				if( modifiers == 0 ) {
					deselectAll();

					selectCell(cell);

					// reference for future ranged calls
					anchorCell = cell;
				} else if( (modifiers & (primaryMask | primaryRangeMask)) 
						== primaryMask ) {
					
					// toggle the selection of this cell
					if( cell.isHighlighted() ){
						cell.setHighlighted(false);
						anchorCell = null;
					}
					else {
						cell.setHighlighted(true);
						anchorCell = cell;
					}

					// find out how many selected
					int selectedCount = countSelected();

					if( selectedCount <= 1 &&
							selectedCount != 0 ) {
						host.setActionsEnabled(true);
						selectCell(getSelectedCell());
					}
					else {
						host.setActionsEnabled(true);
						EventBus.getInstance().postEvent( new ClearImageEvent(-1) );
					}

				} else if( (modifiers & (secondaryMask | secondaryRangeMask))
						== secondaryMask ) { 
					// range select that keeps the current selection

					if( anchorCell != null && anchorCell != cell ) {
						// highlight the range between the two signatures provided:
						int anchorIndex = signatures.indexOf(anchorCell.getItem());
						int cellIndex = signatures.indexOf(cell.getItem());

						int first = anchorIndex > cellIndex ? 
							cellIndex : anchorIndex;
						int last = anchorIndex > cellIndex ? 
							anchorIndex : cellIndex;

						for( int i = first; i<=last; i++ ) {
							ImageSubmission ss = signatures.getAt(i);
							synchronized(cellsBySignature) {
								ThumbnailPanel2 sigCell =
									cellsBySignature.get(ss);
								if( sigCell != null )
									sigCell.setHighlighted(true);
							}
						}
					}
					// always set as the last clicked cell so
					// shift-select can be meaningful
					anchorCell = cell;

					int selectedCount = countSelected();

					if( selectedCount <= 1 &&
							selectedCount != 0) {
						selectCell(getSelectedCell());
					}
					else {
						EventBus.getInstance().postEvent( new ClearImageEvent(-1) );
					}

				} else if( (modifiers & (RANGE_MASK | SHIFT_BIT)) == SHIFT_BIT ) {
					if( anchorCell != null ) {
						deselectAll();

						int anchorIndex = signatures.indexOf(anchorCell.getItem());
						int cellIndex = signatures.indexOf(cell.getItem());

						int first = anchorIndex > cellIndex ? 
							cellIndex : anchorIndex;
						int last = anchorIndex > cellIndex ? 
							anchorIndex : cellIndex;

						for( int i = first; i<=last; i++ ) {
							ImageSubmission sig = signatures.getAt(i);
							synchronized(cellsBySignature) {
								ThumbnailPanel2 sigCell =
									cellsBySignature.get(sig);
								if( sigCell != null )
									sigCell.setHighlighted(true);
							}
						}

						repaint();
					}

					anchorCell = cell;
					// if only 1 selected then launch the viewer screen	
					int selectedCount = countSelected();

					if( selectedCount <= 1 &&
						selectedCount != 0) {
						selectCell(getSelectedCell());
					}
					else {
						EventBus.getInstance().postEvent( new ClearImageEvent(-1) );
					}
				}
			}

			focusPanel();
		}

		public void mouseReleased(MouseEvent evt) {
			focusPanel();
		}

		/**
		 * Leaving the panel clears the hover flag on the cell under the pointer.
		 */
		public void mouseExited(MouseEvent evt) {
			if( hoverCell != null ) {
				hoverCell.setSelected(false);
				hoverCell = null;
			}
		}

		/**
		 * Only one cell carries the hover flag at a time. Moving onto the background keeps it when
		 * that cell is the highlighted one.
		 */
		public void mouseMoved(MouseEvent evt) {
			Point loc = evt.getPoint();
			Component comp = ThumbnailPanel.this.getComponentAt(loc);

			if( comp instanceof ThumbnailPanel2 ) {
				// only temper cells if the current hover is in a different cell
				ThumbnailPanel2 cell = (ThumbnailPanel2) comp;
				if( cell != hoverCell ) {
					cell.setSelected(true);
					if( hoverCell != null )
						hoverCell.setSelected(false);
					hoverCell = (ThumbnailPanel2) comp;
				}
			} else {
				if( hoverCell != null && 
						hoverCell != highlightedCell ) {
					hoverCell.setSelected(false);
					hoverCell = null;
				}
			}
		}

		/**
		 * Each press sets the matching bit, and keyReleased clears it.
		 */
		public void keyPressed(KeyEvent evt) {
			switch( evt.getKeyCode() ) {
				case KeyEvent.VK_SHIFT:
					modifiers |= KeyEvent.SHIFT_DOWN_MASK;
					break;
				case KeyEvent.VK_CONTROL:
					modifiers |= KeyEvent.CTRL_DOWN_MASK;
					break;
				case KeyEvent.VK_ALT:
					modifiers |= KeyEvent.ALT_DOWN_MASK;
					break;
				case KeyEvent.VK_META:
					modifiers |= KeyEvent.META_DOWN_MASK;
					break;
				case KeyEvent.VK_ALT_GRAPH:
					modifiers |= KeyEvent.ALT_GRAPH_DOWN_MASK;
					break;
			}
		}

		public void keyReleased(KeyEvent evt) {
			switch( evt.getKeyCode() ) {
				case KeyEvent.VK_SHIFT:
					// Clearing removes the bit set by the matching press. handleNavigationKey zeroes
					// all modifiers so range modes cannot stay on.
					modifiers &= ~KeyEvent.SHIFT_DOWN_MASK;
					break;
				case KeyEvent.VK_CONTROL:
					modifiers &= ~KeyEvent.CTRL_DOWN_MASK;
					break;
				case KeyEvent.VK_ALT:
					modifiers &= ~KeyEvent.ALT_DOWN_MASK;
					break;
				case KeyEvent.VK_META:
					modifiers &= ~KeyEvent.META_DOWN_MASK;
					break;
				case KeyEvent.VK_ALT_GRAPH:
					modifiers &= ~KeyEvent.ALT_GRAPH_DOWN_MASK;
					break;
				// Ctrl+A (Cmd+A on macOS) acts on release and highlights every cell on the current
				// page only.
				case KeyEvent.VK_A:
					if( (modifiers & (primaryMask | primaryRangeMask)) 
							== primaryMask ) {
						synchronized(cellsBySignature) {
							for( Iterator<ThumbnailPanel2> i = 
									cellsBySignature.values().iterator(); i.hasNext(); ) {
								ThumbnailPanel2 cell = i.next();
								cell.setHighlighted(true);
							}
						}

						// force show of Viewer
						EventBus.getInstance().postEvent(new ClearImageEvent(-1));
					}
					break;
				default:
					return;
			}
		}

		public void keyTyped(KeyEvent evt) {
		}

		/**
		 * Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys still work while a child cell
		 * has focus. Only unmodified strokes are bound.
		 */
		private void bindArrowKeys() {
			String[] keys = new String[] {
				"left","right","up","down",
				"pageUp","pageDown","home","end"
			};
			int[] maskValues = new int[] {
				KeyEvent.VK_LEFT,
				KeyEvent.VK_RIGHT,
				KeyEvent.VK_UP,
				KeyEvent.VK_DOWN,
				KeyEvent.VK_PAGE_UP,
				KeyEvent.VK_PAGE_DOWN,
				KeyEvent.VK_HOME,
				KeyEvent.VK_END
			};
			for( int i=0; i<keys.length; i++ ) {
				NavigationKeyAction action = new NavigationKeyAction(
					keys[i], "Listener for the " + keys[i] + " key.",
					maskValues[i]
					);

				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( 
					KeyStroke.getKeyStroke( maskValues[i], 0 ), 
					keys[i] );

				getActionMap().put( keys[i], action );
			}
		}

		/**
		 * The offset is applied to the tracker's selected index. For example, with 5 columns and
		 * index 12 selected, Down selects 17. The offset then travels in ImageSelectedEvent, where
		 * processEvent uses its sign and size to page.
		 */
		public void handleNavigationKey(int key) {
			int off = 0;
			anchorCell = null;
			ProgressTracker pager = 
				categoryPages[categoryIndex(currentCategory)];

			boolean setModifiers = true;
			switch( key ) {
				case KeyEvent.VK_LEFT:
					off = -1;
					break;
				case KeyEvent.VK_RIGHT:
					off = 1;
					break;
				case KeyEvent.VK_UP:
					off = -columnCount;
					break;
				case KeyEvent.VK_DOWN:
					off = columnCount;
					break;
				case KeyEvent.VK_PAGE_DOWN:
					off = visibleCount;
					break;
				case KeyEvent.VK_PAGE_UP:
					off = -visibleCount;
					break;

				// now for the trickier ones:
				case KeyEvent.VK_HOME:
					off = -pager.getTotal();
					break;
				case KeyEvent.VK_END:
					// aim at half a page before the end of the list
					int dex = signatures.currentCount() - (visibleCount/2);

					if( isVisibleIndex(dex) ) {
						// Here off stays 0 unless the tracker's page number for the shifted total
						// differs from the page number for the current total.
						int visibleDelta = visibleCount - pager.getRemaining();
						
						// if we're already scrolled to the bottom of the list, there
						// will be no adjustment.

						if( pager.getTotalDividedBy(visibleCount) !=
								pager.divide(pager.getTotal() + visibleDelta, 
									visibleCount) )
							off = visibleDelta;
					} else {
						off = dex - pager.getTotal();
					}

					break;
				default:
					setModifiers = false;
					break;
			}

			// Any navigation key clears all modifier bits, so a release that never arrived cannot
			// keep a range mode on.
			if( setModifiers )
				modifiers = 0; // disable range operations from "locking" up...
			int newTotal = pager.getTotal() + off;
			if( newTotal < 0 )
				newTotal = 0;

			// Index 0 is the floor. When getAt yields null, nothing changes.
			ImageSubmission ss = signatures.getAt(newTotal);

			if( ss != null ) {
				deselectAll();
				host.setIndex(newTotal + 1);
				// The new image may be off the page, and then only the event below moves the page.
				ThumbnailPanel2 cell = cellsBySignature.get(ss);

				if( cell != null ) 
					ThumbnailPanel.this.setHighlightedCell(cell);

				EventBus.getInstance().postEvent(new ImageSelectedEvent(ss, off));

				pager.setTotal(newTotal);
			}
		}

		/**
		 * Counts highlighted cells on the current page only.
		 */
		private int countSelected() {
			// loop through the cellsBySignature collection
			int selectedCount = 0;

			synchronized(cellsBySignature) {
				for( Iterator<ThumbnailPanel2> i = cellsBySignature.values().iterator();
						i.hasNext(); ) {
					ThumbnailPanel2 cell = i.next();
					if( cell.isHighlighted() )
						selectedCount++;
				}
			}

			return selectedCount;
		}

		/**
		 * Returns the last highlighted cell in the map's iteration order, which HashMap leaves
		 * unspecified. Callers use it only when exactly one cell is highlighted.
		 */
		private ThumbnailPanel2 getSelectedCell() {
			ThumbnailPanel2 selectedCell = null;

			synchronized(cellsBySignature) {
				for( Iterator<ThumbnailPanel2> i = cellsBySignature.values().iterator();
						i.hasNext(); ) {

					ThumbnailPanel2 cell = i.next();
					if( cell.isHighlighted() ) {
						selectedCell = cell;
					}
				}
			}

			return selectedCell;
		}

		public void setAnchorCell(ThumbnailPanel2 cell) {
			this.anchorCell = cell;
		}

		/**
		 * Collects the highlighted images and unhighlights their cells, so each publish call uses
		 * up the selection.
		 */
		public ArrayList<ImageSubmission> collectSelected() {
			ArrayList<ImageSubmission> sigs = new ArrayList<ImageSubmission>();
			synchronized(cellsBySignature) {
				// The starting value is a sentinel that any real index is below.
				int smallestIndex = 2000000000;
				for( Iterator<ThumbnailPanel2> i = cellsBySignature.values().iterator();
						i.hasNext(); ){
					ThumbnailPanel2 cell = i.next();

					if( cell.isHighlighted() ) {
						ImageSubmission ss = cell.getItem();
						int index = signatures.indexOf(ss);
						
						if( index < smallestIndex ) 
							smallestIndex = index;

						sigs.add(ss);

						// unhighlight the collected cell
						cell.setHighlighted(false);
					}
				}

				// For example, collecting indexes 7 and 9 out of 10 images stores 7. Collecting
				// only index 9, the last image, stores 8, so an image still exists there after
				// removal.
				if( sigs.size() > 0 ) {
					// adjust smallestIndex so that we're ready for the
					// selection when we get displayed:
					if( smallestIndex == signatures.currentCount() - 1 ) {
						if( --smallestIndex < 0 )
							smallestIndex = 0;
					}

					lastSelectedIndex = smallestIndex;
				}
			}

			return sigs;
		}

		public void publishExtractRequest() {
			ExtractImagesRequestEvent evt = new ExtractImagesRequestEvent();
			evt.addImages(collectSelected());
			EventBus.getInstance().postEvent(evt);
		}

		public void publishDeleteRequest() {
			DeleteImagesRequestEvent evt = new DeleteImagesRequestEvent();
			evt.addImages(collectSelected());

			EventBus.getInstance().postEvent(evt);
		}

		/**
		 * Names the whole current category by its id, independent of which cells are highlighted.
		 */
		public void publishScanRequest() {
			// currentCategory is the id of the category 
			DeleteImagesByCategoryEvent evt = 
				new DeleteImagesByCategoryEvent(ThumbnailPanel.this.currentCategory);

			EventBus.getInstance().postEvent(evt);
		}

		protected void publishInfoRequest() {
			// check to see which ones haven't been queried or aren't in cache, 
			// then queue the list to be sent out
			ArrayList<ImageSubmission> toBeSent = new ArrayList<ImageSubmission>();
			// Images already queried or already cached are skipped.
			for( ImageSubmission sig : collectSelected() ) {
				if( sig.getSignatureMatch().hasRecordBeenQueried() || 
					sig.getSignatureMatch().isNistCached() )  {
					continue;
				} else {
					toBeSent.add(sig);
				}
			}

			if( toBeSent.size() > 0 ) {
				EventBus.getInstance().postEvent(new GetExtendedInfoListEvent(toBeSent));
			} else if( selectedSignature != null ) {
				// this means that only an already cached or already
				// queried ImageSubmission is selected, so grab it from
				// selectedSignature where we keep our master record
				toBeSent.add(selectedSignature);
				EventBus.getInstance().postEvent(new GetExtendedInfoListEvent(toBeSent));
			}
		}

		public void publishCategoryRequest(Category category) {
			MultipleImagesCategorizedEvent evt = 
				new MultipleImagesCategorizedEvent();

			evt.setCategory(category);
			evt.addImages(collectSelected());

			EventBus.getInstance().postEvent(evt);
		}
	}

	/**
	 * The key code rides in MNEMONIC_KEY and is read back when the action fires.
	 */
	private class NavigationKeyAction extends AbstractAction {
		public NavigationKeyAction(
			String actionKey, String description, Integer keyCode) {

			super(actionKey);

			putValue( SHORT_DESCRIPTION, description );
			putValue(MNEMONIC_KEY, keyCode);
		}

		public void actionPerformed(ActionEvent evt) {
			Integer code = (Integer) getValue(MNEMONIC_KEY);
			selectionHandler.handleNavigationKey( code.intValue() );
		}
	}

	public void setBorderColor(Color color) {
		// The border is 3 pixels wide in the given color.
		setBorder(BorderFactory.createLineBorder(color, 3));
	}

	private class ResizeListener extends ComponentAdapter {
		ThumbnailPanel panel;

		public ResizeListener(ThumbnailPanel p) {
			this.panel = p;
		}

		public void componentResized(ComponentEvent e) {
			// Only resizes of the panel itself trigger the layout recount and cell rebuild.
			if( e.getComponent() == panel ) {
				updateLayout();
			}
		}
	}
}
