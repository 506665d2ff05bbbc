/*
 * Draws one fixed-size tile for a ScanResult: the thumbnail in the center and the file's short
 * name below, inside a rounded ThumbnailBorder. The border's color and thickness follow highlight
 * and selection. Icons come from the result through a ScaledFilter, and a placeholder is shown
 * while the result has none. setThumbnail later supplies the bytes and redraws the tile, and each
 * size setter rebuilds the icon.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class ThumbnailPanel extends JPanel {

  /**
   * Shown whenever the result returns no icon for the current filter.
   */
  private static final Icon placeholderIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/image-loading.jpg");

  private static final int DEFAULT_BORDER_WIDTH = 2;

  private static final int BORDER_ARC = 5;

  public static final Color HIGHLIGHT_COLOR = Color.red;

  public static final Color SELECTED_COLOR = Color.green;

  public static final Color DEFAULT_COLOR = Color.black;

  private static final Font LABEL_FONT = new Font("Dialog", 0, 10);

  private static final int UNSELECTED_BORDER_WIDTH = 2;

  private static final int SELECTED_BORDER_WIDTH = 4;

  private JLabel nameLabel;

  private JLabel thumbnailLabel;

  private ScanResult file;

  private boolean selected;

  private ScaledFilter filter;
  
  /**
   * Five %s slots, in order: full file name, then create, access and modify dates, then MIME type.
   */
  private final String DETAILS_FORMAT = "<html>" + 
    "<b>%s</b><br>" + 
    "<p style='margin-left:10pt;margin-left:10pt;margin-top:5pt;margin-bottom:5pt;'>" + 
    "<b>Create: </b>%s<br>" + 
    "<b>Access: </b>%s<br>" + 
    "<b>Modify: </b>%s</p>" + 
    "<hr></hr>" + 
    "%s" + 
    "<html>";

  /**
   * Medium date style in the default locale, shared by all panels.
   */
  protected static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);


  /**
   * Order matters here. The file and filter are set before the labels are built, because building
   * the thumbnail label reads both. The labels exist before the size setters run, because those
   * setters refresh the icon.
   */
  public ThumbnailPanel(ScanResult file, Dimension size, ScaledFilter filter) {
    this.filter = filter;
    setFile(file);

    setLayout(new BorderLayout());
    setOpaque(false);

    add(getNameLabel(getFileName(file.getDefaultFilename())), BorderLayout.SOUTH);
    add(getThumbnailLabel(), BorderLayout.CENTER);

    setPreferredSize(size);
    setMinimumSize(size);
    setMaximumSize(size);

    // The border is a ThumbnailBorder from here on; the selection and highlight methods cast
    // getBorder to set its color and thickness.
    setBorder(new ThumbnailBorder(this, DEFAULT_COLOR, DEFAULT_BORDER_WIDTH, BORDER_ARC));
    setBackground(getBackgroundColor());
    setOpaque(true);
  }

  protected String getDetailsText() {    
    // The dates are millisecond values wrapped in Date before formatting.
    return String.format(DETAILS_FORMAT, getFile().getFullFilename(), DATE_FORMAT.format(new Date(getFile()
        .getCreateDate())), DATE_FORMAT.format(new Date(getFile().getLastAccessDate())), DATE_FORMAT
        .format(new Date(getFile().getModifiedDate())), getFile().getMimeType());
  }

  protected Color getBackgroundColor() {
    return Color.WHITE;
  }
  
  /**
   * Always rebuilds the icon through getThumbnailIcon, even for the same filter. setFilter, by
   * contrast, does nothing when given the same filter object and otherwise asks for a changed
   * icon.
   */
  public void applyFilter(ScaledFilter f) {
    filter = f;
    getThumbnailLabel().setIcon(getIconOrPlaceholder(file, f));
    revalidate();
    repaint();
  }

  public void setFilter(ScaledFilter filter) {
    if (this.filter != filter) {
      this.filter = filter;
      getThumbnailLabel().setIcon(getChangedIconOrPlaceholder(file, filter));
      revalidate();
      repaint();
    }
  }

  private String getFileName(String filename) {
    // Keeps the text after the last forward slash, or after the last backslash when there is no
    // forward slash: a/b/c.jpg gives c.jpg, C:\d\x.png gives x.png, and a name without separators
    // comes back whole.
    int lastSlash = filename.lastIndexOf("/");
    if (lastSlash == -1) {
      lastSlash = filename.lastIndexOf("\\");
    }
    return (lastSlash == -1) ? filename : filename.substring(lastSlash + 1);
  }

  private JLabel getThumbnailLabel() {
    if (thumbnailLabel == null) {
      thumbnailLabel = new JLabel(getIconOrPlaceholder(getFile(), filter));
      thumbnailLabel.setOpaque(false);
    }
    return thumbnailLabel;
  }

  protected Icon getIconOrPlaceholder(ScanResult file, ScaledFilter filter) {
    Icon icon = file.getThumbnailIcon(filter);
    if (icon == null) {
      icon = placeholderIcon;
    }
    return icon;
  }

  protected Icon getChangedIconOrPlaceholder(ScanResult file, ScaledFilter filter) {
    Icon icon = file.changeThumbnailIcon(filter);
    if (icon == null) {
      icon = placeholderIcon;
    }
    return icon;
  }

  private JLabel getNameLabel(String fileName) {
    if (nameLabel == null) {
      nameLabel = new JLabel(fileName, JLabel.CENTER);
      nameLabel.setFont(LABEL_FONT);
      nameLabel.setOpaque(false);
    }
    return nameLabel;
  }

  /**
   * Rebuilds the icon from the current file and the stored filter.
   */
  protected void refreshIcon(Dimension size) {
    getThumbnailLabel().setIcon(getIconOrPlaceholder(getFile(), filter));
  }

  // each size setter refreshes the thumbnail icon
  @Override
  public void setPreferredSize(Dimension size) {
    super.setPreferredSize(size);
    refreshIcon(size);
  }

  @Override
  public void setMinimumSize(Dimension size) {
    super.setMinimumSize(size);
    refreshIcon(size);
  }

  @Override
  public void setMaximumSize(Dimension size) {
    super.setMaximumSize(size);
    refreshIcon(size);
  }

  /**
   * Turning the highlight on paints the border red. Turning it off restores green or black by
   * selection state, but only if the border is still red, so a color set by a selection change in
   * between is kept.
   */
  public void setHighlighted(boolean value) {
    if (value) {
      setBorderColor(HIGHLIGHT_COLOR);
    }
    else {
      if (getBorderColor() == HIGHLIGHT_COLOR) {
        setBorderColor(selected ? SELECTED_COLOR : DEFAULT_COLOR);
      }
    }
  }

  /**
   * Selection sets both color and thickness, green at 4 or black at 2, and replaces any highlight.
   */
  public void setSelected(boolean value) {
    selected = value;
    if (value) {
      setBorderColor(SELECTED_COLOR);
      setBorderThickness(SELECTED_BORDER_WIDTH);
    }
    else {
      setBorderColor(DEFAULT_COLOR);
      setBorderThickness(UNSELECTED_BORDER_WIDTH);
    }
  }

  public boolean isSelected() {
    return selected;
  }

  private void setBorderThickness(int thickness) {
    ((ThumbnailBorder) getBorder()).setThickness(thickness);
  }

  private void setBorderColor(Color color) {
    ((ThumbnailBorder) getBorder()).setLineColor(color);
  }

  private Color getBorderColor() {
    return ((LineBorder) getBorder()).getLineColor();
  }

  public ScanResult getFile() {
    return file;
  }

  public void setFile(ScanResult file) {
    this.file = file;
  }

  /**
   * Stores the bytes on the result and rebuilds the icon with the given filter. The filter field
   * is left as it was, so later refreshes use the stored filter.
   */
  public void setThumbnail(byte[] thumbnail, ScaledFilter filter) {
    file.setThumbnail(thumbnail);
    getThumbnailLabel().setIcon(getIconOrPlaceholder(file, filter));
    revalidate();
    repaint();
  }
}
