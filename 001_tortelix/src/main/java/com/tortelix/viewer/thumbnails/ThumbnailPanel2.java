/*
 * Shows one ImageSubmission as a fixed-size tile: the thumbnail icon in the centre and the file
 * name, stripped of directories, as a caption below, inside an InsetLineBorder. Each icon update
 * rebuilds the icon from the item and a ScaledFilter, falling back to a video or loading
 * placeholder when the item has no icon yet. Border colour and width show selection (red) and
 * highlight (green, doubled width), and video items get an opaque blue background.
 */
package com.tortelix.viewer.thumbnails;

import com.tortelix.model.ImageSubmission;
import com.tortelix.fileclassifier.DefaultFileClassifier;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ThumbnailPanel2 extends JPanel {

    private static final Icon loadingIcon = IconUtils.loadIcon("images/image-loading.jpg");
    private static final Icon videoIcon = IconUtils.loadIcon("images/video.gif");
    private static final int BORDER_WIDTH = 2;
    private static final int CORNER_RADIUS = 5;
    public static final Color SELECTED_COLOR = Color.red;
    public static final Color HIGHLIGHT_COLOR = Color.green;
    public static final Color NORMAL_COLOR = Color.black;
    private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);
    private static final int NORMAL_BORDER_WIDTH = 2;
    private static final int HIGHLIGHTED_BORDER_WIDTH = NORMAL_BORDER_WIDTH * 2;
    private static final Color VIDEO_BACKGROUND = new Color(51, 153, 255);
    private JLabel captionLabel;
    private JLabel thumbnailLabel;
    private ImageSubmission item;
    private boolean highlighted;
    private ScaledFilter filter;

    public ThumbnailPanel2(ImageSubmission item, Dimension size, ScaledFilter filter) {
        super();
        // Filter and item are assigned before the size setters run, because the overridden setters
        // call refreshIcon, which reads both. The border must be installed before setSelected or
        // setHighlighted cast it.
        this.filter = filter;
        setItem(item);
        setLayout(new BorderLayout());
        setOpaque(false);
        add(getCaptionLabel(fileName(item.getDefaultFilename())), BorderLayout.SOUTH);
        add(getThumbnailLabel(), BorderLayout.CENTER);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setBorder(new InsetLineBorder(this, NORMAL_COLOR, BORDER_WIDTH, CORNER_RADIUS));
        if (isVideo(item.getMimeType())) {
            setBackground(VIDEO_BACKGROUND);
            setOpaque(true);
        }
    }

    private boolean isVideo(String mimeType) {
        return DefaultFileClassifier.isVideo(mimeType);
    }

    public void setFilter(ScaledFilter filter) {
        this.filter = filter;
        getThumbnailLabel().setIcon(iconFor(item, filter));
        revalidate();
        repaint();
    }

    public void changeFilter(ScaledFilter filter) {
        // Does work only when a different filter object is passed. Unlike setFilter, it asks the
        // item for a changed icon through changeThumbnailIcon.
        if (this.filter != filter) {
            this.filter = filter;
            getThumbnailLabel().setIcon(iconForChangedFilter(item, filter));
            revalidate();
            repaint();
        }
    }

    /**
     * Keeps the text after the last '/', or after the last '\' when there is no '/'. For example,
     * "a/b/c.jpg" gives "c.jpg", "C:\pics\x.png" gives "x.png", and a name with no separator comes
     * back unchanged.
     */
    private String fileName(String path) {
        // TODO: Portability consideration! This has to do the right thing for every OS/file system.
        int index = path.lastIndexOf("/");
        if (index == -1)
            index = path.lastIndexOf("\\");
        if (index == -1)
            return path;
        return path.substring(index + 1);
    }

    /**
     * Created on first use, which can happen during the constructor's size setters; later calls
     * return the same label.
     */
    private JLabel getThumbnailLabel() {
        if (thumbnailLabel == null) {
            thumbnailLabel = new JLabel(iconFor(getItem(), filter));
        }
        return thumbnailLabel;
    }

    /**
     * Placeholder choice: a video item with no icon shows the video image, and any other item
     * shows the loading image until updateThumbnail supplies bytes.
     */
    private Icon iconFor(ImageSubmission item, ScaledFilter filter) {
        Icon icon = item.getThumbnailIcon(filter);
        if (icon == null)
            icon = isVideo(item.getMimeType()) ? videoIcon : loadingIcon;
        return icon;
    }

    private Icon iconForChangedFilter(ImageSubmission item, ScaledFilter filter) {
        Icon icon = item.changeThumbnailIcon(filter);
        if (icon == null)
            icon = isVideo(item.getMimeType()) ? videoIcon : loadingIcon;
        return icon;
    }

    private JLabel getCaptionLabel(String newCaption) {
        if (captionLabel == null) {
            captionLabel = new JLabel(newCaption, JLabel.CENTER);
            captionLabel.setFont(LABEL_FONT);
        }
        return captionLabel;
    }

    protected void refreshIcon(Dimension size) {
        getThumbnailLabel().setIcon(iconFor(getItem(), filter));
    }

    /**
     * Each size setter also refreshes the icon, so the constructor's three size calls rebuild it
     * three times.
     */
    public void setPreferredSize(Dimension size) {
        super.setPreferredSize(size);
        refreshIcon(size);
    }

    public void setMinimumSize(Dimension size) {
        super.setMinimumSize(size);
        refreshIcon(size);
    }

    public void setMaximumSize(Dimension size) {
        super.setMaximumSize(size);
        refreshIcon(size);
    }

    /**
     * Selecting paints the border red. Deselecting changes only a red border, restoring green if
     * the panel is highlighted and black otherwise. Width is left unchanged.
     */
    public void setSelected(boolean flag) {
        if (flag)
            setBorderColor(SELECTED_COLOR);
        else if (getBorderColor() == SELECTED_COLOR)
            setBorderColor(highlighted ? HIGHLIGHT_COLOR : NORMAL_COLOR);
    }

    /**
     * Sets colour and width together and overwrites any red selection colour: true gives green at
     * width 4, false gives black at width 2.
     */
    public void setHighlighted(boolean flag) {
        highlighted = flag;
        if (flag) {
            setBorderColor(HIGHLIGHT_COLOR);
            setBorderWidth(HIGHLIGHTED_BORDER_WIDTH);
        } else {
            setBorderColor(NORMAL_COLOR);
            setBorderWidth(NORMAL_BORDER_WIDTH);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    private void setBorderWidth(int width) {
        ((InsetLineBorder) getBorder()).setThickness(width);
    }

    private void setBorderColor(Color color) {
        ((InsetLineBorder) getBorder()).setLineColor(color);
    }

    /**
     * Casts to LineBorder and relies on the InsetLineBorder installed by the constructor.
     */
    private Color getBorderColor() {
        return ((LineBorder) getBorder()).getLineColor();
    }

    public ImageSubmission getItem() {
        return item;
    }

    public void setItem(ImageSubmission item) {
        this.item = item;
    }

    /**
     * Stores the bytes on the item first, so iconFor can build the icon from them with the given
     * filter; the panel's own filter field is not changed.
     */
    public void updateThumbnail(byte[] bytes, ScaledFilter filter) {
        // Update view
        item.setThumbnail(bytes);
        getThumbnailLabel().setIcon(iconFor(item, filter));
        revalidate();
        repaint();
    }
}
