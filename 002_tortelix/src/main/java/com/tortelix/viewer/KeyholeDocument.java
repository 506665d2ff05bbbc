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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Holds one image in several forms plus the keyhole regions drawn over it. sourceImage is the
 * decoded original and scaledImage its resized copy. filteredImage is the filtered copy of
 * scaledImage, and displayImage is the composite shown when the filter's scale factor is non-zero.
 */
public class KeyholeDocument
{
   private final Logger logger = Logger.getLogger(KeyholeDocument.class.getName());

   protected BufferedImage sourceImage;
   protected BufferedImage scaledImage;
   protected BufferedImage displayImage;
   protected BufferedImage filteredImage;
   protected ScaledFilter filter;

   protected ArrayList<Category> categories = new ArrayList<Category>();
   protected ArrayList<Keyhole> keyholes = new ArrayList<Keyhole>();
   private String name;

   public KeyholeDocument (final String name, final ByteBuffer data, final int originalWidth, final int originalHeight,
                    ScaledFilter filter)
   {
      setName(name);
      setFilter(filter);
      // create original-size image
      if (data != null)
      {
         // The whole backing array is decoded, whatever the buffer's position and limit. A
         // read-only buffer, or one with no accessible array, makes array() throw.
         sourceImage = ImageScaler.readImage(new ByteArrayInputStream(data.array()));
         // create "hi-res" scaled image for use in creating display image
         scaledImage = ImageScaler.scale(sourceImage, originalWidth, originalHeight);
      }
   }

   public void addCategory(Category category)
   {
      categories.add(category);
   }

   public void removeCategory(Category cat)
   {
      // The break after each remove is required. Going on with the for-each after a structural
      // change would throw ConcurrentModificationException.
      for (Category category : categories)
      {
         // A match on id or on case-insensitive name removes only the first such category.
         if (category.getId() == cat.getId())
         {
            categories.remove(category);
            break;
         }
         else if (category.getCategoryName().equalsIgnoreCase(cat.getCategoryName()))
         {
            categories.remove(category);
            break;
         }
      }
   }

   public BufferedImage getScaledImage()
   {
       return scaledImage;
   }
   /**
    * Returns the current image (as scaled, if applicable)
    * @return display image (scaled)
    */
   public BufferedImage getImage()
   {
       BufferedImage image = null;
       image = chooseImage();
       return image;
   }

   /**
    * Returns appropriate image based on value of the filter scale factor.
    * @return  appropriate image based on value of the filter scale factor.
    */
   private BufferedImage chooseImage()
   {
       BufferedImage theImage = null;
        // With a scale factor of 0 the unfiltered scaled image is shown. Otherwise the display
        // image is used, falling back to the scaled image until one has been built.
        if (getFilter().getScaleFactor() == 0)
           theImage = getScaledImage();
        else // scale factor is non-zero so use displayImage
        {
            theImage = getDisplayImage();
            if (theImage == null)
                theImage = getScaledImage();
        }

       return theImage;
   }

   /** Sets the hi-res and current (scaled) images */
   public void setImages(final BufferedImage hires, final BufferedImage scaled)
   {
       this.sourceImage = hires;
       this.scaledImage = scaled;
   }

   /**
    * Computes the scale from the original to the requested size.
    * A width or height of -1 scales by the other dimension.
    */
   private double computeScale(final int originalWidth, final int width,
                               final int originalHeight, final int height )
   {

       // If both sizes are 0 or below, the scale stays 1.0. It also stays 1.0 when neither size is
       // -1.
       double scale = 1.0f;
       if (height <= 0 && width <= 0)
           return scale;

      // Example: originalHeight 400, height 200, width -1 gives a scale of 0.5.
      if (width == -1)
         scale = (float)height/(float)originalHeight;
      if (height == -1)
         scale = (float)width/(float)originalWidth;

       return scale;
   }

   public void setScaledImage(BufferedImage sourceImage)
   {
      this.scaledImage = sourceImage;
   }


   public BufferedImage getDisplayImage()
   {
       return displayImage;
   }

   public void setDisplayImage(final BufferedImage filteredImage)
   {
      this.displayImage = filteredImage;
   }

   private void setFilteredImage(BufferedImage displayImage)
   {
      this.filteredImage = displayImage;
   }

   private BufferedImage getFilteredImage()
   {
      return filteredImage;
   }

   ////////// Image Filter methods

