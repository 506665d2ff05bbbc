/*
 * Shows one page of the images in the currently displayed category as a grid of fixed-size
 * thumbnails, and turns mouse, keyboard and event-bus input into selection and action events. The
 * full sorted list lives in the ImageListManager. A CategoryCounter per category records the page
 * start offset (loaded), the selected absolute index (total) and a pending count, and images plus
 * thumbnailPanels mirror the current page in comparator order. Bus events arrive in processEvent,
 * and the inner ThumbnailInputHandler turns user input into navigation, selection and request
 * events. Thumbnail bytes arrive later through onImageData. Shared state is changed inside
 * synchronized(lock), and setViewState must run before any event that reads viewState.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.ImageListManager;
import com.tortelix.viewer.categorytabs.CategoryColorProvider;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.CategoryChangeCompletedEvent;
import com.tortelix.viewer.events.CategorySelectedEvent;
import com.tortelix.viewer.events.ClearAllEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.DeleteImagesByCategoryEvent;
import com.tortelix.viewer.events.DeleteImagesRequestEvent;
import com.tortelix.viewer.events.ExtractImagesEvent;
import com.tortelix.viewer.events.ExtractImagesRequestEvent;
import com.tortelix.viewer.events.GetExtendedImageInfoEvent;
import com.tortelix.viewer.events.GetExtendedInfoListEvent;
import com.tortelix.viewer.events.ImageSelectedEvent;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.RemoveThumbnailEvent;
import com.tortelix.viewer.events.SelectedImageEvent;
import com.tortelix.viewer.events.SortThumbsEvent;
import com.tortelix.viewer.events.ThumbnailBlurChangedEvent;
import com.tortelix.viewer.events.ThumbnailNavigationEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.access.AccessRights;
import com.tortelix.viewer.sorting.FoundTimeComparator;
import com.tortelix.viewer.sorting.InsertionPointFinder;
import com.tortelix.viewer.sorting.ResultPage;
import com.tortelix.viewer.sorting.SkinToneComparator;
import com.tortelix.viewer.upload.UploadManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.resources.Messages;
import org.apache.log4j.Logger;

/**
 * This class is responsible for displaying thumbnails of image catalogs
 * and publishing image selection events. 
 */
