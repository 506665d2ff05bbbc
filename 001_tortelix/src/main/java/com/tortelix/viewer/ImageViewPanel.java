/*
 * Shows one image held in a KeyholeDocument and lets the user look at its scaled version through a
 * movable keyhole shape, store copies of that keyhole, select and edit them, and drag a corner
 * anchor to resize the image. setRecord builds a document from a record's thumbnail and then posts
 * a request for the full file, tagged with a new id. processEvent accepts only the response whose
 * id is still the latest, and ImageLoadTask decodes it off the event thread before updateImage
 * scales it to the target size. The mouse handler, the key handler and paintComponent share the
 * flags zoomed, controlDown, keyholeEditing, onResizeAnchor and dragging, so each one's effect
 * depends on what the others last set. ClearImageEvent empties the panel, and CategoryChangedEvent
 * recolours its border.
 */
package com.tortelix.viewer;

import com.tortelix.agent.events.AgentRequestEvent;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.StreamFileResponseEvent;
import com.tortelix.imaging.ImageScaler;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.model.CachedImageRequest;
import com.tortelix.model.ImageRequest;
import com.tortelix.scan.ScanResult;
import com.tortelix.model.StreamFileResponse;
import com.tortelix.protocol.KeyholeFactory;
import com.tortelix.protocol.requests.Keyhole;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.viewer.categorytabs.CategoryColorProvider;
import com.tortelix.viewer.events.CategoryChangedEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.KeyholeAddedEvent;
import com.tortelix.viewer.events.KeyholeClearedEvent;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;

class ImageViewPanel extends JPanel implements EventListener {
	
	static final Logger logger = Logger.getLogger(ImageViewPanel.class);
	
    /**
     * Drawn at the image's lower right corner as the resize anchor, and its image is also the
     * custom resize cursor.
     */
    protected static final ImageIcon zoomIcon = IconUtils.loadScaledIcon("images/zoom.gif", 10, 10);
    
    // The preset cursors
    public static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * The hotspot is (0,0), so the pointer position is the icon's top-left corner.
     */
    public static final Cursor resizeCursor = Toolkit.getDefaultToolkit().createCustomCursor( zoomIcon.getImage(), new Point(0,0), "resizeAnchor" );
    
    // This value defines the size of the keyhole
    protected int keyholeSize;
    
    /**
     * Holds the current image's original and scaled copies, its filter, keyholes and categories;
     * it is null when the panel is empty, and most methods check for that.
     */
    protected KeyholeDocument imageContext;
    
    
    // Zoom toggle
    protected boolean zoomed = false;
        
    // Control key toggle (for adding keyholes to the list)
    protected boolean controlDown = false;
    
    // The current keyhole shape
    protected Keyhole keyhole;
    
    // Rotation of the keyhole
    protected int rotation;
    
    /**
     * Passed to ImageScaler.scale in updateImage and to resizeImage; setTargetSize uses -1 for a
     * dimension that is not scaled.
     */
    private int targetHeight;
    private int targetWidth;
 

	/**
	 * When true, clicks select stored keyholes, Delete removes them, size and rotation changes go
	 * to the selected keyholes, and the moving outline is not drawn.
	 */
	protected boolean keyholeEditing;
    
    private int margin;
        
    // The type of ScaleFilter to use
    private ScaledFilter scaleFilter = Controller.getScaledFilter();

    // The counter for image requests.  If we send a subsequent request, then we'll reject the response for this request.
    private AtomicInteger requestCounter;

    // Used to determine if the user is holding down the mouse button while resizing the image.
	private boolean dragging;

	// True if the user is on the resize anchor
	public boolean onResizeAnchor;
		
	// The bounds of the resize icon at the image's lower right corner
	private Rectangle imageBounds;

	// The height of the zoom icon
	private int iconHeight;
	
	// The width of the zoom icon
	private int iconWidth;
    
    protected ImageViewPanel() {
    	this(Controller.getScaledFilter());
    }
    