   /**
    * Creates a filtered copy of the scaled image, sets displayImage to
    * the result and renders the keyholes.
    */
   public void applyFilter()
   {
      try
      {
          if (filter.getScaleFactor() == 0)
          {
          }
          else
          {
             // The old filtered image is dropped before filtering, so a null scaledImage leaves
             // filteredImage null.
             filteredImage = null;  // delete reference to any previous filtered image
             if (scaledImage != null)
             {
               setFilteredImage(filter.filter(scaledImage,null));
               setDisplayImage(filteredImage);
             }
          }
          // Runs for every scale factor, including 0, so keyhole outlines are redrawn either way.
          renderKeyholes();
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
          e.printStackTrace();
      }
      catch (NullPointerException npe)
      {
          npe.printStackTrace();
      }
   }

   /**
    * Sets the specified filter type and applies
    * it to the source image.
    *
    */
   public void changeFilter( final ScaledFilter type)
   {
     setFilter(type);
     applyFilter();
   }

   /**
    * Draws the filtered image with the scaled image showing through
    * the keyholes and sets the result as the display image.
    */
   private void renderKeyholes()
   {
      if (sourceImage != null)
      {
         int type = sourceImage.getType();
         // Type 0 is BufferedImage.TYPE_CUSTOM, which the BufferedImage constructor rejects, so
         // TYPE_INT_RGB is used instead.
         if (type == 0)
         {
            type = BufferedImage.TYPE_INT_RGB;
         }
         try
         {
            BufferedImage bufferedImage;
            bufferedImage = new BufferedImage (chooseImage().getWidth(), chooseImage().getHeight(), type);
             Graphics2D g2d = bufferedImage.createGraphics();
            int width = 0, height = 0;
            if (chooseImage() != null)
            {
               width = chooseImage().getWidth();
               height = chooseImage().getHeight();
            }

            ///////// draw the filtered image to the new image
            g2d.drawImage(getFilteredImage(), 0, 0, width, height, null);
            /////// Draw pixels from scaledImage through keyholes. using Area clips
            for (Keyhole keyhole : getKeyholes())
            {
               // setClip replaces the previous clip, so each pass draws the unfiltered scaled
               // image only inside this keyhole's area.
               g2d.setClip(new Area(keyhole.getKeyhole()));
               g2d.drawImage(getScaledImage(), 0, 0, width, height, null);
               if (keyhole.isSelected())
               {
                  g2d.setColor(Color.green);
                  g2d.setStroke(new BasicStroke(3.0f));
                  g2d.draw(keyhole.getKeyhole());
               }
            }
            // The composite becomes the display image that chooseImage returns while the scale
            // factor is non-zero.
            setDisplayImage(bufferedImage);
            g2d.dispose();
         }
         catch (IllegalArgumentException e)
         {
            logger.error("Unknown Image type", e);
         }
      }
      else
      {
         logger.error("No image loaded");
      }
   }


   /**
    * Returns list of keyholes currently displayed.
    *
    * @return the keyhole list
    */
   public ArrayList<Keyhole> getKeyholes()
   {
      return keyholes;
   }

   /**
    * Adds a keyhole to the list and updates
    * the display.
    *
    * @param keyhole the region to display
    */
   public void addKeyhole(Keyhole keyhole)
   {
      getKeyholes().add(keyhole);
      renderKeyholes();
   }

   /**
    * If true, all displayed keyholes will be selected.
    * If false, all displayed keyholes will be deselected.
    *
    * @param allselect if true all keyholes are selected, else
    * all are deselected.
    */
   public void selectAll(boolean allselect)
   {
      for (Keyhole keyhole : getKeyholes())
         keyhole.setSelected(allselect);
      renderKeyholes();
   }

   /**
    * Selects or toggles the keyhole based on the point
    * selected.
    *
    * @param pt the current point in the scene
    * @param combine if true, toggles the selection,
    * otherwise, sets the selection.
    */
   public void selectAt(Point pt, boolean combine)
   {

      for (Keyhole keyhole : getKeyholes())
      {
         // Without combine, each keyhole's selection is set to whether it contains the point, so a
         // click outside every keyhole deselects all. With combine, only the keyholes that were
         // hit flip.
         boolean selectIt = keyhole.contains(pt);
         if (!combine)
            keyhole.setSelected(selectIt);
         else if (selectIt)
            keyhole.setSelected(!keyhole.isSelected());
      }
      renderKeyholes();
   }

   /**
    * Changes the shape of the selected keyholes
    *
    * @param shape the displayed keyhole shape
    */
   public boolean changeShape(int shape)
   {
      boolean changed = false;
      for (int ii = 0; ii < getKeyholes().size(); ++ii)
      {
         Keyhole keyhole = getKeyholes().get(ii);
         if (keyhole.isSelected())
         {
            changed = true;
            if (shape != keyhole.getShape())
            {
               // The keyhole is rebuilt at the same bounds in the new shape and stays selected.
               Keyhole kh = KeyholeFactory.getNewKeyhole(keyhole.getX(),
                       keyhole.getY(), keyhole.getWidth(),keyhole.getHeight(), shape);
               kh.setSelected(true);
               // Inserting at ii and then removing ii+1 replaces the entry in place. List order is
               // kept and the index loop stays valid.
               getKeyholes().add(ii, kh);
               getKeyholes().remove(ii+1);
            }
         }
      }
      // Returns true when any keyhole is selected, even if every selected keyhole already had this
      // shape.
      if (changed)
        renderKeyholes();

      return changed;
   }

