/*
 * Shows details of the selected scan result in a scrolling grid of label and value rows: name and
 * source, submission records, image data, browser cache data, file dates and hashes. There is no
 * constructor, so the grid exists only after onToggle runs buildLayout; main shows this order.
 * onResultSelected stores the result and has updateFields write into value labels that are created
 * lazily and kept as fields. Because those same label objects are reused whenever buildLayout
 * rebuilds the grid, text written before a rebuild is still shown afterwards. compactMode, set by
 * onToggle, both drops the cache and file date rows from the layout and stops updateFields from
 * writing them.
 */
package com.tortelix.viewer.panels;

import browser.cache.records.CacheRecord;
import browser.cache.records.CacheRecordFormatter;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.status.ToggleListener;
import com.tortelix.viewer.submitters.SubmitterDisplay;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.resources.Messages;

/**
 * The panel which holds general information about the selected image.
 */
public class ImageInfoPanel extends JPanel implements SeedListener, ToggleListener
{
  /**
   * Medium date with short time, used for cache dates, file dates and submission dates.
   */
  private static final DateFormat dateTimeFormat = //
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
  /**
   * Percent formatting multiplies by 100, so a region percent of 0.25 shows as 25% (the exact form
   * depends on locale).
   */
  private static final NumberFormat percentFormat = //
    NumberFormat.getPercentInstance();

  /**
   * Number of submission record slots, both in the layout and in the label array; records beyond
   * this count are not shown.
   */
  private static final int MAX_SUBMISSION_RECORDS = 5;
  private static final String EMPTY_STRING = "";

  /**
   * Every caption below is resolved from this bundle once, when the class loads.
   */
  private static Messages messages =
      ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

  private static final String hashDataSeparator =
      messages.getMessage("ImageInfoPanel.text.separator.hashData");
  private static final String fileDataSeparator =
      messages.getMessage("ImageInfoPanel.text.separator.fileData");
  private static final String browserDataSeparator =
      messages.getMessage("ImageInfoPanel.text.separator.browserData");
  private static final String skinToneSeparator =
      messages.getMessage("ImageInfoPanel.text.separator.skinTone");
  private static final String imageDataSeparator =
      messages.getMessage("ImageInfoPanel.text.separator.imageData");

  private static final String sha1Label = messages.getMessage("ImageInfoPanel.text.label.sha1");
  private static final String md5Label = messages.getMessage("ImageInfoPanel.text.label.md5");
  private static final String createDateLabel =
      messages.getMessage("ImageInfoPanel.text.label.createDate");
  private static final String usernameLabel =
      messages.getMessage("ImageInfoPanel.text.label.username");
  private static final String contentLengthLabel =
          messages.getMessage("ImageInfoPanel.text.label.contentLength");
  private static final String lastModifiedLabel =
      messages.getMessage("ImageInfoPanel.label.text.lastModifiedDate");
  private static final String lastAccessedLabel =
      messages.getMessage("ImageInfoPanel.label.text.lastAccessedDate");
  private static final String cacheLocationLabel =
          messages.getMessage("ImageInfoPanel.label.text.cacheLocation");

  private static final String browserTypeLabel =
          messages.getMessage("ImageInfoPanel.label.text.browserType");
  private static final String notBrowserLabel =
          messages.getMessage("ImageInfoPanel.label.text.notBrowser");
  private static final String imageTypeLabel =
          messages.getMessage("ImageInfoPanel.label.text.imageType");
  private static final String dimensionsLabel =
          messages.getMessage("ImageInfoPanel.label.text.dimensions");
  private static final String fileSizeLabel =
          messages.getMessage("ImageInfoPanel.label.text.fileSize");
  private static final String colorDepthLabel =
          messages.getMessage("ImageInfoPanel.label.text.colorDepth");
  private static final String filterAppliedLabel =
          messages.getMessage("ImageInfoPanel.label.text.filterApplied");
  private static final String submissionRecordsLabel =
          messages.getMessage("ImageInfoPanel.label.text.submissionRecords");
  private static final String downloadedFromLabel =
          messages.getMessage("ImageInfoPanel.label.text.downloadedFrom");
  private static final String localImageSourceLabel =
          messages.getMessage("ImageInfoPanel.label.text.localImageSource");
  private static final String nameLabel =
          messages.getMessage("ImageInfoPanel.label.text.name");