    protected ImageViewPanel(ScaledFilter scaleType) {
    	
    	// Set before setKeyholeSize, which repaints, and before the listeners are registered.
    	imageBounds = new Rectangle();
    	iconHeight = 10;
    	iconWidth = 10;
    	requestCounter = new AtomicInteger();
        // Creates the first moving keyhole with size 30; keyholeEditing is still false here, so no
        // stored keyholes are resized.
        this.setKeyholeSize( 30 );
        
        registerListeners();
        // Needed so ImageKeyHandler receives key events for Ctrl tracking and Delete.
        this.setFocusable(true);                
        this.setScaleFilter(scaleType);
    }
    
    private void registerListeners() {
        // One handler takes both click and motion events because they share lastPoint and
        // pointerOutside.
        ImageMouseHandler mouseHandler = new ImageMouseHandler();
        addMouseListener(mouseHandler);
    	addMouseMotionListener(mouseHandler);
    	addKeyListener(new ImageKeyHandler());
    	
    	// Registration is by event name; processEvent then dispatches on the event's class.
    	EventBus.getInstance().register("StreamFileResponseEvent", this);
    	EventBus.getInstance().register("ClearImageEvent", this);
    	EventBus.getInstance().register("CategoryChangedEvent", this);

    }
    
    /**
     * Gives the document's own filter, or null when no document is loaded.
     */
    protected ScaledFilter getImageFilter() {
        ScaledFilter imageFilter = null;
        if ( getImageContext() != null )
            imageFilter = getImageContext().getFilter();
        return imageFilter;
    }

    
    /**
     * Return the image as scaled for display
     */
    public BufferedImage getDisplayedImage() {
        // This image is what paintComponent draws and what getDisplaySize and the resize anchor
        // measure.
        BufferedImage image = null;
        if ( getImageContext() != null)
           image = getImageContext().getImage();
        return image;
    }
    
    /**
     * The single keyhole that follows the pointer; commitKeyhole stores clones of it in the
     * document.
     */
    public Keyhole getKeyhole2() {
        return keyhole;
    }
    public void setKeyhole(Keyhole keyhole) {
        this.keyhole = keyhole;
    }
    
    /**
     * Rotates the document's selected keyholes and repaints only when changeShape reports a
     * change.
     */
    private void applyRotation(int angle) {
        boolean bApply = false;
        if(getImageContext() != null ) {
             bApply = getImageContext().changeShape( angle );
        }
        if (bApply) {
            repaint();
        }
    }
    
    public Rectangle getImageBounds() {
    	return imageBounds;
    }

    
    /**
     * Resizes the document's selected keyholes and repaints only when resizeSelected reports a
     * change.
     */
    private void applyZoom(int newZoom) {
        boolean bApply = false;
        if(getImageContext() != null ) {
             bApply = getImageContext().resizeSelected( newZoom );
        }
        if (bApply) {
            repaint();
        }
    }
    
    /**
     * KeyholeClearedEvent is posted whenever the list ends up empty, even if nothing was removed,
     * while repaint needs removeSelected to report a change.
     */
    public void deleteSelectedKeyholes(){
        boolean bApply = false;
        if(getImageContext() != null ) {
             bApply = getImageContext().removeSelected( );
        
            // notify that no keyholes remain
            if(getImageContext().getKeyholes().size() == 0)
            {
            	EventBus.getInstance().post(new KeyholeClearedEvent());

            }
        }
        if (bApply) {
            repaint();
        }
    }
    /**
     * Moves pt, the caller's own Point object, by keyholeSize along both axes and tests it against
     * the panel's area. With size 30, a lastPoint of (70,70) becomes (100,100), the pointer
     * position, so the result is true while that position lies within the panel.
     */
    private boolean isInsideKeyhole( Point pt )
    {
        pt.x += getKeyholeSize();
        pt.y += getKeyholeSize();
        if( contains( pt ) || contains( pt ) )
        {
            return true;
        }
        return false;
    }
    protected void commitKeyhole(Point pt ){
        // A clone is stored so that later pointer moves, which shift the moving keyhole, leave the
        // stored one in place.
        Keyhole k = (Keyhole)getKeyhole2().clone();
        getImageContext().addKeyhole( (Keyhole)k );
        // KeyholeAddedEvent is posted only when the document has categories.
        if(getImageContext().hasCategories() )
        {
        	EventBus.getInstance().post(new KeyholeAddedEvent());
        }

    }
    public int getRotation() {
        return this.rotation;
    }
    
