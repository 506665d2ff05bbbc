/*
 * Builds the fixed (non-floating) toolbar for the thumbnail view: navigation buttons, a 1-based
 * index field with a count label, four mutually exclusive blur toggles, extended-info and extract
 * buttons, and delete and delete-all buttons. The toolbar does not act on images itself. Each
 * control posts an event to the shared EventBus, and other code feeds state back through
 * setResults, setIndex, setImageCount, reset, setCategory, setActionsEnabled and the scan-running
 * flag. The blur toggles pick entries from the constructor's filters array by index, and the
 * delete buttons pass two guard checks before any event is sent.
 */
package com.tortelix.viewer.thumbnails;

import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.events.ExtractImagesEvent;
import com.tortelix.viewer.events.GetExtendedImageInfoEvent;
import com.tortelix.viewer.events.ImageSelectedEvent;
import com.tortelix.viewer.events.ThumbnailBlurChangedEvent;
import com.tortelix.viewer.events.ThumbnailDeleteAllEvent;
import com.tortelix.viewer.events.ThumbnailDeleteEvent;
import com.tortelix.viewer.events.ThumbnailNavigationEvent;
import com.tortelix.viewer.CategorizedImageCache;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.permissions.AccessRights;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.model.ImageSubmission;
import com.tortelix.eventbus.EventBus;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.apache.commons.resources.Messages;

public class ThumbnailToolbar extends JToolBar  {