  /**
   * Controls whether the submission records, filter, skin tone and colour depth rows are laid out;
   * nothing in this class sets it to false.
   */
  private boolean showExtended = true;
  /**
   * When true, the cache rows and file date rows are left out of the layout and updateFields
   * leaves those labels alone.
   */
  private boolean compactMode = false;

  /**
   * The currently selected image's information.
   */
  private ScanResult imageDetails;

  private InfoLabel sha1Value;
  private InfoLabel md5Value;
  private InfoLabel lastModifiedValue;
  private InfoLabel lastAccessedValue;
  private InfoLabel usernameValue;
  private InfoLabel cacheLastModifiedValue;
  private InfoLabel contentLengthValue;
  private InfoLabel cacheCreateDateValue;
  private InfoLabel cacheLocationValue;

  private InfoLabel browserTypeValue;
  private InfoLabel mimeTypeValue;
  private InfoLabel dimensionsValue;
  private InfoLabel fileSizeValue;
  private InfoLabel colorDepthValue;
  private InfoLabel skinTonePercentValue;
  private InfoLabel filterAppliedValue;
  private InfoLabel[] submissionRecordValues;
  private InfoLabel localSourceValue;
  private InfoLabel nameValue;
  private InfoLabel downloadedFromValue;

  /**
   * Rebuilds the whole grid with MigLayout. The value column is the third column: captions either
   * span two cells or skip the first cell, which is left as an indent. Each value comes from a
   * lazy getter, so a rebuild reattaches the existing labels instead of new ones. The old content
   * is removed and revalidate is called so the new scroll pane replaces it in place.
   */
  private void buildLayout()
  {
    JPanel overviewPanel = new JPanel();

    overviewPanel.setLayout(new MigLayout());
    // The caption spans two cells, so the value lands in the third column; "wrap unrelated" ends
    // the row with a larger gap.
    overviewPanel.add(new InfoLabel(nameLabel, Font.BOLD, 2), "span 2");
    overviewPanel.add(getNameValue(), "wrap unrelated");
    overviewPanel.add(getDownloadedFromValue(), "span 2");

    overviewPanel.add(getLocalSourceValue(), "wrap unrelated");
    overviewPanel.add(new InfoLabel(submissionRecordsLabel, Font.BOLD, 2), "span 2");
    // The first record sits on the caption's row right after the two spanned cells, so a plain
    // wrap is enough. Later records begin new rows and must skip two cells to line up under it.
    String getSkinToneConstraint = "wrap";

    if (showExtended)
    {
      for (int i = 0; i < MAX_SUBMISSION_RECORDS; i++)
      {
        overviewPanel.add(getSubmissionRecordValue(i), getSkinToneConstraint);

        if (i == 0)
        {
          getSkinToneConstraint = "skip 2, wrap";
        }
      }

      overviewPanel.add(new InfoLabel(filterAppliedLabel, Font.BOLD, 2), "span 2");
      overviewPanel.add(getFilterAppliedValue(), "wrap unrelated");
    }

    addSection(overviewPanel, imageDataSeparator);
    // Takes the first cell of the row after the separator, so the next caption starts in the
    // second column.
    overviewPanel.add(new JLabel(), "width 12px"); // blank label to force indent

    // Without the extended rows, the file size caption must move to a fresh row and skip the
    // indent cell. This leaves the blank label alone on its row.
    String fileSizeConstraint = "newline, skip 1";

    if (showExtended)
    {
      overviewPanel.add(new InfoLabel(skinToneSeparator, Font.BOLD), "".intern());
      overviewPanel.add(getSkinTonePercentValue(), "wrap");
      overviewPanel.add(new InfoLabel(colorDepthLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getColorDepthValue(), "wrap unrelated");

      // With the extended rows, the previous row has already wrapped, so only the indent cell
      // needs skipping.
      fileSizeConstraint = "skip 1";
    }

    overviewPanel.add(new InfoLabel(fileSizeLabel, Font.BOLD), fileSizeConstraint);
    overviewPanel.add(getFileSizeValue(), "wrap");

    overviewPanel.add(new InfoLabel(dimensionsLabel, Font.BOLD), "skip 1");
    overviewPanel.add(getDimensionsValue(), "wrap");

    overviewPanel.add(new InfoLabel(imageTypeLabel, Font.BOLD), "skip 1");
    overviewPanel.add(getMimeTypeValue(), "wrap unrelated");

    addSection(overviewPanel, browserDataSeparator);

    overviewPanel.add(new InfoLabel(browserTypeLabel, Font.BOLD), "skip 1");
    overviewPanel.add(getBrowserTypeValue(), "wrap");

   // Compact mode omits every cache row and file date row. Their labels still exist but are not
   // added to the grid.
   if (!compactMode) {
      overviewPanel.add(new InfoLabel(cacheLocationLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getCacheLocationValue(), "wrap");

      overviewPanel.add(new InfoLabel(createDateLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getCacheCreateDateValue(), "wrap");

      overviewPanel.add(new InfoLabel(lastModifiedLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getCacheLastModifiedValue(), "wrap unrelated");

      overviewPanel.add(new InfoLabel(contentLengthLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getContentLengthValue(), "wrap");

      overviewPanel.add(new InfoLabel(usernameLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getUsernameValue(), "wrap unrelated");

      addSection(overviewPanel, fileDataSeparator);
      // The value for this file creation row is an anonymous empty label, so updateFields never
      // fills it.
      overviewPanel.add(new InfoLabel(createDateLabel, Font.BOLD), "skip 1");
      overviewPanel.add(new InfoLabel("".intern()), "wrap");

      overviewPanel.add(new InfoLabel(lastAccessedLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getLastAccessedValue(), "wrap");

      overviewPanel.add(new InfoLabel(lastModifiedLabel, Font.BOLD), "skip 1");
      overviewPanel.add(getLastModifiedValue(), "wrap unrelated");
    }

    addSection(overviewPanel, hashDataSeparator);

    overviewPanel.add(new InfoLabel(md5Label, Font.BOLD), "skip 1");
    overviewPanel.add(getMd5Value(), "wrap");

    overviewPanel.add(new InfoLabel(sha1Label, Font.BOLD), "skip 1");
    overviewPanel.add(getSha1Value(), "wrap");

    // The grid scrolls inside this panel, so a long list of rows does not force the panel itself
    // to grow.
    JScrollPane scrollPane = new JScrollPane(overviewPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Clears any grid from an earlier toggle before the new one is added. Without this, each
    // rebuild would stack another scroll pane.
    removeAll();
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    revalidate();

  }

  private InfoLabel getDownloadedFromValue()
  {
    if (downloadedFromValue == null) {
      downloadedFromValue = new InfoLabel(downloadedFromLabel, Font.BOLD, 2);
    }
    return downloadedFromValue;
  }

  /**
   * "split, span" puts the caption and the separator line in one cell that spans the row. growx
   * stretches the line to the row's width, and wrap starts the next row.
   */
  private void addSection(JPanel overviewPanel, String separator)
  {
    overviewPanel.add(new InfoLabel(separator, Font.BOLD, 2), "split, span");
    overviewPanel.add(new JSeparator(), "growx, wrap");
  }

  private InfoLabel getSha1Value()
  {
    if (sha1Value == null)
    {
      sha1Value = new InfoLabel();
    }
    return sha1Value;
  }

  private InfoLabel getMd5Value()
  {
    if (md5Value == null)
    {
      md5Value = new InfoLabel();
    }
    return md5Value;
  }

  private InfoLabel getLastModifiedValue()
  {
    if (lastModifiedValue == null)
    {
      lastModifiedValue = new InfoLabel();
    }
    return lastModifiedValue;
  }

  private InfoLabel getLastAccessedValue()
  {
    if (lastAccessedValue == null)
    {
      lastAccessedValue = new InfoLabel();
    }
    return lastAccessedValue;
  }

  private InfoLabel getUsernameValue()
  {
    if (usernameValue == null)
    {
      usernameValue = new InfoLabel();
    }
    return usernameValue;
  }

  private InfoLabel getContentLengthValue()
  {
      if (contentLengthValue == null) {
        contentLengthValue = new InfoLabel();
      }
      return contentLengthValue;
  }

  private InfoLabel getCacheLastModifiedValue()
  {
    if (cacheLastModifiedValue == null)
    {
      cacheLastModifiedValue = new InfoLabel();
    }
    return cacheLastModifiedValue;
  }

  private InfoLabel getCacheCreateDateValue()
  {
    if (cacheCreateDateValue == null)
    {
      cacheCreateDateValue = new InfoLabel();
    }
    return cacheCreateDateValue;
  }

  private InfoLabel getCacheLocationValue()
  {
      if (cacheLocationValue == null) {
        cacheLocationValue = new InfoLabel();
      }
      return cacheLocationValue;
  }

  private InfoLabel getBrowserTypeValue()
  {
    if (browserTypeValue == null)
    {
      browserTypeValue = new InfoLabel();
    }
    return browserTypeValue;
  }

  private InfoLabel getMimeTypeValue()
  {
    if (mimeTypeValue == null)
    {
      mimeTypeValue = new InfoLabel();
    }
    return mimeTypeValue;
  }

  private InfoLabel getDimensionsValue()
  {
    if (dimensionsValue == null)
    {
      dimensionsValue = new InfoLabel();
    }
    return dimensionsValue;
  }

  private InfoLabel getFileSizeValue()
  {
    if (fileSizeValue == null)
    {
      fileSizeValue = new InfoLabel();
    }
    return fileSizeValue;
  }

  private InfoLabel getColorDepthValue()
  {
    if (colorDepthValue == null)
    {
      colorDepthValue = new InfoLabel();
    }
    return colorDepthValue;
  }

  /**
   * Returns the field that displays the skin color percentage.
   */
  private InfoLabel getSkinTonePercentValue()
  {
    if (skinTonePercentValue == null)
    {
      skinTonePercentValue = new InfoLabel();
    }
    return skinTonePercentValue;
  }


  /**
   * Returns the field that displays the filter that has been applied to this image.
   */
  private InfoLabel getFilterAppliedValue()
  {
    if (filterAppliedValue == null)
    {
      filterAppliedValue = new InfoLabel();
    }
    return filterAppliedValue;
  }


  /**
   * Allocates all five slot labels together on the first call, so every slot exists before
   * buildLayout or updateFields touches any one of them.
   */
  private InfoLabel getSubmissionRecordValue(int index)
  {
    InfoLabel result = null;

    if (submissionRecordValues == null)
    {
      submissionRecordValues = new InfoLabel[MAX_SUBMISSION_RECORDS];
      for (int i = 0; i < MAX_SUBMISSION_RECORDS; i++)
      {
        submissionRecordValues[i] = new InfoLabel();
      }
    }
    if (index <= MAX_SUBMISSION_RECORDS)
    {
      result = submissionRecordValues[index];
    }
    return result;
  }

  private InfoLabel getLocalSourceValue()
  {
    if (localSourceValue == null) {
      localSourceValue = new InfoLabel();
    }
    return localSourceValue;
  }

  private InfoLabel getNameValue()
  {
    if (nameValue == null) {
      nameValue = new InfoLabel();
    }
    return nameValue;
  }

  /*  **********************************************************
   * Public Methods
   *
   * **********************************************************/

  /**
   * Sets the current image details. The UI fields will be populated using detail. Null details will clear
   * the current UI fields.
   */
  @Override
  public void onResultSelected(ScanResult detail)
  {
    this.imageDetails = detail;

    updateFields(detail);
  }

  /*  **********************************************************
   * Private Methods
   *
   * **********************************************************/

  private void updateFields(ScanResult scanResult)
  {
    if (scanResult == null)
    {
      getNameValue().setText(EMPTY_STRING);
      getLocalSourceValue().setText(EMPTY_STRING);
      getFileSizeValue().setText(EMPTY_STRING);
      getDimensionsValue().setText(EMPTY_STRING);
      getMimeTypeValue().setText(EMPTY_STRING);
      getBrowserTypeValue().setText(EMPTY_STRING);
      getMd5Value().setText(EMPTY_STRING);
      getSha1Value().setText(EMPTY_STRING);
      // User status is null-checked here. With no status, the submission, filter, skin tone and
      // colour depth labels keep their previous text.
      if ((Controller.getUserStatus() != null)
          && Controller.getUserStatus().isAdmin())
      {
        for (int i = 0; i < MAX_SUBMISSION_RECORDS; i++)
        {
          getSubmissionRecordValue(i).setText(EMPTY_STRING);
          getSubmissionRecordValue(i).setVisible(false);
        }
        getFilterAppliedValue().setText(EMPTY_STRING);
        getSkinTonePercentValue().setText(EMPTY_STRING);
        getColorDepthValue().setText(EMPTY_STRING);
      }

      if (!compactMode) {

        getCacheLocationValue().setText(EMPTY_STRING);
        getCacheCreateDateValue().setText(EMPTY_STRING);
        getCacheLastModifiedValue().setText(EMPTY_STRING);
        getContentLengthValue().setText(EMPTY_STRING);
        getUsernameValue().setText(EMPTY_STRING);
        getLastAccessedValue().setText(EMPTY_STRING);
        getLastModifiedValue().setText(EMPTY_STRING);
      }
    }
    else
    {
      getNameValue().setText(scanResult.getDefaultFilename());

      // Only admins get submission records, filter, skin tone and colour depth updated. For other
      // users those labels keep their current text.
      if (Controller.getUserStatus().isAdmin())
      {
        int i = 0;

        // Fills slots in order. With two records, slots 0 and 1 are shown and slots 2 to 4 are
        // cleared and hidden by the loop below. With seven records, the loop stops after slot 4. A
        // null record still uses up a slot, and that label keeps its previous text and visibility.
        for (SubmissionRecord record : scanResult.getSubmissionRecords())
        {
          JLabel submissionRecordValue = getSubmissionRecordValue(i);
          if (record != null)
          {
            submissionRecordValue.setText(formatSubmissionRecord(record));
            submissionRecordValue.setVisible(true);
          }
          i++;
          if (i >= MAX_SUBMISSION_RECORDS)
          {
            break;
          }
        }

        for (; i < MAX_SUBMISSION_RECORDS; i++)
        {
          getSubmissionRecordValue(i).setText(EMPTY_STRING);
          getSubmissionRecordValue(i).setVisible(false);

        }

        // This literal is shown when the result has no filtered message. It is not taken from the
        // message bundle.
        String filterApplied = "No filter applied.";
        if (imageDetails.getFilteredMessage() != null)
        {
          filterApplied = imageDetails.getFilteredMessage();
        }
        getFilterAppliedValue().setText(filterApplied);

        // A missing region and a non-positive percent both display as 0%.
        if (imageDetails.getDefaultRegion() != null
            && imageDetails.getDefaultRegion().getPercent() > 0d)
        {
          getSkinTonePercentValue().setText(
              percentFormat.format(imageDetails.getDefaultRegion().getPercent()));
        }
        else
        {
          getSkinTonePercentValue().setText("0%");
        }
        getColorDepthValue().setText("" + imageDetails.getNumberOfColors());
      }

      // A size of zero or less sets null text, which leaves the label blank.
      getFileSizeValue().setText(scanResult.getFilesize() > 0 ? Long.toString(scanResult.getFilesize()) : null);
      setDimensions(scanResult.getWidth(), scanResult.getHeight());
      getMimeTypeValue().setText(scanResult.getMimeType());

      CacheRecord cacheRecord = null;

      // Only cached browser entries have a cache record. Any other result is treated as a local
      // file, and its cache labels are hidden even in compact mode.
      if (imageDetails instanceof CachedFileEntry) {
        cacheRecord = ((CachedFileEntry) imageDetails).getCacheRecord();
        getBrowserTypeValue().setText(CacheRecordFormatter.format(cacheRecord));
        getDownloadedFromValue().setText(downloadedFromLabel);

        if (!compactMode) {
          getCacheLocationValue().setVisible(true);
          getCacheCreateDateValue().setVisible(true);
          getCacheLastModifiedValue().setVisible(true);
          getContentLengthValue().setVisible(true);
          getUsernameValue().setVisible(true);

          // A cached entry with no cache record shows the fixed text Crawler Cache as its
          // location, and its date, length and user labels are blanked with null.
          getCacheLocationValue().setText(((cacheRecord == null) ? "Crawler Cache" : cacheRecord.getCrawlerName()));
          getCacheCreateDateValue().setText(
              (cacheRecord != null && cacheRecord.getCreatedDate() != null ? dateTimeFormat.format(cacheRecord.getCreatedDate()) : null));
          getCacheLastModifiedValue().setText((cacheRecord != null && cacheRecord.getModifiedDate() != null ?
              dateTimeFormat.format(cacheRecord.getModifiedDate()) : null));
          getContentLengthValue().setText(cacheRecord != null ? Long.toString(cacheRecord.getContentLength()) : null);
          getUsernameValue().setText(cacheRecord != null ? cacheRecord.getUsername() : null);
        }
      }
      else {
        getBrowserTypeValue().setText(notBrowserLabel);
        getDownloadedFromValue().setText(localImageSourceLabel);
        getCacheLocationValue().setVisible(false);
        getCacheCreateDateValue().setVisible(false);
        getCacheLastModifiedValue().setVisible(false);
        getContentLengthValue().setVisible(false);
        getUsernameValue().setVisible(false);
      }
      // The directory comes from the cache record when there is one, otherwise from the scan
      // result.
      getLocalSourceValue().setText((cacheRecord == null) ? scanResult.getDirectory() : cacheRecord.getDirectory());

      if (!compactMode) {
        showLastModified(scanResult.getModifiedDate());
        showLastAccessed(scanResult.getLastAccessDate());
      }

      // Both hashes are shown in upper case.
      getMd5Value().setText(scanResult.getSignatureMatch().getSignature().getMd5String().toUpperCase());
      getSha1Value().setText(scanResult.getSignatureMatch().getSignature().getSha1String().toUpperCase());
    }
  }

  /**
   * A time of 0 means no date and leaves the label empty. Any other value is read as milliseconds
   * since the epoch and formatted with dateTimeFormat.
   */
  private void showLastModified(long lastModifiedTime)
  {
    String lastModifiedText = EMPTY_STRING;

    if (lastModifiedTime != 0l)
    {
      Date lastModifiedDate = new Date(lastModifiedTime);
      lastModifiedText = dateTimeFormat.format(lastModifiedDate);
    }

    getLastModifiedValue().setText(lastModifiedText);
  }

  /**
   * Same rule as showLastModified: 0 gives an empty label, otherwise the millisecond time is
   * formatted.
   */
  private void showLastAccessed(long lastAccessedTime)
  {
    String lastAccessText = EMPTY_STRING;

    if (lastAccessedTime != 0l)
    {
      Date lastAccessDate = new Date(lastAccessedTime);
      lastAccessText = dateTimeFormat.format(lastAccessDate);
    }

    getLastAccessedValue().setText(lastAccessText);
  }

  /**
   * Updates the image dimension display, set to nothing if width or height is not positive.
   */

  public void setDimensions(int width, int height) {

    // For example, 640 and 480 show as 640x480. A zero or negative side, such as 640 and 0, blanks
    // the label.
    if ((width > 0) && (height > 0)) {
      getDimensionsValue().setText(width + "x" + height);
    }
    else {
      getDimensionsValue().setText(null);
    }
  }

  /**
   * Builds the display name, then the date, then the top-level domain, each joined with ", ". A
   * missing date or domain is skipped with its comma, giving for example "name, domain" when only
   * the date is absent. The display name comes from SubmitterDisplay, using the current user
   * status.
   */
  private String formatSubmissionRecord(SubmissionRecord submissionRecord)
  {
    StringBuilder result = new StringBuilder();
    Submitter submitter = submissionRecord.getSubmitter();

    String username = SubmitterDisplay.getDisplayName(submitter, Controller.getUserStatus());
    result.append(username);

    Date submissionDate = submissionRecord.getSubmittedDate();

    if (submissionDate != null)
    {
      result.append(", ").append(dateTimeFormat.format(submissionDate));
    }

    String tld = submissionRecord.getTopLevelDomain();

    if (tld != null)
    {
      result.append(", ").append(tld);
    }

    return result.toString();
  }

  /**
   * Sets the mode before rebuilding, because buildLayout reads compactMode. Labels dropped in
   * compact mode keep their old text, so turning compact off shows stale cache and date values
   * until the next selection.
   */
  @Override
  public void onToggle(boolean compact) {
    compactMode =compact;
    buildLayout();
  }

  /**
   * Labels use 10-point Dialog. The size argument is added to 10, so the captions built with size
   * 2 use 12 points. The one-argument form passes -1, giving 9-point plain text.
   */
  class InfoLabel extends JLabel {

    /**
     * Each label holds its own base font; the style and size variants are derived from it.
     */
    private final Font font = new Font("Dialog", Font.PLAIN, 10);
    private float fontSize = 10f;

    public InfoLabel() {
      super();
      this.setFont(font);
    }

    public InfoLabel(String text) {
      this(text, Font.PLAIN, -1);
    }

    public InfoLabel(String text, int style) {
        super(text);
        this.setFont(font.deriveFont(style));
    }

    public InfoLabel(String text, int style, int size) {
      super(text);
      this.setFont(font.deriveFont(style, fontSize + size));
    }
  }

  /**
   * Opens the panel in a test frame on the event dispatch thread. onToggle(false) is the call that
   * first builds the grid, and it runs before pack so the frame is sized to the content.
   */
  public static void main(String[] args) {
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("Test");
        ImageInfoPanel infoPanel = new ImageInfoPanel();
        frame.getContentPane().add(new JScrollPane(infoPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        infoPanel.onToggle(false);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });

  }

}