    @Override
    public void paintComponent(Graphics g) {
    	// No super call is made, so the whole panel is cleared first; otherwise areas uncovered by
    	// a smaller image would keep old pixels.
    	g.clearRect(0, 0, this.getWidth(), this.getHeight());
    	
        if( zoomed )
        {
            // In zoomed mode the anchor, border and outline are skipped; only the image with its
            // keyhole clip is drawn.
            paintKeyholeClip(g, getKeyhole2( ) );
        }
        else
        {
        	BufferedImage image = this.getDisplayedImage();
        	if (image != null) {
	        	int width = image.getWidth();
	        	int height = image.getHeight();
	            // The image is drawn at its own size from the panel origin, so its right and
	            // bottom edges lie at x = width and y = height.
	            g.drawImage(image, 0, 0, width, height, null);
	            
	            if (onResizeAnchor) {
	            	// The dark border marks the image edge while the pointer is on the resize
	            	// anchor.
	            	drawBorderRect(g, 0, 0, width, height, 3);
	            }
	                        
	            // the resize icon is only drawn when not on the anchor
	    		if (zoomIcon != null && !onResizeAnchor) {
	    			// The icon's top-left corner sits at the image's bottom-right corner, the same
	    			// point updateBounds stores in imageBounds.
	    			g.drawImage(zoomIcon.getImage(), width,height, getIconWidth(), getIconHeight(), null);
	    		}
        	}
        
	        // Draw the keyhole
	        if (!onResizeAnchor) {
	        	// Hidden while on the anchor so the outline does not cover the resize corner.
	        	drawKeyhole(g);
	        }
        }
    }
    
    private void drawBorderRect(Graphics g, int x, int y, int width, int height, int thickness) {
    	Rectangle rect = new Rectangle(x,y,width,height);
    	// The cast relies on Swing painting with a Graphics2D; the color and stroke set here
    	// remain on g afterwards.
    	Graphics2D g2d = (Graphics2D)g;
    	g2d.setColor(Color.darkGray);
    	g2d.setStroke(new BasicStroke(thickness));
    	g2d.draw(rect);
    }
    
    private void drawKeyhole(Graphics g) {
        // Without a keyhole there is nothing to draw
        if (getKeyhole2() == null) {
        	return;
        }
        
    	// In editing mode the moving outline is not drawn.
    	if (!keyholeEditing) {
    		((Graphics2D)g).draw(getKeyhole2().getKeyhole());
    	}
    }
    
    protected void paintKeyholeClip( Graphics g, Keyhole k ) {
        // Drawing is restricted to this area before the second draw, so the scaled image shows
        // only inside the keyhole, over the displayed image.
        Area clip = new Area( k.getKeyhole( ) );
		// The panel's size is used only when no displayed image exists.
		int width = this.getWidth();
		int height = this.getHeight();
		
		// use the displayed image's size when there is one
		if (getDisplayedImage() != null) {
			width = getDisplayedImage().getWidth();
			height = getDisplayedImage().getHeight();
		}
        g.drawImage( getDisplayedImage( ), 0, 0, width, height, null );
        
		g.setClip(clip);
        // The scaled image is stretched to the displayed image's size, so both layers line up.
        g.drawImage( getImageContext( ).getScaledImage( ), 0, 0, width, height, null );
    }
      
    
    public Dimension getDisplaySize() {
    	// Gives the panel size when no image is shown, otherwise the displayed image's size.
    	int width = this.getWidth();
		int height = this.getHeight();
		
		if (getDisplayedImage() != null) {
			width = getDisplayedImage().getWidth();
			height = getDisplayedImage().getHeight();
		}
		
		
    	return new Dimension(width, height);
    }
    
