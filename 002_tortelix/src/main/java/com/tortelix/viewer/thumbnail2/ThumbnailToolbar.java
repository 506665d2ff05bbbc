/*
 * Toolbar above the thumbnail view with navigation, blur, sort, delete and extract controls plus
 * image count labels. Most buttons first check Controller.isOfflineMode and, when it is set, show
 * the evaluation-mode message instead of acting. Otherwise they post an event on the EventBus or
 * call the ThumbnailActionListener. The category id passed to setCategory decides which blur and
 * delete actions go ahead. The sorter must be supplied through setSorter before the sort button or
 * updateCountLabels is used, and a non-null filters array is indexed by the BLUR_ constants.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.ResourceLoader;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.ImageListManager;
import com.tortelix.viewer.events.ExtractImagesEvent;
import com.tortelix.viewer.events.ThumbnailBlurChangedEvent;
import com.tortelix.viewer.events.ThumbnailNavigationEvent;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.dockingwindows.MainFrame;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.apache.commons.resources.Messages;

public class ThumbnailToolbar extends JToolBar {

    /**
     * Loaded once at class initialisation; every label, tooltip and dialog string below is read
     * from it by key.
     */
    private static Messages resources = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    /**
     * Shown in the status label before any count is set and again after updateCountLabels.
     */
    private static final String emptyCountText = resources.getMessage("ThumbnailToolbar.label.text.image.count.empty");
    /**
     * setImageCount appends the number directly, so count 7 displays as this text followed by 7.
     */
    private static final String countText = resources.getMessage("ThumbnailToolbar.label.text.image.count");
    private static final String imageText = resources.getMessage("ThumbnailToolbar.label.text.image");

    private static final String deleteAllTooltip = resources.getMessage("ThumbnailToolbar.tooltip.text.deleteAll");
    private static final String deleteSelectedTooltip = resources.getMessage("ThumbnailToolbar.tooltip.text.deleteSelected");

    private static final String extractSelectedTooltip = resources.getMessage("ThumbnailToolbar.tooltip.text.extractSelected");

    private static final String deleteCategoryTitle = resources.getMessage("ThumbnailToolbar.message.title.deleteCategory");
    private static final String deleteCategoryMessage = resources.getMessage("ThumbnailToolbar.message.text.deleteCategory");

    private JToggleButton blur0Button;
    private JToggleButton blur30Button;
    private JToggleButton blur60Button;
    private JToggleButton blur100Button;

    private JButton startButton;
    private JButton previousButton;
    private JButton nextButton;
    private JButton endButton;
    private JButton deleteButton;
    private JButton deleteAllButton;
    private JLabel countLabel;
    private JToggleButton sortButton;
    private JLabel imageLabel;
    private JLabel countStatusLabel;

    /**
     * Used by the sort button and updateCountLabels, and both dereference it without a null check.
     */
    private ImageListManager sorter;

    /**
     * Read only by isRestrictedCategory.
     */
    private boolean unlocked;
    /**
     * Category id from setCategory, starting at 0. It gates the first three blur buttons and both
     * delete buttons.
     */
    private int currentCategory;
    /**
     * Flag toggled by setBusy and clearBusy; the toolbar itself never reads it.
     */
    private boolean busy;

    private static final Icon blur0Icon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-0.jpg");
    private static final Icon blur30Icon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-30.jpg");
    private static final Icon blur60Icon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-60.jpg");
    private static final Icon blur100Icon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-100.jpg");
    private static final Icon xsortIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/xsort.jpg");

    private static final Icon startIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/Start.gif");
    private static final Icon endIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/End.gif");
    private static final Icon nextIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/next.gif");
    private static final Icon previousIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/previous.gif");
    private static final Icon deleteIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/delete.gif");
    private static final Icon deleteAllIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/delete-all.gif");
    private static final Icon extractIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/thumbnail/extract.gif");

    /**
     * These are indices into filters, so a non-null filters array needs at least four entries.
     */
    protected static final int BLUR_0 = 0;
    protected static final int BLUR_30 = 1;
    protected static final int BLUR_60 = 2;
    protected static final int BLUR_100 = 3;

    /**
     * The group makes the four blur buttons mutually exclusive, even though each one is created
     * selected.
     */
    protected ButtonGroup blurGroup = new ButtonGroup();
    protected ScaledFilter[] filters;
    private JButton extractButton;
    private ThumbnailActionListener deleteListener;

    /**
     * The add order is the on-screen order under the left-aligned FlowLayout. The blur buttons are
     * added only when filters is non-null.
     */
    public ThumbnailToolbar(ScaledFilter[] filters) {
        this.filters = filters;

        setLayout(new FlowLayout(FlowLayout.LEFT));

        // build ui
        add(getStartButton());
        add(getPreviousButton());
        add(getImageLabel());
        add(getCountLabel());
        add(getCountStatusLabel());
        add(getNextButton());
        add(getEndButton());

        if (filters != null) {
            add(getBlur0Button());
            add(getBlur30Button());
            add(getBlur60Button());
            add(getBlur100Button());
        }

        add(getSortButton());
        add(getDeleteButton());
        add(getDeleteAllButton());
        add(getExtractButton());

        // Keeps the toolbar fixed so it cannot be dragged out.
        setFloatable(false);
    }

    /**
     * Each call clicks the sort button, which toggles it and runs its listener against the new
     * sorter; getSortButton shows which mode results.
     */
    public void setSorter(ImageListManager sorter){
        this.sorter = sorter;
        getSortButton().doClick(); // force a reload of sort
    }

    private JButton getNextButton(){
        if (nextButton == null){
            nextButton = new JButton(nextIcon);
            nextButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // In offline mode navigation shows the evaluation message. Otherwise this
                    // button posts a navigation event with code 34, while previous uses 33, start
                    // 36 and end 35.
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailNavigationEvent(34));
                    }
                }
            });
        }
        return nextButton;
    }


    private JButton getPreviousButton() {
        if (previousButton == null) {
            previousButton = new JButton(previousIcon);
            previousButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailNavigationEvent(33));
                    }
                }
            });
        }
        return previousButton;
    }

    private JButton getStartButton() {
        if (startButton == null) {
            startButton = new JButton(startIcon);
            startButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailNavigationEvent(36));
                    }
                }
            });
        }
        return startButton;
    }

    /**
     * Every gated action routes here, and it only shows the evaluation-mode message.
     */
    protected void openDockingWindow(){
        MainFrame.showEvaluationModeMessage();
    }

    private JButton getEndButton() {
        if (endButton == null) {
            endButton = new JButton(endIcon);
            endButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailNavigationEvent(35));
                    }
                }
            });
        }
        return endButton;
    }

    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(deleteIcon);
            deleteButton.setToolTipText(deleteSelectedTooltip);
            deleteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else if (!isRestrictedCategory()) {
                        showDeleteCategoryWarning();
                    }
                    else if (deleteListener != null) {
                        deleteListener.deleteSelected();
                    }
                }
            });
        }
        return deleteButton;
    }

    private JButton getExtractButton() {
        if (extractButton == null) {
            extractButton = new JButton(extractIcon);
            extractButton.setToolTipText(extractSelectedTooltip);
            extractButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else {
                        // Extraction itself is left to whoever listens for ExtractImagesEvent.
                        EventBus.getInstance().post(new ExtractImagesEvent());
                    }
                }
            });
            // Starts disabled. setExtractEnabled turns it on, and setCategory turns it off again.
            extractButton.setEnabled(false);
        }
        return extractButton;
    }

    private JButton getDeleteAllButton() {
        if (deleteAllButton == null) {
            deleteAllButton = new JButton(deleteAllIcon);
            deleteAllButton.setToolTipText(deleteAllTooltip);
            deleteAllButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode()) {
                        openDockingWindow();
                    }
                    else if (!isRestrictedCategory()) {
                        showDeleteCategoryWarning();
                    }
                    else if (deleteListener != null) {
                        deleteListener.deleteAll();
                    }
                }
            });
        }
        return deleteAllButton;
    }

    protected void showDeleteCategoryWarning() {
        // A null parent centres the dialog on the screen rather than on this toolbar.
        JOptionPane.showMessageDialog(null, deleteCategoryMessage, deleteCategoryTitle, JOptionPane.ERROR_MESSAGE);
    }

    private ScaledFilter getFilter(int index){
        if(filters != null) {
            // The index must lie between 0 and filters.length - 1. With filters null, every blur
            // button posts a null filter.
            return filters[index];
        }
        return null;
    }

    private JToggleButton getBlur0Button() {
        if (blur0Button == null) {
            blur0Button = new JToggleButton(blur0Icon, true);
            blurGroup.add(blur0Button);
            blur0Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // In offline mode this level is blocked only for categories that
                    // Category.isRestricted reports; all other cases post filters[0]. The 30 and
                    // 60 buttons work the same way with indices 1 and 2.
                    if (Controller.isOfflineMode() && !isAllowed(currentCategory)) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_0)));
                    }
                }
            });
        }
        return blur0Button;
    }

    /**
     * A subclass may override this to change which categories pass the offline blur check.
     */
    protected boolean isAllowed(int categoryId) {
        return !Category.isRestricted(categoryId);
    }

    private JToggleButton getBlur30Button() {
        if (blur30Button == null) {
            blur30Button = new JToggleButton(blur30Icon, true);
            blurGroup.add(blur30Button);
            blur30Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode() && !isAllowed(currentCategory)) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_30)));
                    }
                }
            });
        }
        return blur30Button;
    }

    private JToggleButton getBlur60Button() {
        if (blur60Button == null) {
            blur60Button = new JToggleButton(blur60Icon, true);
            blurGroup.add(blur60Button);
            blur60Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (Controller.isOfflineMode() && !isAllowed(currentCategory)) {
                        openDockingWindow();
                    }
                    else {
                        EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_60)));
                    }
                }
            });
        }
        return blur60Button;
    }


    private JToggleButton getBlur100Button() {
        if (blur100Button == null) {
            blur100Button = new JToggleButton(blur100Icon, true);
            blurGroup.add(blur100Button);
            blur100Button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // There is no offline check, so the fully blurred level always goes through,
                    // including when setCategory clicks this button.
                    EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_100)));
                }
            });
        }
        return blur100Button;
    }


    private JLabel getImageLabel() {
        if (imageLabel == null) {
            imageLabel = new JLabel(imageText);
        }
        return imageLabel;
    }

    private JLabel getCountLabel() {
        if (countLabel == null) {
            // Starts at "0"; setCount and updateCountLabels replace it.
            countLabel = new JLabel("0");
        }
        return countLabel;
    }

    private JLabel getCountStatusLabel() {
        if (countStatusLabel == null) {
            countStatusLabel = new JLabel(emptyCountText);
        }
        return countStatusLabel;
    }

    private JToggleButton getSortButton() {
        if (sortButton == null) {
            // Created selected, then clicked before any listener is attached, so it ends up
            // unselected without touching any sort mode. The first setSorter click then selects it
            // and sets E_SKIN_TONE, and a second call switches to E_DATETIME.
            sortButton = new JToggleButton(xsortIcon, true);
            sortButton.doClick();
            sortButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Selected means skin-tone order and unselected means date-time order.
                    if (e.getSource() instanceof JToggleButton) {
                        if (((AbstractButton) e.getSource()).getModel().isSelected()) {
                            sorter.setSortMode(ImageListManager.SortMode.E_SKIN_TONE);
                        }
                        else {
                            sorter.setSortMode(ImageListManager.SortMode.E_DATETIME);
                        }
                    }

                }
            });
        }
        return sortButton;
    }

    public void setCount(int count){
        // Uses the field directly because the constructor has already created the label.
        countLabel.setText(count + "");
        repaint();
    }

    public void setImageCount(int count){
        // The label itself is the lock, shared with updateCountLabels.
        synchronized (countStatusLabel){
            countStatusLabel.setText(countText + count);
        }

        repaint();
    }

    public void updateCountLabels() {
        // Shows 1 when the sorter has any current images and 0 otherwise, then resets the status
        // text to the empty message.
        if (sorter.getCurrentImages().size() > 0) {
            countLabel.setText("1");
        }
        else {
            countLabel.setText("0");
        }

        synchronized (countStatusLabel) {
            countStatusLabel.setText(emptyCountText);
        }
        repaint();
    }

    /**
     * Disables extract on every call. In offline mode, a restricted category also forces full blur
     * by clicking the 100 button, which posts its event.
     */
    public void setCategory(final int category){
        currentCategory = category;

        // reset the state
        getExtractButton().setEnabled(false);

        // show blacked out when offline and a restricted category
        if(Controller.isOfflineMode() && Category.isRestricted(category)){
            getBlur100Button().doClick();
        }
    }

    // true when not unlocked and the current category is indecent, explicit or child
    private boolean isRestrictedCategory(){
        // Only INDECENT, EXPLICIT and CHILD count here, and the delete buttons act only when this
        // is true.
        return !unlocked &&
                (currentCategory == Category.INDECENT.getId() || currentCategory == Category.EXPLICIT.getId() || currentCategory == Category.CHILD.getId());
    }

    public void setExtractEnabled(boolean enabled){
        getExtractButton().setEnabled(enabled);
    }

    public void setBusy(){
        busy = true;
    }
    public boolean isBusy(){return busy;}
    public void clearBusy(){busy = false;}

    /**
     * Also selects the 30 button, so the group's selection matches the returned filters[1]. With
     * filters null, nothing is selected and null is returned.
     */
    public ScaledFilter getDefaultFilter(){
        if(filters != null) {
            getBlur30Button().setSelected(true);
            return getFilter(BLUR_30);
        }
        return null;

    }

    /**
     * Only hides. Passing false leaves the button as it was, so this method never shows it again.
     */
    public void setExtractHidden(boolean flag) {
        if(flag){
            getExtractButton().setVisible(false);
        }
    }

    /**
     * May be null, in which case both delete buttons fall through without acting.
     */
    public void setDeleteListener(final ThumbnailActionListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