    /**
     * Loaded once at class initialization, and all label, tooltip and dialog strings below are
     * resolved from it at the same time.
     */
    static private Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);
    static private final String emptyCountText = messages.getMessage("ThumbnailToolbar.label.text.image.count.empty");
    static private final String imageCountText = messages.getMessage("ThumbnailToolbar.label.text.image.count");
    static private final String imageText = messages.getMessage("ThumbnailToolbar.label.text.image");
    static private final String deleteAllTooltip = messages.getMessage("ThumbnailToolbar.tooltip.text.deleteAll");
    static private final String deleteSelectedTooltip = messages.getMessage("ThumbnailToolbar.tooltip.text.deleteSelected");
    static private final String extractSelectedTooltip = messages.getMessage("ThumbnailToolbar.tooltip.text.extractSelected");
    static private final String extendedInfoTooltip = messages.getMessage("ThumbnailToolbar.tooltip.text.extendedInfo");
    static private final String scanRunningTitle = messages.getMessage("ThumbnailToolbar.message.title.scanRunning");
    static private final String scanRunningText = messages.getMessage("ThumbnailToolbar.message.text.scanRunning");
    static private final String deleteCategoryTitle = messages.getMessage("ThumbnailToolbar.message.title.deleteCategory");
    static private final String deleteCategoryText = messages.getMessage("ThumbnailToolbar.message.text.deleteCategory");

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
    private JTextField indexField;
    private JLabel imageLabel;
    private JLabel countLabel;

    /**
     * The current image list used by the index field and reset; it stays null until setResults is
     * called.
     */
    private CategorizedImageCache results;
    private boolean readOnly;
    /**
     * A numeric category id that isDeletable compares against the ids of Category.EXPLICIT and
     * Category.CHILD.
     */
    private int category;
    private boolean scanRunning;

    private static final Icon blur0Icon = IconUtils.loadIcon("images/toolbar/blur/blur-0.jpg");
    private static final Icon blur30Icon = IconUtils.loadIcon("images/toolbar/blur/blur-30.jpg");
    private static final Icon blur60Icon = IconUtils.loadIcon("images/toolbar/blur/blur-60.jpg");
    private static final Icon blur100Icon = IconUtils.loadIcon("images/toolbar/blur/blur-100.jpg");
    private static final Icon startIcon = IconUtils.loadIcon("images/toolbar/thumbnail/Start.gif");
    private static final Icon endIcon = IconUtils.loadIcon("images/toolbar/thumbnail/End.gif");
    private static final Icon nextIcon = IconUtils.loadIcon("images/toolbar/thumbnail/next.gif");
    private static final Icon previousIcon = IconUtils.loadIcon("images/toolbar/thumbnail/previous.gif");
    private static final Icon deleteIcon = IconUtils.loadIcon("images/toolbar/thumbnail/delete.gif");
    private static final Icon deleteAllIcon = IconUtils.loadIcon("images/toolbar/thumbnail/delete-all.gif");
    private static final Icon extractIcon = IconUtils.loadIcon("images/toolbar/thumbnail/extract.gif");
    private static final Icon extendedInfoIcon = IconUtils.loadIcon("images/toolbar/thumbnail/extendedInfo.gif");

    protected static final int BLUR_LEVEL_0 = 0;
    protected static final int BLUR_LEVEL_1 = 1;
    protected static final int BLUR_LEVEL_2 = 2;
    protected static final int BLUR_LEVEL_3 = 3;
    /**
     * Holds the four blur toggles so only one is selected. Each toggle is built with
     * selected=true, but ButtonGroup.add deselects a selected button when the group already has a
     * selection, so after construction only blur0 is selected.
     */
    protected ButtonGroup blurGroup = new ButtonGroup();

    /**
     * Indexed by the BLUR_LEVEL constants, so it needs at least four entries. A shorter array
     * throws ArrayIndexOutOfBoundsException when the matching toggle is clicked or
     * selectDefaultFilter runs.
     */
    protected ScaledFilter[] filters;
    private JButton extractButton;
    private JButton extendedInfoButton;

    public ThumbnailToolbar(ScaledFilter[] filters) {
        super();
        this.filters = filters;
        // Components are added in display order. Each getter creates its component on first call,
        // so this constructor is what builds them, and setIndex, setImageCount and reset depend on
        // that because they use the fields directly.
        setLayout(new FlowLayout(FlowLayout.LEFT));

        //Add the buttons.
        add(getStartButton());
        add(getPreviousButton());
        add(getImageLabel());
        add(getIndexField());
        add(getCountLabel());
        add(getNextButton());
        add(getEndButton());
        add(new JSeparator(JSeparator.VERTICAL));
        add(getBlur0Button());
        add(getBlur30Button());
        add(getBlur60Button());
        add(getBlur100Button());
        add(new JSeparator(JSeparator.VERTICAL));
        add(getExtendedInfoButton());
        add(getExtractButton());
        add(new JSeparator(JSeparator.VERTICAL));
        add(getDeleteButton());
        add(getDeleteAllButton());
        setFloatable(false);
    }

    public void setResults(CategorizedImageCache results) {
        this.results = results;
    }

    private JButton getNextButton() {
        if (nextButton == null) {
            nextButton = new JButton(nextIcon);
            // Posts a ThumbnailNavigationEvent with code 34; the previous, start and end buttons
            // post 33, 36 and 35.
            nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailNavigationEvent(34));
                }
            });
        }
        return nextButton;
    }

    private JButton getPreviousButton() {
        if (previousButton == null) {
            previousButton = new JButton(previousIcon);
            previousButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailNavigationEvent(33));
                }
            });
        }
        return previousButton;
    }

    private JButton getStartButton() {
        if (startButton == null) {
            startButton = new JButton(startIcon);
            startButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailNavigationEvent(36));
                }
            });
        }
        return startButton;
    }

    private JButton getEndButton() {
        if (endButton == null) {
            endButton = new JButton(endIcon);
            endButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailNavigationEvent(35));
                }
            });
        }
        return endButton;
    }

    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(deleteIcon);
            deleteButton.setToolTipText(deleteSelectedTooltip);
            // The guard runs in order: the scan-running check, then isDeletable, and
            // ThumbnailDeleteEvent goes out only when neither dialog is shown. The event carries
            // no payload, so this button passes no image to the receiver.
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!isScanRunning())
                        showScanRunningWarning();
                    else if (!isDeletable())
                        showDeleteCategoryWarning();
                    else
                        EventBus.getInstance().post(new ThumbnailDeleteEvent());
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
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ExtractImagesEvent());
                }
            });
            // Starts disabled; setActionsEnabled turns it on and setCategory turns it off again.
            extractButton.setEnabled(false);
        }
        return extractButton;
    }

    private JButton getExtendedInfoButton() {
        if (extendedInfoButton == null) {
            extendedInfoButton = new JButton(extendedInfoIcon);
            extendedInfoButton.setToolTipText(extendedInfoTooltip);
            extendedInfoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new GetExtendedImageInfoEvent());
                }
            });
            // Starts disabled, and only setActionsEnabled for a privileged user status can enable
            // it.
            extendedInfoButton.setEnabled(false);
        }
        return extendedInfoButton;
    }

    private JButton getDeleteAllButton() {
        if (deleteAllButton == null) {
            deleteAllButton = new JButton(deleteAllIcon);
            deleteAllButton.setToolTipText(deleteAllTooltip);
            deleteAllButton.addActionListener(new ActionListener() {
                // Same guard as the delete button, but posts ThumbnailDeleteAllEvent instead.
                public void actionPerformed(ActionEvent e) {
                    if (!isScanRunning())
                        showScanRunningWarning();
                    else if (!isDeletable())
                        showDeleteCategoryWarning();
                    else
                        EventBus.getInstance().post(new ThumbnailDeleteAllEvent());
                }
            });
        }
        return deleteAllButton;
    }

    /**
     * Both warning dialogs are modal and use a null parent component.
     */
    protected void showDeleteCategoryWarning() {
        JOptionPane.showMessageDialog(null, deleteCategoryText, deleteCategoryTitle, JOptionPane.ERROR_MESSAGE);
    }

    protected void showScanRunningWarning() {
        JOptionPane.showMessageDialog(null, scanRunningText, scanRunningTitle, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Maps BLUR_LEVEL_0..3 to filters[0..3]; level 1 belongs to the 30 toggle and is the default.
     */
    private ScaledFilter getFilter(int level) {
        return filters[level];
    }

    private JToggleButton getBlur0Button() {
        if (blur0Button == null) {
            blur0Button = new JToggleButton(blur0Icon, true);
            blurGroup.add(blur0Button);
            // Clicking posts a ThumbnailBlurChangedEvent with the matching filter; the other three
            // toggles do the same for levels 1 to 3.
            blur0Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_LEVEL_0)));
                }
            });
        }
        return blur0Button;
    }

    private JToggleButton getBlur30Button() {
        if (blur30Button == null) {
            blur30Button = new JToggleButton(blur30Icon, true);
            blurGroup.add(blur30Button);
            blur30Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_LEVEL_1)));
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
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_LEVEL_2)));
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
                public void actionPerformed(ActionEvent e) {
                    EventBus.getInstance().post(new ThumbnailBlurChangedEvent(getFilter(BLUR_LEVEL_3)));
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

    private JTextField getIndexField() {
        if (indexField == null) {
            indexField = new JTextField("0", 6);
            // Parses the typed 1-based number and, if results is set and the position is in range,
            // posts ImageSelectedEvent for that image. With five images, typing 3 selects
            // getAt(2), while typing 0 or 6 gives -1 or 5 and the field shows "?", as does
            // non-numeric text. When results is null, nothing happens.
            indexField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // User enters 1-based index, but internal storage is 0-based
                        int i = Integer.parseInt(indexField.getText()) - 1;
                        if (results != null) {
                            if (i >= 0 && i < results.getCurrentList().size()) {
                                ImageSubmission cis = results.getAt(i);
                                EventBus.getInstance().post(new ImageSelectedEvent(cis));
                            } else
                                // Invalid index -- save some confusion
                                indexField.setText("?");
                        }
                    } catch (NumberFormatException nfe) {
                        indexField.setText("?");
                    }
                }
            });
        }
        return indexField;
    }

    private JLabel getCountLabel() {
        if (countLabel == null) {
            countLabel = new JLabel(emptyCountText);
        }
        return countLabel;
    }

    /**
     * Writes the number as given, without the minus-one that is applied when the user types a
     * value.
     */
    public void setIndex(int index) {
        indexField.setText("" + index);
        repaint();
    }

    /**
     * The label reads imageCountText followed directly by the number; a count of 12 appends "12".
     * setImageCount and reset lock the same label object when they change its text.
     */
    public void setImageCount(int cnt) {
        synchronized(countLabel) {
            countLabel.setText(imageCountText + cnt);
        }
        repaint();
    }

    /**
     * Requires setResults first, because results is read without a null check. A non-empty list
     * shows 1 in the index field and an empty one shows 0. The count label always returns to the
     * empty-count text, so setImageCount must follow to show a number.
     */
    public void reset() {
        if (results.getCurrentList().size() > 0)
            indexField.setText("1");
        else
            indexField.setText("0");
        synchronized(countLabel) {
            countLabel.setText(emptyCountText);
        }
        repaint();
    }

    /**
     * Changing category also disables extract and extended info, so setActionsEnabled(true) is
     * needed to turn them back on.
     */
    public void setCategory(int category) {
        this.category = category;
        getExtractButton().setEnabled(false);
        getExtendedInfoButton().setEnabled(false);
    }

    /**
     * True only when not read-only and the category id equals the EXPLICIT or CHILD id; any other
     * category brings up the delete-category dialog.
     */
    private boolean isDeletable() {
        return !readOnly && (category == Category.EXPLICIT.getId() || category == Category.CHILD.getId());
    }

    /**
     * Extract follows the flag for every user. Extended info is changed only when
     * Controller.getUserStatus() is privileged, so for other users it stays disabled, as
     * construction or setCategory left it.
     */
    public void setActionsEnabled(boolean enabled) {
        getExtractButton().setEnabled(enabled);
        if (AccessRights.isPrivileged(Controller.getUserStatus()))
            getExtendedInfoButton().setEnabled(enabled);
    }

    /**
     * The scan flag is read only by the guards on the two delete buttons.
     */
    public void setScanRunning() {
        scanRunning = true;
    }

    public void clearScanRunning() {
        scanRunning = false;
    }

    public boolean isScanRunning() {
        return scanRunning;
    }

    /**
     * Selects the 30 toggle from code. setSelected fires no action event, so no
     * ThumbnailBlurChangedEvent is posted and the caller must apply the returned level-1 filter
     * itself.
     */
    public ScaledFilter selectDefaultFilter() {
        getBlur30Button().setSelected(true);
        return getFilter(BLUR_LEVEL_1);
    }
}