    public KeyholeDocument getImageContext() {
        return this.imageContext;
    }
    
    public void setRecord(ScanResult record)
    {
    	// The thumbnail document must exist first: processEvent compares the response's filename
    	// with this document's name.
    	loadRecord(record);
    	requestStream(record);
    }
    
    /**
     * A null record posts nothing.
     */
    private void requestStream(ScanResult record) {
    	
    	ImageRequest r = null;
    	if (record != null) {
    		// fill the image request with information
    		if (record instanceof CachedFileEntry) {
    			// Request this image from the cache, we have an existing record
    			r = new CachedImageRequest();
    			((CachedImageRequest)r).setCacheRecord(((CachedFileEntry)record).getCacheRecord());
    		} else {
    			// Request this image from the result set
    			r = new ImageRequest();
    		}
    		
    		// Each request takes a new id; processEvent and ImageLoadTask drop any response whose
    		// id is no longer the latest. If records A and B get ids 5 and 6, a late response for
    		// A with id 5 is discarded.
    		r.setRequestId(requestCounter.incrementAndGet());
    		r.setFilename(record.getFilename());
    		r.setDirectory(record.getDirectory());
    		
    		// Set height and width so background scaling can be applied.
    		r.setHeight(getHeight());
    		r.setWidth(getWidth());
    		AgentRequestEvent are = new AgentRequestEvent(r);
    		EventBus.getInstance().post(are);
    	}
    	
    	
    }
        
    public void setImageContext(KeyholeDocument image) {
    	// Every new document starts unzoomed, outside editing mode and without Ctrl held.
    	zoomed = false;
    	controlDown = false;
    	keyholeEditing = false;
    	
    	// Keyholes belong to the previously loaded image.  Since we're loading a new one,
    	// we should theoretically clear the list.
    	
    	KeyholeDocument ki = this.getImageContext();
    	if (ki != null) {
    		// The previous document's keyholes are cleared before it is replaced.
    		ki.getKeyholes().clear();
    	}

    	this.imageContext = image;
    	
    	if (image != null && image.getScaledImage() != null) {
    		// The filter is applied only when the document has a scaled image.
    		getImageContext().changeFilter(getImageFilter());
    		
    		// forces zoom icon to draw in the correct location
    		updateBounds(getDisplayedImage().getWidth(), getDisplayedImage().getHeight());
    	}

    	this.repaint();
    }
    
    /**
     * Decodes a whole image file and shows it in the loaded context, scaled to the target size.
     */
    public void setImageFromBytes(byte[] data) {
    	// Does nothing without a document, because updateImage stores into it.
    	if (getImageContext() == null) {
    		return;
    	}
    	try {
    		BufferedImage image = ImageScaler.read(new ByteArrayInputStream(data));
    		// A null decode result leaves the current image unchanged.
    		if (image != null) {
    			updateImage(image);
    			repaint();
    		}
    	} catch (IOException e) {
    		logger.error("Error loading image bytes", e);
    	}
    }

    /**
     * A factor above 1 shows the image zoomed; 1 shows it at its target size.
     */
    public void setZoom(int factor) {
    	// Only factor > 1 matters: 2 turns zoom on, while 1 or 0 turns it off; the factor itself
    	// is not kept.
    	zoomed = factor > 1;
    	repaint();
    }

    public void resetZoom() {
    	// Scales to a width of 200 and leaves the height unscaled.
    	setTargetSize(200, -1);
    }
    