   /**
    * Resizes all selected keyholes to the specified size.
    *
    * @param size the new size of the displayed keyholes.
    */
   public boolean resizeSelected(int size)
   {
      boolean changed = false;
      for (Keyhole keyhole : getKeyholes())
      {
         if (keyhole.isSelected())
         {
            changed = true;
            // Width and height are both set to size.
            keyhole.resize(size, size);
         }
      }
      if (changed)
        renderKeyholes();

      return changed;
   }

   /**
    * Deletes selected keyholes from the list.
    *
    * @return true if keyholes were removed, false if no action
    */
   public boolean removeSelected()
   {
      boolean removed = false;
      for (Iterator<Keyhole> iterator = getKeyholes().iterator(); iterator.hasNext();)
      {
         if (iterator.next().isSelected())
         {
            // Removing through the iterator avoids ConcurrentModificationException during the
            // pass.
            iterator.remove();
            removed = true;
         }
      }
      if (removed)
         renderKeyholes();
      return removed;
   }

   //////////// Filter getters and setters

   public ScaledFilter getFilter()
   {
      return filter;
   }

   public void setFilter(ScaledFilter filter)
   {
      this.filter = filter;
   }

   ///////// Image manipulation

   /**
    * Resize image to specified width and height.
    * Width or height = -1 indicates that we scale and maintain aspect ratio.
    */
   public void resizeImage(int width, int height)
   {
      // scale keyholes
       scaleKeyholes(computeScale(chooseImage().getWidth(), width, chooseImage().getHeight(), height));
       // scale images
       scaledImage = ImageScaler.scale(sourceImage, width, height);

        // reapply filter to scaled image
        changeFilter(getFilter());
   }

   /**
    * Scale all keyholes by the specified amount.
    */
   private void scaleKeyholes(double scale)
   {
      for (Keyhole keyhole : getKeyholes())
         keyhole.scale(scale);
   }


   /**
    * Sets the current (low-res) scale factor.
    */
   public void setScaleFactor2(int factor)
   {
       // first set the new value in this.filter
       getFilter().setScaleFactor(factor);
       // apply the new value to displayImage / filteredImage
       changeFilter(getFilter());
   }

   /**
    * Packages the keyholes and the current image resolution
    * into a <tt>KeyholeContainer</tt> with the specified description.
    *
    * @param description short text description of the container
    * @return keyhole mask data
    */
   public KeyholeContainer createContainer(String description)
   {
      KeyholeContainer container = new KeyholeContainer();
      container.setDescription(description);
      container.setBaseResolution(new Dimension(chooseImage().getWidth(), chooseImage().getHeight()));
      for (Keyhole keyhole : getKeyholes())
      {
         // Keyholes are cloned and deselected, so the container shares no objects with this
         // document and holds no selection state.
         Keyhole kh = keyhole.clone();
         kh.setSelected(false);
         container.getKeyholeList().add(kh);
      }
      return container;
   }

   /**
    * Loads the keyhole container.
    * <p/>
    * Resizes the image to the base resolution of the container
    * if the widths differ.
    *
    * @param container keyhole mask data
    */
   public void loadContainer(KeyholeContainer container)
   {
      // Cleared even for a null container, which leaves the document with no keyholes.
      getKeyholes().clear();
      if (container != null)
      {
         int width = container.getBaseResolution().width;
         int height = container.getBaseResolution().height;
         // Only the width is compared; if the widths match, a different height does not trigger a
         // resize.
         if (width != chooseImage().getWidth())
            resizeImage(width, height);

         for (Keyhole keyhole : container.getKeyholeList())
            getKeyholes().add(keyhole.clone());
         // render keyholes
          if (filter.getScaleFactor() == 0)
              EventBus.getInstance().post(new ResetBlurEvent(filter));
          else
                  renderKeyholes();
      }
   }

   public boolean hasCategories()
   {
      return categories.size() > 0;
   }

   public String getName()
   {
      return name;
   }

    public void setName(String name)
    {
        this.name = name;
    }

   public ImageIcon getIcon()
   {
      ImageIcon icon = null;
      if (chooseImage() != null)
          icon = new ImageIcon(chooseImage());

      return icon;
   }

}