public class ThumbnailViewerPane extends JPanel
		implements Scrollable, EventListener, ImageDataListener, ThumbnailActionListener {
    
	private static final Logger logger = Logger
	.getLogger( ThumbnailViewerPane.class );

	/**
	 * Cell size of one thumbnail; updateLayoutMetrics adds a 5 pixel gap in each direction when it
	 * works out how many cells fit.
	 */
	private static final int THUMB_WIDTH = 90;
	private static final int THUMB_HEIGHT = 100;
	
	/**
	 * Source of the full image list, the displayed category id and pages of results; null until
	 * setViewState is called.
	 */
	private ImageListManager viewState;
	/**
	 * Toolbar that shows the counts, category and extract state, and that receives delete requests
	 * through the constructor.
	 */
	private ThumbnailToolbar host;
	
	/**
	 * A map holding thumbnail panels keyed by image.
	 */
	private Map<ScanResult, ThumbnailPanel> thumbnailPanels 
	= new HashMap<ScanResult, ThumbnailPanel>();
	
	/**
	 * The list of images currently being displayed, in display order.
	 */
	private List<ScanResult> images = new ArrayList<ScanResult>( 100 );
	
	/**
	 * The currently selected image
	 */
	private ScanResult selectedImage;
	/**
	 * The categoryState of each category type.
	 */
	private List<CategoryCounter> categoryStates;
	/**
	 * Number of thumbnails on one page (rows times columns); isIndexVisible and every page fetch
	 * use it as the window length.
	 */
	private int visibleCount;
    /**
     * Thumbnails per row; stays 0 until the pane has been sized, which addThumbnail checks before
     * it adds anything.
     */
    private int columns;
    /**
     * Category currently on screen; onCategoryChanged compares it with the view state's displayed
     * id to detect a switch.
     */
    private int categoryId = Category.UNKNOWN.getId();
    
    /**
     * Object lock for synchronization.
     */
    private final String lock = "llkajfoij234ijrohjsf89kdj";
	
	/**
	 * Panel drawn as selected; set by setSelectedPanel and scrollToPanel, separately from
	 * selectedImage.
	 */
	private ThumbnailPanel selectedPanel;
	
	/**
	 * Resources accessor
	 */
    private static Messages messages = ResourcesSingleton.getResources(
    "com.tortelix.viewer.resources.clientViewer", true);
    
    /**
     * Text and title of the explicit-category dialog, read once when the class is initialized.
     */
    private static final String categoryExplanation = 
    	messages.getMessage("ThumbnailViewerPane.CategoryExplanation.text");
    private static final String categoryExplanationTitle = 
    	messages.getMessage("ThumbnailViewerPane.CategoryExplanation.title");
    
    /**
     * Cursors used for waiting and default.
     */
    private static final Cursor waitCursor = Cursor.getPredefinedCursor(
    		Cursor.WAIT_CURSOR );
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor( 
    		Cursor.DEFAULT_CURSOR );

	/**
	 * Created in the constructor and registered as the mouse, wheel and key listener; processEvent
	 * also calls it to run navigation and bulk actions.
	 */
	private ThumbnailInputHandler inputHandler;

	/**
	 * Filter applied to every thumbnail image; starts as the toolbar's default and is replaced by
	 * ThumbnailBlurChangedEvent.
	 */
	private ScaledFilter filter;

	/**
	 * Explicit categories trigger a dialog that reminds the user that he 
	 * is viewing such.
	 */
	private boolean explicitWarningPending = true;
	/**
	 * Orders images within a page and must agree with sortMode; the SortThumbsEvent branch
	 * replaces both together.
	 */
	private Comparator<ScanResult> comparator = new FoundTimeComparator(); 
	private ImageListManager.SortMode sortMode = ImageListManager.SortMode.E_DATETIME;
	
	/**
	 * Wires the pane to its toolbar, builds the counters, installs the input listeners and
	 * subscribes to the bus events that processEvent handles.
	 */
	public ThumbnailViewerPane(ThumbnailToolbar host) {
		super();
		this.host = host;
		filter = host.getDefaultFilter();
		host.setDeleteListener(this);
		categoryStates = new ArrayList<CategoryCounter>();
		// Only categories the user's status allows get a counter, added in getAllCategories order;
		// counters are later found by list position using the normalized category id.
		for (Category category : Category.getAllCategories()) {
			if (AccessRights.canUseCategory( Controller.getUserStatus(), 
					category)) {
				categoryStates.add( new CategoryCounter( category ) );
			}
		}

		// The leading wrap layout flows thumbnails into rows; the column count used for navigation
		// is worked out separately in updateLayoutMetrics.
		setLayout(new WrapFlowLayout(FlowLayout.LEADING));
		inputHandler = new ThumbnailInputHandler();
		addMouseWheelListener(inputHandler);
		addMouseMotionListener(inputHandler);
		addMouseListener(inputHandler);
		addKeyListener(inputHandler);
		
		setBackground( CategoryColorProvider.borderFor(Category.UNKNOWN));
		
		// Each subscription routes bus events to processEvent, which tells them apart by their
		// runtime type.
		EventBus.getInstance().subscribe("ImageSelectedEvent", this);
		EventBus.getInstance().subscribe("ThumbnailBlurChangedEvent", this);
		EventBus.getInstance().subscribe("StartScanMessageEvent", this);
		EventBus.getInstance().subscribe("ClearAllEvent", this);
		EventBus.getInstance().subscribe("SortThumbsEvent", this);
		EventBus.getInstance().subscribe("RemoveThumbnailEvent", this);
		EventBus.getInstance().subscribe("ThumbnailNavigationEvent", this);
		EventBus.getInstance().subscribe("CategorySelectedEvent", this);
		EventBus.getInstance().subscribe("ExtractImagesEvent", this);
		EventBus.getInstance().subscribe("GetExtendedImageInfoEvent", this);
		
		// A resize changes how many thumbnails fit, so the handler recomputes the metrics and
		// rebuilds the page.
		addComponentListener( new ResizeHandler( this ));
	}

	

	
	/**
	 * Also hands the view state to the toolbar as its sorter, so both read the same list.
	 */
	public void setViewState(ImageListManager viewState) {
		this.viewState = viewState;
		host.setSorter( viewState );
    }
	
	private Dimension thumbnailSize() {
		return new Dimension( THUMB_WIDTH, THUMB_HEIGHT );
	}


	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Scrolls a fixed 100 pixels per step in either orientation, a little less than one 105 pixel
	 * row.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}

	/**
	 * Tracking the viewport width makes the wrap layout reflow to the visible width, so the pane
	 * only scrolls vertically.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
	
	private void requestPanelFocus() {
		requestFocus();
	}
	
	/**
	 * Use this to update the panel count and column count.
	 */
	public void updateLayoutMetrics() {
		synchronized( lock ) {
			// Integer division drops partial cells: width 480 gives 480/95 = 5 columns, height 320
			// gives 320/105 = 3 rows, so visibleCount is 15. A width under 95 gives 0 columns and
			// 0 visibleCount.
			columns = getWidth() / (THUMB_WIDTH+5);
            visibleCount = (getHeight() / (THUMB_HEIGHT+5)) * columns;
		}
	}
	
	// category id 999 shares the counter of category id 5
	private int normalizeCategory( int categoryId ) {
		return categoryId != 999 ? categoryId 
				: 5;
	}
	
	/**
	 * Returns null when nothing is selected or when the selected image has no panel on the current
	 * page.
	 */
	private ThumbnailPanel getSelectedPanel() {
		ThumbnailPanel result = null;
		synchronized( lock ) {
			result = thumbnailPanels.get( selectedImage );
		}
		return result;
	}
	
    /**
     * Called as each scan result arrives for a category. It does nothing unless the image belongs
     * to the displayed category, updates the pending and toolbar counts, and adds panels only when
     * the slot falls inside the visible window.
     */
    public void addThumbnail(ScanResult file, int slot, int total, Category category) {
    	synchronized( lock ) {
    		try {
    		  	// A column count of 0 means the pane was never measured, so the metrics are
    		  	// computed now to give isIndexVisible a window.
    		  	if( columns == 0 ) {
    		  		updateLayoutMetrics();
    		  	}
    		  	if ( viewState.getDisplayedCategoryId() == category.getId()) {
    		  		logger.debug( "Adding signature from index: " + slot );
                	CategoryCounter counter = categoryStates.get( 
                			normalizeCategory( viewState.getDisplayedCategoryId()));
                	counter.setPending( total );
               		host.setImageCount(total);
               		if( isIndexVisible( slot ) ) {
               			// Turns the absolute slot into a page position. With loaded 10 and slot 18
               			// it is 8; with 5 panels present, positions 5 to 8 are filled from view
               			// state indices 15 to 18, which fills any gap before this image.
               			int adjustedIndex = slot - counter.getLoaded();
               			if( adjustedIndex > thumbnailPanels.size() ){
               				for( int i = thumbnailPanels.size(); i <= adjustedIndex; i++ ) {
               					int uberIndex = i + counter.getLoaded();
               					ScanResult result = viewState.getImageAt( uberIndex );
               					addThumbnailPanel( result );
               				}
               			} else if( ! thumbnailPanels.containsKey( file )) {
            				addThumbnailPanel( file );
               			}
               			// When the selected image is not on the page, indexOf gives -1: with
               			// loaded 0 the total becomes -1 and the toolbar count becomes 0.
               			int relativeIndex = images.indexOf( selectedImage );
               			counter.setTotal( counter.getLoaded() + relativeIndex  );
               			int overallTotal = counter.getTotal() + 1; 
                        host.setCount( overallTotal );
               		}
               	}
    		} catch( RuntimeException e ) {
    			// The exception is logged with its slot and rethrown, so the caller still sees the
    			// failure.
    			logger.error( "Caught exception add thumbnail of index: " + slot , e );
    			throw e;
    		}
        }
    }
    
	/**
	 * Makes the specified panel the selected one and posts
	 * its absolute index.
	 * @param panel the panel to select.
	 */
	private void scrollToPanel(ThumbnailPanel panel) {
		
		if( panel == null) {
			// nothing is selected.
			
			EventBus.getInstance().post( new ClearImageEvent( -1 ));
		} else {
			// Absolute index is page position plus loaded, so the third thumbnail with loaded 30
			// posts 32; processEvent receives that ImageSelectedEvent, stores the index and
			// performs the actual selection.
			synchronized( lock ) {
				selectedPanel = panel;
				ScanResult result = selectedPanel.getFile();
				CategoryCounter counter = categoryStates.get( 
						normalizeCategory( categoryId ));
				
				// calculate the absolute index of the selection.
				int uberIndex = images.indexOf( result ) +
				counter.getLoaded();
				// tell the observers.
				EventBus.getInstance().post( new ImageSelectedEvent( uberIndex, 10 ));
			}
        }
	}

    /**
     * Records the event's slot as the category's pending count, and for the displayed category
     * drops the image and its panel, reloads the page and selects a neighbouring image. A slot of
     * 0 means the last image went.
     */
    public void removeThumbnail(RemoveThumbnailEvent removalEvent) {
		synchronized( lock ) {
			CategoryCounter counter = categoryStates.get( normalizeCategory( 
					removalEvent.getCategory().getId()));
			counter.setPending( removalEvent.getSlot() );
			host.setImageCount( removalEvent.getSlot() );
			if ( categoryId == removalEvent.getCategory().getId()) {
				// Read before the removal; this page position is what the code tries to select
				// again afterwards.
				int selectedIndex = counter.getRemaining();
				ScanResult file = removalEvent.getImage();
				images.remove( file );
				ThumbnailPanel panel = thumbnailPanels.remove( file );
				if( panel != null ) {
					this.remove( panel );
				}
				// Releases the thumbnail image that the ScanResult holds for this pane.
				file.setThumbnailImage(null, null);
				try {
					if ( removalEvent.getSlot() == 0 ) {
						// we just removed the last thumbnail.
						EventBus.getInstance().post( new ClearImageEvent( -1 ));
						host.setCount( 0 );
						selectedImage = null;
						counter.setTotal( 0 );
						counter.setLoaded( 0 );
					} else {
						// The page emptied while images remain elsewhere, so the page moves back
						// by one page (loaded 30 with visibleCount 15 becomes 15) and -99 forces
						// selection of the new page's last image.
						if( images.size() == 0 && removalEvent.getSlot() > 0 ){
							int loaded = counter.getLoaded() - visibleCount;
							counter.setLoaded( loaded );
							selectedIndex = -99;
						} 
						reloadPage( counter );
						// On a short final page, removing the last thumbnail leaves the index
						// equal to the size, so it steps back one.
						if( images.size() < visibleCount ){
							if( selectedIndex == images.size() ){
								selectedIndex--;
							}
						} 
						if( selectedIndex < 0 ) {
							selectedIndex = images.size() - 1;
						}
						// An index still out of range throws IndexOutOfBoundsException, which the
						// catch below turns into a ClearImageEvent.
						ScanResult result = images.get( selectedIndex );
						if( result != null ) {
							int absoluteIndex = counter.getLoaded() + selectedIndex;
							EventBus.getInstance().post(
									new ImageSelectedEvent( absoluteIndex, 10 ));
						} else {
							// force a move up one row.
							inputHandler.navigate( KeyEvent.VK_UP);
						}
					}
				} catch( IndexOutOfBoundsException oobExc ) {
					EventBus.getInstance().post( new ClearImageEvent( -1 ));
				}
				repaint();
    		} 
    	}
    }
    
    /**
     * Gives the page position of selectedImage, or -1 when nothing is selected or it is off the
     * page.
     */
    private int getSelectedIndex() {
    	int result = -1;
    	synchronized( lock ) {
    		if( selectedImage != null &&
    				images.indexOf(selectedImage) >= 0 ) {
    			result = images.indexOf(selectedImage);
    		}
    	}
    	return result;
    }
    
    /**
     * Called when the displayed category may have changed. It rebuilds
     * the panels displayed on screen from the new category.
     */
    public void onCategoryChanged() {
    	synchronized( lock ) {
    		if( categoryId != viewState.getDisplayedCategoryId() ) {
    			this.categoryId = viewState.getDisplayedCategoryId();
    			CategoryCounter counter = categoryStates.get( 
    					normalizeCategory( categoryId ));
    			// The new category's pending count is taken from the view state's current size
    			// before the page is rebuilt.
    			counter.setPending( viewState.getCurrentSize() );
    			host.setCategory( categoryId );
    			host.setImageCount( counter.getPending() );
    			rebuildPanels();
    			
    			// now select an image from the current category.
    			if( ! images.isEmpty() ) {
    				int selectedIndex = 0;
    				// If the category's remembered selection still lies inside the window, that
    				// image is selected again; otherwise the first thumbnail is.
    				if( isIndexVisible( counter.getTotal() )) {
    					selectedIndex = counter.getRemaining();
    				}
    				ScanResult result = images.get( selectedIndex );
    				if( result != null ) {
    					ThumbnailPanel panel = thumbnailPanels.get( result );
    					if( panel != null ) {
    						scrollToPanel( panel );
    					}
    				} 
    			}
                // announce the completed category change.
                EventBus.getInstance().post(
                		new CategoryChangeCompletedEvent( 
                				Category.getCategory( categoryId )));
    		}
    		// Runs on every call, not only when the category changed, so the dialog can appear on
    		// the first call that shows such a category.
    		maybeShowExplicitWarning(categoryId);
    	}
		// Only in connection mode 1 does the background take the displayed category's border
		// colour.
		if( Controller.getConnectionMode() == 1 ) {
			setPanelColor( CategoryColorProvider.borderFor( Category.getCategory( categoryId )));
		}    	
    }
	
	/**
	 * Shows a warning dialog once, the first time an explicit or indecent
	 * category is displayed at access level 1.
	 * @param category the new category. 
	 */
	private void maybeShowExplicitWarning( int category ) {
		
		if( explicitWarningPending &&
				( Category.EXPLICIT.getId() == category ||
						Category.INDECENT.getId() == category) &&
				Controller.getConnectionMode() == 1 ) {
			explicitWarningPending = false;
			// explicitWarningPending is reset before the dialog is displayed.
			JOptionPane.showMessageDialog( this, 
					categoryExplanation, 
					categoryExplanationTitle, 
					JOptionPane.INFORMATION_MESSAGE );
		}
	}

	/**
	 * Inserts one image into images and into the panel grid at its comparator position, trimming a
	 * panel first when the page is full; null is ignored.
	 */
	private void addThumbnailPanel(ScanResult file) {
		
		if( file == null ) {
			return;
		}
		ThumbnailPanel panel = null; 
		synchronized( lock ) {
			// clean up the old panel.
			CategoryCounter counter = categoryStates.get( normalizeCategory( 
					categoryId ));
			// Page is full. If the new image sorts before the selected one and the selected one is
			// first on the page, the page start just moves by one and nothing is added; otherwise
			// the first panel is dropped after loaded moves by one. An image sorting at or after
			// the selection drops the last panel.
			if ( thumbnailPanels.size() == visibleCount ) {
				// we are at the end, so we need to trim one panel.
				int removeIndex = 0;
				if ( viewState.compareImagePositions( file, selectedImage) < 0 ) {
					// this is occurring before the first image.
					int newIndex = images.indexOf( selectedImage );
					if( newIndex == 0 ) {
						counter.setTotal( counter.getTotal() + 1 );
						// move the loaded position for the model.
						counter.setLoaded( counter.getLoaded() + 1);
						return;
					} else {
						counter.setLoaded( counter.getLoaded() + 1);
					}
				} else {
					// otherwise trim the last panel.
					removeIndex = visibleCount - 1;
				}
				ScanResult removeFile = images.get( removeIndex );
				if( removeFile != null ) {
					images.remove( removeFile );
					ThumbnailPanel removeMe = thumbnailPanels.remove( removeFile );
					if( removeMe != null ) {
						this.remove( removeMe );
						removeFile.setThumbnailImage( null, null);
					}
				}
				
			}
			
			try {
				InsertionPointFinder finder = new InsertionPointFinder( 
						comparator );
				finder.search( images, file );
				// An image already on the page is found by the search and not added again, so
				// duplicates are ignored.
				if( ! finder.isFound() ) {
					images.add( finder.getInsertionIndex(), file );
					panel = ThumbnailFactory.createThumbnail(file,
						 thumbnailSize(), 
						 getFilter() );
					// The same index is used for the list and the child components, keeping the
					// on-screen order equal to the order of images.
					add( panel, finder.getInsertionIndex() );
					thumbnailPanels.put( file, panel );
					if( images.size() == 0 ) {
						scrollToPanel( panel );
					}
				} 
			} catch( RuntimeException e ) {
				e.printStackTrace();
				throw e;
			}
		}
		// move thumbnail retrieval outside of mutex
		if( file.getThumbnail() == null ) {
			ThumbnailCache.getInstance().loadThumbnail(file, this);
		}
		revalidate();
        repaint(); 			
	}
	
	
	private ScaledFilter getFilter() {
		return filter;
	}


	/**
	 * Remove all image panels and add new ones from the viewState
	 */
	private void rebuildPanels() {
		
		// Every panel is removed and its thumbnail released, then the page starting at loaded,
		// visibleCount long, is fetched and added back through addThumbnailPanel.
		setCursor( waitCursor ); // provide feedback.
		synchronized( lock ) {
			removeAll();
			for( ScanResult result : thumbnailPanels.keySet() ){
				result.setThumbnailImage( null, null);
			}
			thumbnailPanels.clear();
			images.clear();	
			CategoryCounter counter = categoryStates.get( normalizeCategory( 
					categoryId ));
			int displayTotal = 0;
			// The toolbar count is total plus one, turning the 0-based selected index into a
			// 1-based position; with nothing pending both counts show 0.
			if( counter.getPending() == 0 ) {
				host.setCount( 0 );
				host.setImageCount( 0 );
			} else {
				displayTotal = counter.getTotal(); 
				host.setCount( displayTotal + 1 );
			}
			
			ResultPage pagedList = viewState.getPage( counter.getLoaded(),
					visibleCount );
			List<ScanResult> page = pagedList.getResults();
            counter.setPending( pagedList.getPageNumber() );
			for( ScanResult img : page ) {
				addThumbnailPanel( img );
			}
			// The selection highlight is restored only when the selected image is still on the new
			// page.
			ThumbnailPanel selected = getSelectedPanel();
			if( selected != null ) {
				setSelectedPanel( selected );
			}
		}
		setCursor( defaultCursor ); // reset cursor
		revalidate();
        repaint(); 			
	}
	
	/**
	 * Remove all image panels
	 */
	private void clearPanels() {
		
		setCursor( waitCursor ); // provide feedback.
		synchronized( lock ) {
			removeAll();
			host.updateCountLabels();
			for( ScanResult result : thumbnailPanels.keySet() ){
				result.setThumbnailImage( null, null );
			}
			thumbnailPanels.clear();
			images.clear();	
			// Every category's counter is reset, not only the displayed one; the ClearImageEvent
			// is posted after the lock is released.
			for( CategoryCounter counter : categoryStates ) {
				counter.reset();
			}
		}
		setCursor( defaultCursor ); // reset cursor
		revalidate();
        repaint(); 			
        
        EventBus.getInstance().post( new ClearImageEvent( -1 ));
	}

	/**
	 * Reconciles the page with the view state: panels for images that left the page are removed
	 * and their thumbnails released, kept panels are reused, and new images get new panels.
	 */
	private void reloadPage( CategoryCounter counter ) {
		synchronized( lock ) {
			ResultPage pagedList = viewState.getPage( counter.getLoaded(),
					visibleCount );
			List<ScanResult> page = pagedList.getResults();
            counter.setPending( pagedList.getPageNumber() );
			for( ScanResult img : images ) {
				if ( ! page.contains( img )) {
					ThumbnailPanel panel = thumbnailPanels.remove( img );
					if( panel != null ) {
						remove( panel );
					}
					img.setThumbnailImage( null, null );
				}
			}
			// Cleared so that reused images are put back in comparator order; new ones are also
			// inserted in order by addThumbnailPanel.
			images.clear();
			for( ScanResult img : page ) {
				if ( ! thumbnailPanels.containsKey( img )) {
					addThumbnailPanel( img );
				} else {
					// since thumbnails are being reused, normalize the order.
					InsertionPointFinder finder = new InsertionPointFinder(
							comparator  );
					finder.search( images, img );
					if( ! finder.isFound() ) {
						images.add( finder.getInsertionIndex(), img );
					}
				}
			}
			revalidate();
	        repaint(); 			
		}
	}
	
	/**
	 * Selects the image at the counter's index relative to the current view
	 * and announces the selection.
	 */
	private void selectCurrentImage( CategoryCounter counter ) {
		synchronized( lock ) {
			host.setCount( counter.getTotal() + 1 );
			try {
				// The counter's remaining value is the page position to select; a negative value
				// keeps the previous selectedImage. A value past the page size throws and is
				// rethrown to the caller, where removeThumbnail catches it.
				int relativeIndex = counter.getRemaining();
				if ( relativeIndex >= 0 ) {
					selectedImage = images.get( relativeIndex );
				}
			} catch( RuntimeException e ) {
				throw e;
			}
	        // When selectedImage has no panel the lookup yields null, and setSelectedPanel then
	        // only clears the old highlight.
	        setSelectedPanel( thumbnailPanels.get( selectedImage ));
	        // notify who's listening
			EventBus.getInstance().post(
					new SelectedImageEvent( selectedImage));
		}
	}

	/**
	 * Dispatches bus events by runtime type and ends by requesting keyboard focus, except where an
	 * ImageSelectedEvent branch returns early.
	 */
	public void processEvent(AppEvent event) {
		
		if (event instanceof ImageSelectedEvent) {
			synchronized( lock ) {
				CategoryCounter counter = categoryStates.get( normalizeCategory( 
						categoryId ));
				int pending = counter.getPending(); 
				if( pending == 0 ) {
					EventBus.getInstance().post(
							new ClearImageEvent( -1 ));
					return;
				}
				ImageSelectedEvent idxChangeEvent = 
					(ImageSelectedEvent)event;
				// Index -1 is the refresh signal that navigate posts, so the pane ignores its own
				// signal.
				if (idxChangeEvent.getImageIndex() == -1) {
					return;
				}
				// The absolute index becomes the counter's selection. If it is outside the window,
				// the event's selection index becomes the new page start: loaded 0, index 20 and
				// selection index 10 reload the page as 10 to 24.
				counter.setTotal( idxChangeEvent.getImageIndex());
				if( ! isIndexVisible( counter.getTotal() )) {
					counter.setLoaded( idxChangeEvent.getSelectionIndex() );
					reloadPage( counter );
				}
				selectCurrentImage( counter );
			}
		} else if (event instanceof ThumbnailBlurChangedEvent) {
			setFilter( ((ThumbnailBlurChangedEvent)event).getFilter());
		} else if (event instanceof ProgressEvent) {
			clearPanels();
            host.clearBusy();
        } else if (event instanceof ClearAllEvent) {
			clearPanels();
        } else if ( event instanceof ThumbnailNavigationEvent ) {
        	ThumbnailNavigationEvent navEvent = (ThumbnailNavigationEvent)event;
			inputHandler.navigate( navEvent.getNavigation());
        } else if (event instanceof CategorySelectedEvent) {
			CategorySelectedEvent catEvent = (CategorySelectedEvent)event;
			inputHandler.sendCategoryAction( catEvent.getCategory());
        } else if (event instanceof ExtractImagesEvent ) {
			inputHandler.sendExportSelected();
        } else if (event instanceof GetExtendedImageInfoEvent) {
			inputHandler.sendQueryImages();
        } else if (event instanceof RemoveThumbnailEvent) {
			removeThumbnail(((RemoveThumbnailEvent)event));
		} else if (event instanceof SortThumbsEvent) {
			setCursor( waitCursor );
			synchronized( lock ) {
				// Sorting reorders the whole list, so every counter goes back to the first page
				// and first image.
				for( CategoryCounter counter : categoryStates ) {
					counter.setLoaded( 0 );
					counter.setTotal( 0 );
				}
				
				ImageListManager.SortMode newMode, oldMode = 
					ImageListManager.SortMode.E_DATETIME;
				if(( newMode = viewState.getSortMode()) != sortMode ) {
					switch( newMode ) {
					case E_DATETIME:
						comparator = new FoundTimeComparator();
						break;
					case E_SKIN_TONE:
						comparator = new SkinToneComparator();
						break;
					// An unrecognized mode keeps the current comparator, but sortMode is still
					// updated below.
					default:
						break;
					}
					sortMode = newMode;
				}
				rebuildPanels();
				if( ! images.isEmpty() ) {
					// select the first image.
					ScanResult result = images.get( 0 );
					if (result != null ) {
						clearPanelSelection();
						// Count 1 is the 1-based position of the first image, matching
						// ImageSelectedEvent index 0.
						host.setCount( 1 ); 
						ThumbnailPanel panel = thumbnailPanels.get( result );
						if( panel != null ) {
							setSelectedPanel( panel );
						} 
						EventBus.getInstance().post( 
							new ImageSelectedEvent( 0, 0 ));
					}  else {
						EventBus.getInstance().post(
								new ClearImageEvent( -1 ));
					}
				} else {
					clearPanelSelection();
					EventBus.getInstance().post(
							new ClearImageEvent( -1 ));
				}
			}
			setCursor( defaultCursor );
			revalidate();
			repaint(); 			
		}
		requestFocus();
	}
	
	public void refreshHost() {
		host.setBusy();
	}

	private void setFilter( ScaledFilter filter ) {
		synchronized( lock ) {
			// Compared by reference: passing the current filter object again does nothing.
			// Otherwise the new filter is pushed to every panel on the page.
			if( filter != this.filter ) {
				this.filter = filter;
				Object[] panelArray = thumbnailPanels.values().toArray();
				for( int index = 0; index < panelArray.length; index++ ) {
					ThumbnailPanel panel = (ThumbnailPanel)panelArray[ index ];
					panel.setFilter( this.filter );
				}
			}
		}
	}
	
	/**
	 * Clears the selection and highlight of the previous panel, selects the new one and makes it
	 * the anchor for shift-click ranges; null only clears.
	 */
	public void setSelectedPanel(ThumbnailPanel panel) {
		
		synchronized( lock ) {
			if( selectedPanel != null ) {
				selectedPanel.setSelected( false );
				selectedPanel.setHighlighted( false );
			}
			selectedPanel = panel;
			if( selectedPanel != null ) {
				selectedPanel.setSelected( true );
				inputHandler.setAnchorPanel( panel );
			}
		}
	}

    /**
     * Stores the key code under MNEMONIC_KEY and passes it to navigate when its key binding fires.
     */
    private class ArrowKeyAction extends AbstractAction {

		public ArrowKeyAction(String name, String description, Integer mnemonic) {
			super(name);
			putValue(SHORT_DESCRIPTION, description);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			Integer mnemonic = (Integer)getValue(MNEMONIC_KEY);
			inputHandler.navigate(mnemonic.intValue());
		}
	}
	
    /**
     * Handles mouse, wheel and key input. Modifier state is tracked in modifiers from key presses
     * and releases rather than read from each mouse event; anchorPanel starts range selections and
     * hoverPanel carries the hover highlight.
     */
    private class ThumbnailInputHandler extends MouseInputAdapter implements KeyListener, MouseWheelListener {

		/**
		 * A click toggles only when the modifiers within toggleKeyMask | toggleKeyMaskAlt equal
		 * toggleKeyMask exactly: Ctrl alone toggles, while Ctrl+Shift fails because Shift is in
		 * the alternate mask, but it does match rangeKeyMask.
		 */
		private int toggleKeyMask = InputEvent.CTRL_DOWN_MASK;
		private int toggleKeyMaskAlt = InputEvent.SHIFT_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK
				| InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK; 
		private int rangeKeyMask = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
		private int rangeKeyMaskAlt = InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK
				| InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

		private static final int shiftKeyMask = InputEvent.SHIFT_DOWN_MASK;
		private static final int selectAllMask = 10112;
		
		/**
		 * Bit set of held modifier keys; navigate resets it to 0 after a recognized key.
		 */
		private int modifiers = 0;
		
		private ThumbnailPanel anchorPanel;
		private ThumbnailPanel hoverPanel;
		
		public ThumbnailInputHandler() {
			super();
			// On macOS the Meta key takes Ctrl's place in both the toggle and range masks.
			if( this.isMacOs() ) {
				rangeKeyMask = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.META_DOWN_MASK;
				rangeKeyMaskAlt = KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK
						| KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.ALT_GRAPH_DOWN_MASK;  
				toggleKeyMask = KeyEvent.META_DOWN_MASK;
				toggleKeyMaskAlt = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK
						| KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.ALT_GRAPH_DOWN_MASK; 
			}
			registerArrowKeys();
		}
		
		private boolean isMacOs() {
			boolean isMac = false;
			String osName = System.getProperty("os.name");
			if( osName.equals( "Mac OS X" )) {
				isMac = true;
			}
			return isMac;
		}
		
		public void mousePressed(MouseEvent event) {
			// Only clicks landing on a thumbnail do anything; afterwards the selection count
			// decides whether one image is shown (exactly one selected) or the detail view is
			// cleared.
			Component comp = getComponentAt(event.getPoint());
			if (comp instanceof ThumbnailPanel) {
				ThumbnailPanel panel = (ThumbnailPanel) comp;
				synchronized( lock ) {
					// Video thumbnails cannot be used while a scan runs; a double-click otherwise
					// selects the video alone and opens it.
					if ( comp instanceof VideoThumbnail ) {
						if ( Controller.isScanning() ) {
							showNoVideoWarning();
							return;
						} else {
							if(event.getClickCount() == 2 ) {
								clearPanelSelection();
								scrollToPanel( panel );
								anchorPanel = panel;
								openImage(panel.getFile());
								return;
							}
						}
					} 
					// A plain click replaces the selection with this panel and makes it the
					// anchor.
					if (modifiers == 0) {
						clearPanelSelection();
						scrollToPanel( panel );
						anchorPanel = panel;
					} else if ((modifiers & (toggleKeyMask | toggleKeyMaskAlt)) == toggleKeyMask) { // ctrl+click
						if (panel.isSelected()) {
							panel.setSelected( false );
							anchorPanel = null;
						} else {
							panel.setSelected( true );
							anchorPanel = panel;
						}
					} else if ( (modifiers & ( rangeKeyMask | rangeKeyMaskAlt )) == rangeKeyMask) { // ctrl + shift + click
						
						// add all panels in the range from the anchor to panel
						if( anchorPanel != null && anchorPanel != panel ) {
							synchronized( lock ) {
								if( images != null && thumbnailPanels != null ) {
									int startIndex = images.indexOf( anchorPanel.getFile());
									int endIndex = images.indexOf( panel.getFile());
									if( startIndex > endIndex ) {
										int temp = endIndex;
										endIndex = startIndex;
										startIndex = temp;
									}
									for( int index = Math.max( 0, startIndex ); index <= endIndex; index++ ) {
										ScanResult result = images.get( index );
										ThumbnailPanel loopPanel = thumbnailPanels.get( result );
										if( loopPanel != null ) {
											loopPanel.setSelected( true );
										}
									}
								}
							}
						}
						anchorPanel = panel;
						int selectedCount = countSelectedPanels();
						if ( selectedCount > 1 || selectedCount == 0 ) {
							EventBus.getInstance().post(new ClearImageEvent( -1 ));
						} else {
							scrollToPanel( findSelectedPanel());
						}
					} else if( (modifiers & ( shiftKeyMask |
							selectAllMask )) == shiftKeyMask ) { // shift + click
						
						// add all panels in the range from the anchor to panel
						if( anchorPanel != null ) {
							synchronized( lock ) {
								// A shift-click clears the old selection first, so only the range
								// stays selected.
								clearPanelSelection();
								int startIndex = images.indexOf( anchorPanel.getFile());
								int endIndex = images.indexOf( panel.getFile());
								if( startIndex > endIndex ) {
									int temp = endIndex;
									endIndex = startIndex;
									startIndex = temp;
								}
								for( int index = Math.max( 0, startIndex ); index <= endIndex; index++ ) {
									ScanResult result = images.get( index );
									ThumbnailPanel loopPanel = thumbnailPanels.get( result );
									if( loopPanel != null ) {
										loopPanel.setSelected( true );
									}
								}
							}
							repaint();
						}
						anchorPanel = panel;
						int selectedCount = countSelectedPanels();
						if ( selectedCount > 1 || selectedCount == 0 ) {
							EventBus.getInstance().post(new ClearImageEvent( -1 ));
						} else {
							scrollToPanel( findSelectedPanel());
						}
					}
					// The final check runs after every branch, including the ones that already
					// posted, and enables extraction in both cases.
					int selectedCount = countSelectedPanels();
					if ( selectedCount > 1 || selectedCount == 0 ) {
						if( host != null ) {
							host.setExtractEnabled( true );
						}
						EventBus.getInstance().post(new ClearImageEvent( -1 ));
					} else {
						if( host != null ) {
							host.setExtractEnabled( true );
						}
						scrollToPanel( findSelectedPanel());
					}
				}
			}
			requestPanelFocus();
		}
		
		
		public void mouseReleased(MouseEvent event) {
			requestPanelFocus();
		}

		public void mouseExited(MouseEvent event) {
			if (hoverPanel != null) {
				hoverPanel.setHighlighted( false );
				hoverPanel = null;
			}
		}
		
		/**
		 * Highlights the thumbnail under the cursor and removes the highlight from the previous
		 * one.
		 */
		public void mouseMoved(MouseEvent event) {
			// Get the point and put it in global pane coordinates.
			Point movePoint = event.getPoint();			
			Component comp = getComponentAt(movePoint);
			if (comp instanceof ThumbnailPanel) {
				ThumbnailPanel panel = (ThumbnailPanel) comp;
				// if this component is not previously highlighted,
				// make it so.
				if (panel != hoverPanel) {
					panel.setHighlighted( true );
					if (hoverPanel != null) {
						hoverPanel.setHighlighted( false );
					}
					hoverPanel = (ThumbnailPanel) comp;
				}
			} else if (hoverPanel != null) {
				// Leaving every thumbnail keeps the highlight on the hover panel when it is the
				// selected panel.
				if( hoverPanel != selectedPanel ) {
					hoverPanel.setHighlighted( false );
					hoverPanel = null;
				}
			}
		}
		
		/**
		 * Only modifier keys are recorded here; arrow keys go through the key bindings.
		 */
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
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
			default:
				break;
			}
		}

		public void keyReleased(KeyEvent e) {
			int keyCode = e.getKeyCode();
		    synchronized( lock ) {
		    	switch (keyCode) {
		    	case KeyEvent.VK_SHIFT:
		    		modifiers &= ~KeyEvent.SHIFT_DOWN_MASK;
		    		break;
		    	case KeyEvent.VK_CONTROL:
		    		modifiers &= ~KeyEvent.CTRL_DOWN_MASK;
		    		break;
		    	case KeyEvent.VK_ALT:
		    		modifiers &= ~KeyEvent.ALT_DOWN_MASK;
		    		break;
		    	// Ctrl-A acts on release of A: every panel on the page is selected and the detail
		    	// view is cleared, since several images are now selected.
		    	case KeyEvent.VK_A:
		    		if ((modifiers & (toggleKeyMask | toggleKeyMaskAlt)) == toggleKeyMask) { // ctrl-A
		    			for( ThumbnailPanel panel : thumbnailPanels.values() ){
		    				panel.setSelected( true );
		    			}
		    			EventBus.getInstance().post(new ClearImageEvent( -1 ));
		    		}
		    		break;
		    	case KeyEvent.VK_META:
		    		modifiers &= ~KeyEvent.META_DOWN_MASK;
		    		break;
		    	case KeyEvent.VK_ALT_GRAPH:
		    		modifiers &= ~KeyEvent.ALT_GRAPH_DOWN_MASK;
		    		break;
		    	default:
		    	}
			}
		}

		public void keyTyped(KeyEvent event) {
			;
		}

		/**
		 * Binds the eight navigation keys without modifiers in the ancestor-of-focused input map,
		 * so they fire when the pane or a child has focus; each key's name doubles as the
		 * binding's action key.
		 */
		private void registerArrowKeys() {
			String[] arrowKeyNames = { "left", "right", "up", "down", "pageUp", "pageDown",
					"home", "end" };
			int[] arrowKeys = { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_PAGE_UP,
					KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_HOME, KeyEvent.VK_END };

			for( int index = 0; index < arrowKeyNames.length; index++ ) {
				ArrowKeyAction arrowKey = new ArrowKeyAction( arrowKeyNames[ index ],
						"Listener for the " + arrowKeyNames[ index ] + " key.",
						arrowKeys[ index ] );
				ThumbnailViewerPane.this.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( arrowKeys[ index ], 0), arrowKeyNames[ index ]);
				ThumbnailViewerPane.this.getActionMap().put( arrowKeyNames[ index ], arrowKey );
			}
		}

		/**
		 * Moves the absolute selection index (the counter's total) for one key and computes a new
		 * page start in loaded. Only when the new selection leaves the window is loaded stored and
		 * the page reloaded; the image is then selected and a refresh signal posted.
		 */
		public void navigate( int arrowKey ) {
			synchronized( lock ) {
				CategoryCounter counter = categoryStates.get( normalizeCategory( categoryId ));
				int total = counter.getPending();
				int loaded = counter.getLoaded();
				boolean reload = false;
				switch( arrowKey ) {
				case KeyEvent.VK_UP: 
					reload = true;
					// Visibility is tested against the old page start, so leaving the top row
					// moves the page up by one row.
					counter.setTotal( counter.getTotal() - columns );
					if( ! isIndexVisible( counter.getTotal() )) {
						loaded -= columns;
					}
					break;
				case KeyEvent.VK_DOWN: 
					reload = true;
					// Example: columns 5, visibleCount 15, loaded 0, selection 12, pending 40.
					// Down gives 17, outside 0 to 14, so loaded becomes 5 and the page shows 5 to
					// 19; a step past the end stops on index 39.
					if( counter.getTotal() + columns >= total ) {
						counter.setTotal( total - 1 );
					} else 
					{
						counter.setTotal( counter.getTotal() + columns );
					} 
					if( ! isIndexVisible( counter.getTotal() )) {
						loaded += columns;
						if( loaded >= total ) {
							loaded = total - columns; 
						}
					}
					break;
				case KeyEvent.VK_LEFT:
					reload = true;
					counter.setTotal( counter.getTotal() - 1);
					if( ! isIndexVisible( counter.getTotal() )) {
						loaded -= columns;
					}
					break;
				case KeyEvent.VK_RIGHT:
					// top out when we reach the end of the array.
					if( counter.getTotal() == total -1 ) {
						return;
					}
					
					reload = true;
					counter.setTotal( counter.getTotal() + 1 );
					if( ! isIndexVisible( counter.getTotal() )) {
						loaded += columns;
					}
					break;
				case KeyEvent.VK_PAGE_DOWN:
					reload = true;
					counter.setTotal( counter.getTotal() + visibleCount );
					if( counter.getTotal() >= total ) {
						counter.setTotal( total - 1 );
					}
					loaded +=  visibleCount;
					if( loaded > total ) {
						loaded = total - visibleCount;
					}
					break;
				case KeyEvent.VK_PAGE_UP:
					reload = true;
					counter.setTotal( counter.getTotal() - visibleCount );
					loaded -= visibleCount;
					break;
				case KeyEvent.VK_HOME:
					reload = true;
					counter.setTotal( 0 );
					loaded = 0;
					break;
				case KeyEvent.VK_END:
					reload = true;
					counter.setTotal( total - 1 );
					// End selects the last image and starts the page half a page before the end:
					// 40 pending and visibleCount 15 give 40 - 7 = 33.
					loaded = total - (visibleCount / 2 );
					break;
				}
				// Any recognized navigation key clears the tracked modifiers; an unknown key code
				// leaves them.
				if( reload ) {
					modifiers = 0;
				}
				if( !isIndexVisible( counter.getTotal() )) {
					counter.setLoaded( loaded );
					reloadPage( counter );
				}
				selectCurrentImage(counter);
				
				// post an event that serves as a signal to the detail panel to 
				// refresh its' state.
				EventBus.getInstance().post( new ImageSelectedEvent( -1, -1 ));
			}
		}

		/**
		 * Counts selected panels on the current page only.
		 */
		private int countSelectedPanels() {
			int selectedCount = 0;
			synchronized( lock ) {
				for (Iterator<ThumbnailPanel> iter = thumbnailPanels.values().iterator(); iter.hasNext();) {
					ThumbnailPanel panel = iter.next();
					if (panel.isSelected()) {
						selectedCount++;
					}
				}
			}
			return selectedCount;
		}
		
		/**
		 * Returns the last selected panel in map iteration order; callers use it when exactly one
		 * panel is selected.
		 */
		private ThumbnailPanel findSelectedPanel() {
			ThumbnailPanel result = null;
			synchronized( lock ) {
				Collection<ThumbnailPanel> panels = thumbnailPanels.values();
				for ( ThumbnailPanel panel : panels ) {
					if ( panel.isSelected() ) {
						result = panel;
					}
				}
			}
			return result;
		}
		
		public void setAnchorPanel(ThumbnailPanel anchor) {
			synchronized( lock ) {
				anchorPanel = anchor;
			}
		}
		
		/**
		 * Walks the result set and collects selected images.
		 * All selected images are deselected.
		 * @return A list containing all selected images. The list is empty
		 * if no images are selected.
		 */
		public ArrayList<ScanResult> collectSelectedImages() {
            ArrayList<ScanResult> selected = new ArrayList<ScanResult>();
            synchronized( lock ) {
                // Walks the page backwards, so this local copy ends up as the earliest selected
                // image, which is then scrolled to; it shadows the field of the same name.
                ScanResult selectedImage = null;
                for (int idx = images.size() - 1; idx >= 0; idx--) {
                    ScanResult scanned = images.get(idx);
                    ThumbnailPanel panel = thumbnailPanels.get(scanned);
                    if (panel != null && panel.isSelected()) {
                        selectedImage = scanned;
                        selected.add(scanned);
                        panel.setSelected(false);
                    }
                }
                
                // make sure the display has an image from the selection.
                if( selected.size() > 0 ) {
                	scrollToPanel( thumbnailPanels.get( selectedImage ));
                }
            }
            return selected;
		}
		
		/**
		 * Posts the export request even when nothing was selected.
		 */
		public void sendExportSelected() {
			ExtractImagesRequestEvent exportEvent = new ExtractImagesRequestEvent();
			exportEvent.addImages( collectSelectedImages() );
			EventBus.getInstance().post( exportEvent );			
		}
		
		/**
		 * Unlike export, a mark request is posted only when at least one image was selected.
		 */
		public void sendMarkSelected() {
			DeleteImagesRequestEvent markEvent = new DeleteImagesRequestEvent();
			ArrayList<ScanResult> selected = collectSelectedImages();
			if( selected.size() != 0 ) {
				markEvent.addImages( selected );
				EventBus.getInstance().post( markEvent );
			} 
		}
		
		/**
		 * Asks for deletion of the images of the displayed category; deleteAll runs it.
		 */
		public void sendShowCategory() {
			DeleteImagesByCategoryEvent event = 
				new DeleteImagesByCategoryEvent( categoryId ); 
			EventBus.getInstance().post( event );
		}
		
		/**
		 * Requests extended info only for selected images that were neither queried nor cached; if
		 * none qualify it falls back to the pane's selected image. Collecting also deselects the
		 * images.
		 */
		protected void sendQueryImages() {
			ArrayList<ScanResult> fetchList = new ArrayList<ScanResult>();
			for( ScanResult result : collectSelectedImages() ) {
				if( ! result.getSignatureMatch().hasRecordBeenQueried() &&
						! result.getSignatureMatch().isNistCached() ) {
					fetchList.add( result );
				}
			}
			if( fetchList.size() > 0 ) {
				EventBus.getInstance().post( 
						new GetExtendedInfoListEvent( fetchList ));
			} else if( selectedImage != null ) { 
				fetchList.add( selectedImage );
				EventBus.getInstance().post( 
					new GetExtendedInfoListEvent( fetchList ));
			}
		}
		
		/**
		 * Posts the chosen category for the selected images, even when the list is empty.
		 */
		public void sendCategoryAction( Category category ) {
			MultipleImagesCategorizedEvent catEvent = 
				new MultipleImagesCategorizedEvent();
			catEvent.setCategory( category );
			catEvent.addImages( collectSelectedImages());
			EventBus.getInstance().post( catEvent );
		}

		/** 
		 * Adds support for mouse wheel scrolling.
		 */
		public void mouseWheelMoved(MouseWheelEvent event) {
			// Each wheel notch moves one row through navigate, with a 50 ms pause between steps: a
			// rotation of -3 means three Up steps, a positive rotation means Down steps.
			int rotation = event.getWheelRotation();
			if( rotation < 0 ) {
				rotation = Math.abs( rotation );
				for( int i = 0; i < rotation; i++ ) {
					navigate( KeyEvent.VK_UP );
					try { Thread.sleep( 50 ); } catch ( InterruptedException ignore ) { }
				}
			} else {
				for( int i = 0; i < rotation; i++ ) {
					navigate( KeyEvent.VK_DOWN );
					try { Thread.sleep( 50 ); } catch ( InterruptedException ignore ) { }
				}
			}
		}
    	
    }

	/**
	 * Callback from ThumbnailCache: the bytes are drawn into the panel for that image with the
	 * current filter. If the panel left the page in the meantime, the bytes are only logged and
	 * dropped.
	 */
	public void onImageData(ScanResult signature, byte[] imageData) {
    	
		if( imageData != null ) {
			ThumbnailPanel target = null;
			synchronized( lock ) {
				target = thumbnailPanels.get( signature );
				if( target != null ) {
					if( this.getFilter() == null ) {
						logger.info("Filter is null.");
					}
					target.setThumbnail( imageData, this.getFilter() );
					target.revalidate();
					target.repaint();
				} else {
					logger.info( "Thumbnail panel is null" );
				}
			}
		} else {
			logger.info("Thumbnail is null");
		}
	}

	/**
	 * Deselects every panel on the page but leaves selectedPanel and the anchor unchanged.
	 */
	private void clearPanelSelection() {
		synchronized( lock ) {
			for( ThumbnailPanel panel : thumbnailPanels.values() ) {
				panel.setSelected( false );
			}
			repaint();
		}
	}
	
	/**
	 * The window is loaded up to, but not including, loaded plus visibleCount: loaded 15 with
	 * visibleCount 15 covers indices 15 to 29.
	 */
	private boolean isIndexVisible(int index) {
		boolean result = false;
		CategoryCounter counter = categoryStates.get( normalizeCategory( categoryId ));
		if( index >= counter.getLoaded() &&
				index <  counter.getLoaded() + visibleCount ) {
			result = true;
		}
		return result;
	}
	
	private class ResizeHandler extends ComponentAdapter {
		
		ThumbnailViewerPane owner;
		
		public ResizeHandler( ThumbnailViewerPane owner ) {
			this.owner = owner;
		}
		
		public void componentResized(ComponentEvent e) {
		
			// Reacts only to resizes of the pane itself, recomputing the metrics before rebuilding
			// so the new page has the right size.
			if( e.getComponent() == owner ) {
				synchronized( lock ) {
					updateLayoutMetrics();
					rebuildPanels();
				}
			}
		}


	}
	public void setPanelColor(Color color) {
		setBackground( color );
	}
	/**
	 * Enables or disables extraction on the toolbar.
	 */
	public void setViewerEnabled( boolean isEnabled ) {
		host.setExtractEnabled( isEnabled );
	}

	public ScanResult getSelectedImage() {
		return selectedImage;
	}

	private void showNoVideoWarning() {
        JOptionPane.showMessageDialog(this, messages
			.getMessage("ThumbnailViewerPane.scanRunning.noVideo.message"));
	}

	public void deleteAll() {
		inputHandler.sendShowCategory();
	}

	/**
	 * Opening hands the image to the UploadManager.
	 */
	public void openImage(ScanResult selectedImage) {
        UploadManager.getInstance().uploadResult(selectedImage);
	}

	/**
	 * Marks the selected image or images.
	 */
	public void deleteSelected() {
		inputHandler.sendMarkSelected();
	}
}