    /**
     * -1 indicates not to scale in that direction
     */
    public void setTargetSize(int width, int height) {
    	// Stored before resizing so that later updateImage calls scale to the same target.
    	targetHeight = height;
    	targetWidth = width;

    	// Apply scaling to the image
		if (getImageContext() != null) {
			getImageContext().resizeImage(width,height);
			
    		// Moves the anchor to the resized image's new bottom-right corner.
    		updateBounds(getDisplayedImage().getWidth(), getDisplayedImage().getHeight());
			
			repaint();
		}
    }
    
    /**
     * newX and newY are the image's width and height, so the rectangle is the 10x10 anchor icon
     * drawn by paintComponent.
     */
    private void updateBounds(int newX, int newY) {
    	// update the image bounds for use in tracking the icon for the resize cursor anchor
		if (imageBounds == null) {
			imageBounds = new Rectangle();
		}
		imageBounds.x = newX;
		imageBounds.y = newY;
		imageBounds.width = this.getIconWidth();
		imageBounds.height = this.getIconHeight();
    }
    
    private int getIconWidth() {
		return iconWidth;
	}

	private int getIconHeight() {
		return iconHeight;
	}

	public void setScaleFilter(ScaledFilter scaleType) {
        // The field supplies the filter loadRecord gives to new documents; a loaded document gets
        // it straight away as well.
        this.scaleFilter = scaleType;
        if( getImageContext() != null ) {
            getImageContext().changeFilter(scaleType);
            this.repaint();
        }
    }
    
    public void setKeyholeSize(int size) {
        boolean applyZoom = false;
        // In editing mode the new size also goes to the selected stored keyholes.
        if(keyholeEditing) {
            applyZoom = true;
        }
        this.keyholeSize = size;
        if(applyZoom) {
            applyZoom(this.keyholeSize);
        }
        
        // Replaces the moving keyhole with a new one built by KeyholeFactory; it stays there until
        // the next mouse move sets its origin.
        setKeyhole(KeyholeFactory.getNewKeyhole(keyholeSize, keyholeSize, keyholeSize, keyholeSize, getRotation()));
        this.repaint();
    }
    
    public void setRotation(int rot) {
        boolean applyRot = false;
        // In editing mode the rotation also goes to the selected stored keyholes.
        if(keyholeEditing) {
            applyRot  = true;
        }
        this.rotation = rot;
        if( applyRot) {
            applyRotation( rot );   
        }        
        // The new keyhole's origin is (-keyholeSize,-keyholeSize), the off-view position
        // mouseExited uses, until the next mouse move repositions it.
        setKeyhole(KeyholeFactory.getNewKeyhole(-keyholeSize, -keyholeSize, keyholeSize, keyholeSize, getRotation()));
        
    }
    public int getKeyholeSize() {
        return keyholeSize;
    }
    
    public ScaledFilter getScaleFilter() {
        return this.scaleFilter;
    }
    
    public int getMargin() {
        return margin;
    }
    
    public int getTargetHeight() {
    	return targetHeight;
    }
    
    public void setTargetHeight(int newHeight) {
    	targetHeight = newHeight;
    }
    
    public int getTargetWidth() {
    	return targetWidth;
    }
    
    public void setTargetWidth(int w) {
    	targetWidth = w;
    }
    
 
    public void setKeyholeEditing (boolean ke)
    {
        
        // Any change of editing mode also leaves zoom.
        zoomed = false;
        this.keyholeEditing = ke;
        if(!ke )
        {
            // Leaving editing deselects all stored keyholes.
            clearSelection( );
        } 
    }
    
    public boolean isKeyholeEditing()
    {
        return this.keyholeEditing;
    }
    
    public boolean toggleKeyholeEditing ( ) 
    {
        this.setKeyholeEditing( !keyholeEditing);
        // Returns the new state.
        return isKeyholeEditing( );   
    }
    
    private void clearSelection() {
        if( getImageContext() != null ) {
            getImageContext( ).selectAll( false );
        }
    }
    
	
    final class ImageMouseHandler extends MouseInputAdapter {
    	
    	/**
    	 * A pointer within 2 pixels of both the image's right and bottom edges counts as on the
    	 * resize anchor.
    	 */
    	private static final int TOLERANCE = 2;
    	/**
    	 * Set by mouseExited and cleared by mouseEntered; while true, dragging does not resize.
    	 */
    	private boolean pointerOutside;
    	/**
    	 * The keyhole origin, which is the pointer minus keyholeSize on each axis; it is shared by
    	 * the move and click handlers.
    	 */
    	protected Point lastPoint;
    
        @Override
        public void mousePressed(MouseEvent e) {
        	// A drag starts only when the press lands where mouseMoved last marked the anchor.
        	if (onResizeAnchor) {
	            dragging = true;
	    	}
        }
        
        /**
         * Handler for zoomed mode and keyhole editing mode
         */
        @Override
        public void mouseClicked(MouseEvent me) {
            // Left button in order: in editing mode it selects at the point, passing the Ctrl
            // state; unzoomed it enters zoom at the pointer; zoomed with Ctrl it stores a keyhole
            // and stays zoomed; zoomed without Ctrl it leaves zoom.
            if (me.getButton() == 1 /*MouseEvent.BUTTON1*/) {
                if(getDisplayedImage() == null)
                    return;

                if( keyholeEditing )
                {
                    
                    lastPoint = me.getPoint();
                    getImageContext( ).selectAt( lastPoint, controlDown );
                }
                else if( !zoomed )
                {
                    zoomed = true;
                    lastPoint = me.getPoint();
                    lastPoint.move( lastPoint.x - getKeyholeSize(), 
                        lastPoint.y - getKeyholeSize( ) );
                    
                    getKeyhole2( ).setOrigin( lastPoint );
                }
                else if( controlDown && zoomed )
                {
                    // The keyhole is stored first; the moving keyhole is then moved out of view if
                    // the shifted lastPoint falls outside the panel.
                    commitKeyhole(lastPoint);
                    if( !isInsideKeyhole( lastPoint ) )
                    {
                        getKeyhole2( ).setOrigin( new Point( -keyholeSize, -keyholeSize ) );
                        repaint( );
                    }
                    
                }
                else
                {
                    zoomed = false;    
                }  
                repaint( );
                
            } else {
                // A right click while zoomed stores a keyhole without needing Ctrl.
                if( me.getButton() == 3/*MouseEvent.BUTTON3*/){
                    if(zoomed)
                    {
                        commitKeyhole(lastPoint);
                        if( !isInsideKeyhole( lastPoint ) )
                        {
                            getKeyhole2( ).setOrigin( new Point( -keyholeSize, -keyholeSize ) );
                            repaint( );
                        }
                    }
                    
                }
                    
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
        	if (dragging) {
        		// The new size was already applied while dragging, so releasing only resets the
        		// cursor and anchor state.
        		dragging = false;
        		ImageViewPanel.this.setCursor(defaultCursor);
        		onResizeAnchor = false;
        		ImageViewPanel.this.repaint();
        	}
        }
        
        // This method should only be triggered when the user is dragging the anchor
        @Override
        public void mouseDragged(MouseEvent e) {
        	if (dragging && !pointerOutside) {
        		// The width follows the pointer's x, since the image is drawn from x = 0; a
        		// pointer at x = 420 sets a target width of 420 and leaves the height unscaled.
        		setTargetSize(e.getPoint().x , -1);
        	}
        }
        
        @Override
        public void mouseMoved(MouseEvent me) {
        	
        	if(getDisplayedImage() == null)
            {
                return;
            }
            
            // When not zoomed or editing keyholes, track to see if we should change the
        	// cursor.

        	if (!zoomed && !keyholeEditing) {
        		// The cursor changes only outside zoom and editing, so the anchor cannot be
        		// grabbed in those modes.
        		updateCursor(me.getPoint());   
            }
            
            // In all cases, we want to draw the keyhole
            lastPoint = me.getPoint();
            // The pointer sits keyholeSize to the right of and below the origin: a pointer at
            // (100,100) with size 30 gives (70,70).
            lastPoint.move( lastPoint.x - getKeyholeSize(), 
                    lastPoint.y - getKeyholeSize( ) );
            
            getKeyhole2( ).setOrigin( lastPoint );
            ImageViewPanel.this.repaint();
        }
        
        /**
         * For a 300x200 image, a pointer at (301,199) is within 2 pixels of both edges and counts
         * as the anchor, while (150,200) only matches the bottom edge and does not.
         */
        private void updateCursor(Point adjPt) {
    		int originX = 0;
    		int originY = 0;
    		
    		// Since the paint() method draws at the corners, we just use image
    		// width and height for bounding boxes
    		
    		int width = getDisplayedImage().getWidth();
			int height = getDisplayedImage().getHeight();
			
    		boolean yInBounds = false;
    		boolean xInBounds = false;

    		
    		// Y Bounds
    		if (isWithinTolerance(originY+height, adjPt.y)) {
    			
    			yInBounds = true;

    		}
    		
    		
    		// X Bounds
    		if (isWithinTolerance(originX+width, adjPt.x)) {
    			
    			xInBounds = true;
  
    		}
    		
    		
    		// This is a last "catch all".  The box drawn around the image might not
    		// line up exactly with the anchor, this will compensate.
    		if (getImageBounds().contains(adjPt)) {
    			// The rectangle test also accepts any point over the 10x10 icon beyond the corner.
    			xInBounds = true;
    			yInBounds = true;
    			
    	
    		}
    		
    		// If all are set, then we are in the anchor, otherwise we are not.
    		if (xInBounds && yInBounds) {
    			onResizeAnchor = true;
    			ImageViewPanel.this.setCursor(resizeCursor);
    			

    		} else {
    			onResizeAnchor = false;
    			ImageViewPanel.this.setCursor(defaultCursor);
    			
    		}

        }
        
        /**
         * Both ends of the range bound-2 to bound+2 count as within tolerance.
         */
        private boolean isWithinTolerance(int bound, int coordinate) {
        	return (bound + TOLERANCE) >= coordinate && (bound - TOLERANCE) <= coordinate;
        }
        
        @Override
        public void mouseEntered(MouseEvent e) {
            pointerOutside = false;
        }
        
        /**
         * When the pointer leaves the panel, the keyhole is moved out of view.
         */
        @Override
        public void mouseExited(MouseEvent e) {
            pointerOutside = true;
            // Moves the keyhole out of view; pointerOutside also stops drag resizing until the
            // pointer returns.
            getKeyhole2( ).setOrigin( new Point( -keyholeSize, -keyholeSize ) );
            ImageViewPanel.this.repaint();
        }
    }

    


    final class ImageKeyHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent ke) {
            // Ctrl state is read from every key event, since mouseClicked uses it for adding
            // keyholes and for selection.
            controlDown = ke.isControlDown();
        }
        
        @Override
        public void keyReleased(KeyEvent ke) {
            controlDown = ke.isControlDown();
            // Delete removes keyholes only in editing mode, and it acts on key release.
            if( ke.getKeyCode() == KeyEvent.VK_DELETE && keyholeEditing ) {
                deleteSelectedKeyholes( );
            }
        }
    }



	// Handles stream responses, image clearing and category changes
	public void processEvent(AppEvent e) {
		
		if (e instanceof StreamFileResponseEvent) {
			StreamFileResponse r = ((StreamFileResponseEvent)e).getResponse();
			// Check that this request is still active
			
        	if (r.getRequestId() != requestCounter.get()) {
        		return;
        	}
			
			// Ignore responses for another image than the one loaded
			KeyholeDocument imageContext = getImageContext();
			// A filename that differs, ignoring case, from the loaded document's name is dropped;
			// with no document loaded, a response with the current id is still decoded.
			if (imageContext != null && !r.getFilename().equalsIgnoreCase(imageContext.getName())) {
				logger.debug("Stream File Response is for the same image that is already loaded: " + r.getFilename());
				return;
			}
			
			// Decoding runs on a SwingWorker thread, and the result is applied in done on the
			// event thread.
			ImageLoadTask task = new ImageLoadTask(r);
			task.execute();
		} else if (e instanceof ClearImageEvent) {
			// Also clears the old document's keyholes, through setImageContext.
			setImageContext((KeyholeDocument)null);
		} else if (e instanceof CategoryChangedEvent) {
			CategoryChangedEvent cce = (CategoryChangedEvent)e;
			// The border is 2 pixels wide in the colour CategoryColorProvider gives for the new
			// category.
			setBorder(BorderFactory.createLineBorder(CategoryColorProvider.borderFor(cce.getNewCategory()), 2));
		}
	}
	
	
	class ImageLoadTask extends SwingWorker<BufferedImage, Void> {

		private StreamFileResponse response;

		public ImageLoadTask(StreamFileResponse response) {
			this.response = response;
		}
		
        
            @Override
		protected BufferedImage doInBackground() throws Exception {
               
                // Ensure that this request is still valid
                if (response.getRequestId() != requestCounter.get()) {
                    return null;
                }
                
        		BufferedImage image = null;
        		// Decodes the ByteBuffer's whole backing array.
        		ByteArrayInputStream bais = new ByteArrayInputStream(response.getData().array());

        		try {
					image = ImageScaler.read(bais);
				} catch (IOException e) {
					// A decode failure is logged and yields null, which done reports at debug
					// level.
					logger.error("Error loading image: " + response.getFilename(), e);
				}
				
				return image;
               
            }
                
     
            @Override
		protected void done() {
    			
                try {
					// get() returns the background result; failures inside doInBackground arrive
					// as ExecutionException.
					BufferedImage image = get();
					
		            // The imageContext field is null after ClearImageEvent, so a late result is
		            // discarded.
		            if (imageContext == null) {
		            	logger.debug("imageContext == null");
		            	return;
		            }
					// Check again that the request is still current
					if (response.getRequestId() == requestCounter.get()) {
						if (image == null) {
							logger.debug("image is null in LoadFileThread for " + response.getFilename());
						} else {
							updateImage(image);
							repaint();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
                
     
    		}
    	}


	public void updateImage(BufferedImage image) {
		// The original is kept beside a copy scaled to the target size; the caller must have set a
		// document, since this dereferences it.
		BufferedImage scaledSized = ImageScaler.scale(image, targetWidth, targetHeight);
		getImageContext().setImages(image, scaledSized);
		// The filter is reapplied because both images were just replaced.
		getImageContext().applyFilter();
	}



	public void loadRecord(ScanResult entry) {
		
		// The document is created at the current target size, so a thumbnail is shown at the same
		// size as the later full image.
		int height = this.getTargetHeight();
		int width = this.getTargetWidth();

		// A null entry leaves the panel unchanged.
		if (entry != null) {
			ByteBuffer thumbBuffer = null;
			if( entry.getThumbnail( ) != null ) {
				// wrap shares the thumbnail array rather than copying it; a record without a
				// thumbnail gives a null buffer.
				thumbBuffer = ByteBuffer.wrap(entry.getThumbnail());
			}
			
			KeyholeDocument ki;
				ki = new KeyholeDocument(entry.getFilename( ), thumbBuffer, width, height, this.getScaleFilter( ));
			
			
			// register the categories with the image
        	List<SubmissionRecord> records = entry.getSubmissionRecords( );
            for( SubmissionRecord sr : records )
            {
                // Adds one category per submission record.
                ki.addCategory( sr.getCategory( ) );
            }

			// Replacing the context resets modes and clears the previous document's keyholes.
			this.setImageContext( ki );
		}
		
	}
}
