/*
 * Builds two kinds of PDF report with the com.lowagie library: a files-scanned report from a
 * ScanSession (a timing paragraph followed by a file table) and a located-images report from a
 * ScanSnapshot, whose optional sections are picked by ReportSpecification flags. Both public
 * writers first call createDocument, which binds a PdfWriter to the output file, registers the
 * watermark and footer page events, sets metadata and opens the document. They then add paragraphs
 * and tables and finally close the document. Labels, fonts, date formats and images are static and
 * shared by every call, and the many small build helpers layer on one another so each cell style
 * is set in one place.
 */
package com.tortelix.viewer.report.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.events.PdfPageEventForwarder;
import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanSession;
import com.tortelix.scan.ScanTiming;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.NetworkInfo;
import com.tortelix.viewer.model.OsInfo;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.model.SessionState;
import com.tortelix.viewer.model.SignatureMatch;
import com.tortelix.viewer.pdf.PageFooterEvent;
import com.tortelix.viewer.pdf.WatermarkEvent;
import com.tortelix.viewer.report.ReportStore;
import com.tortelix.viewer.report.model.EnvironmentInfo;
import com.tortelix.viewer.report.model.ReportSpecification;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.resources.Messages;

/**
 * Writes the pdf reports to a file. This class has several methods for abstracting some of the
 * common setup and PDF formatting methods used for the pdf reports.
 */
public class ScanReportPdf {

  /**
   * Static initializers run in textual order, so this bundle must stay declared above every label
   * constant that reads from it; each label is looked up once when the class loads.
   */
  private static Messages messages =
      ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
  private static final String notesLabel = messages
      .getMessage("PDFReportGenerator.label.text.notes");
  private static final String architectureLabel = messages
      .getMessage("PDFReportGenerator.label.text.architecture");
  private static final String osLabel = messages.getMessage("PDFReportGenerator.label.text.os");
  private static final String nameLabel = messages.getMessage("PDFReportGenerator.label.text.name");
  private static final String macAddressLabel = messages
      .getMessage("PDFReportGenerator.label.text.macAddress");
  private static final String ipAddressLabel = messages
      .getMessage("PDFReportGenerator.label.text.ipAddress");
  private static final String homeDirectoryLabel = messages
      .getMessage("PDFReportGenerator.label.text.homeDirectory");
  private static final String userLabel = messages.getMessage("PDFReportGenerator.label.text.user");
  private static final String javaVersionLabel = messages
      .getMessage("PDFReportGenerator.label.text.javaVersion");
  private static final String networkInfoLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.network");
  private static final String environmentInfoLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.environment");
  private static final String computerInfoLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.computer");
  private static final String totalLabel = messages
      .getMessage("PDFReportGenerator.label.text.total");
  private static final String unknownCategory = messages
      .getMessage("PDFReportGenerator.label.text.category.unknown");
  private static final String safeCategory = messages
      .getMessage("PDFReportGenerator.label.text.category.safe");
  private static final String notApplicable = messages
      .getMessage("PDFReportGenerator.label.text.notApplicable");
  private static final String numSubmittedLabel = messages
      .getMessage("PDFReportGenerator.label.text.numSubmitted");
  private static final String categoryLabel = messages
      .getMessage("PDFReportGenerator.label.text.category");
  private static final String numScannedLabel = messages
      .getMessage("PDFReportGenerator.label.text.numScanned");
  private static final String summaryLabel = messages
      .getMessage("PDFReportGenerator.label.text.summary");
  private static final String investigatorLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.investigator");
  private static final String creatorLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.creator");
  private static final String suspectLabel = messages
      .getMessage("PDFReportGenerator.label.text.info.suspect");
  private static final String filenameLabel = messages
      .getMessage("PDFReportGenerator.label.text.filename");
  private static final String scanTitle = messages
      .getMessage("PDFReportGenerator.report.title.scan");
  /**
   * Written into the PDF metadata as the document creator by createDocument.
   */
  private static final String companyName = "Example Corp";
  private static final String indecentCategory = messages
      .getMessage("PDFReportGenerator.label.text.category.indecent");
  private static final String sexualCategory = messages
      .getMessage("PDFReportGenerator.label.text.category.sexual");
  private static final String childPornCategory = messages
      .getMessage("PDFReportGenerator.label.text.category.childPorn");
  private static final String scanDateLabel = messages
      .getMessage("PDFReportGenerator.label.text.scanDate");
  private static final String locatedImagesTitle = messages
      .getMessage("PDFReportGenerator.report.title.locatedImages");
  private static final String modifiedDateLabel = messages
      .getMessage("PDFReportGenerator.label.text.modifiedDate");
  private static final String createDateLabel = messages
      .getMessage("PDFReportGenerator.label.text.createDate");
  private static final String accessDateLabel = messages
      .getMessage("PDFReportGenerator.label.text.accessDate");
  private static final String ownerGroupLabel = messages
      .getMessage("PDFReportGenerator.label.text.ownerGroup");
  /**
   * Fills header positions that carry no label, so the header rows keep the same cell count as the
   * data rows.
   */
  private static final String emptyText = "";
  private static final String locatedFilesTitle = messages
      .getMessage("PDFReportGenerator.label.text.locatedFiles");
  private static final String locatedFilesTotalLabel = messages
      .getMessage("PDFReportGenerator.label.text.locatedFiles.total");
  private static final String elapsedTimeLabel = messages
      .getMessage("PDFReportGenerator.label.text.elapsedTime");
  private static final String stopTimeLabel = messages
      .getMessage("PDFReportGenerator.label.text.stopTime");
  private static final String startTimeLabel = messages
      .getMessage("PDFReportGenerator.label.text.startTime");
  private static final String baseDirectoryLabel = messages
      .getMessage("PDFReportGenerator.label.text.baseDirectory");
  private static final String filesScannedTitle = messages
      .getMessage("PDFReportGenerator.report.title.filesScanned");
  /**
   * Used only by reportFile to join the working-directory prefix and the store directory.
   */
  private static final String fileSeparator = System.getProperty("file.separator");
  private static final String reportFileName = ReportStore.getStoreDirectory();
  /**
   * Kept as an AWT image and converted to a PDF Image for each document in createDocument, where
   * it becomes the page watermark.
   */
  private static final BufferedImage logoImage = ResourceLoader
      .loadImage("/com/tortelix/viewer/images/logosplashpage.gif");
  /**
   * SHORT date style for the scan and report dates in the located-images report; DateFormat is not
   * synchronized, and this instance and the two below are shared by all calls, so reports should
   * be written from one thread at a time.
   */
  private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  /**
   * Not final because they are assigned in the static block below; if font creation throws there,
   * they remain null.
   */
  private static BaseFont baseFont;
  private static Font boldFont;
  private static Font smallBoldFont;
  private static Font bodyFont;
  private static Font smallFont;
  private static Font headingFont;
  private static Font labelFont;
  /**
   * Same SHORT style as dateFormat, but reserved for the date half of table cells, paired with
   * timeFormat for the time half.
   */
  private static final DateFormat tableDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
  private static final String unknownText = "Unknown";
  /**
   * Generic icon used in the image table whenever a row has no usable thumbnail.
   */
  private static BufferedImage iconImage = null;

  static {
    // One try block covers every font and the icon, so a failure in createFont skips all later
    // assignments; the exception is only printed and class loading carries on.
    try {
      // Helvetica is one of the standard PDF fonts, so passing false for embedding keeps the font
      // data out of the file.
      baseFont = BaseFont.createFont("Helvetica", "Cp1252", false);
      boldFont = new Font(baseFont, 10f, Font.BOLD);
      smallBoldFont = new Font(baseFont, 8f, Font.BOLD);
      bodyFont = new Font(baseFont, 10f, Font.NORMAL);
      smallFont = new Font(baseFont, 8f, Font.NORMAL);
      headingFont = new Font(baseFont, 12f, Font.BOLD);
      labelFont = new Font(baseFont, 10f, Font.BOLD);
      iconImage = ResourceLoader.loadImage("/com/tortelix/viewer/images/icon32.png");
    } catch (DocumentException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Gets a File identifying the user's report store
   *
   * @return The report store
   */
  public static final File reportFile() {
    // With a "/" separator and a store directory named "reports", this yields "./reports", which
    // is resolved against the process working directory.
    return new File("." + fileSeparator + reportFileName);
  }

  /**
   * Creates a PDF report about the files located by the client
   *
   * @param resultsFile the PDF outputFile
   * @param user The user who initialted the scan
   * @param scanSession  The scan report to generate the PDF for
   * @throws java.io.FileNotFoundException If the outputFile cannot be found
   * @throws com.lowagie.text.DocumentException If the Document cannot be constructed
   */
  public static void writeFilesScannedReport(File resultsFile, UserStatus user, ScanSession scanSession)
      throws FileNotFoundException, DocumentException {
    // The document comes back already open, so content can be added at once; close at the end
    // finalizes the PDF and releases the output file.
    Document document = createDocument(resultsFile, user);
    // Add the title
    Paragraph resultsParagraph = new Paragraph(filesScannedTitle, new Font(baseFont, 14f, Font.BOLD));
    resultsParagraph.setAlignment(Element.ALIGN_CENTER);

    document.add(resultsParagraph);
    // Two newline chunks leave a blank gap between the title and the timing block.
    document.add(Chunk.NEWLINE);
    document.add(Chunk.NEWLINE);

    // The file total is passed separately because it comes from the session, not from the timing
    // object.
    addTimingSection(document, scanSession.getTiming(), scanSession.getTotalFilesLocated());

    document.add(Chunk.NEWLINE);
    document.add(Chunk.NEWLINE);

    addFilesScannedTable(document, scanSession.getFiles());
    document.close();
  }

  /**
   * Builds a single paragraph that alternates bold label chunks with body-font values; line breaks
   * occur only where a value ends in "\n", so the start, stop and elapsed entries share one line
   * while the base directory and the file total each end their own line.
   */
  private static void addTimingSection(Document document, ScanTiming timing, long totalFilesLocated) throws DocumentException {
    Paragraph paragraph = new Paragraph(baseDirectoryLabel, labelFont);
    // Add base directory
    paragraph.add(new Chunk(timing.getBaseDirectory() + "\n", bodyFont));
    // Add start time
    paragraph.add(new Chunk(startTimeLabel, labelFont));
    // The start and stop values are passed to new Date as milliseconds since the epoch and shown
    // with the MEDIUM time style only, without the date.
    paragraph.add(new Chunk(timeFormat.format(new Date(timing.getStartTime())), bodyFont));
    // Add stop time
    paragraph.add(new Chunk(stopTimeLabel, labelFont));
    paragraph.add(new Chunk(timeFormat.format(new Date(timing.getStopTime())), bodyFont));
    // Add elapsed time
    paragraph.add(new Chunk(elapsedTimeLabel, labelFont));
    paragraph.add(new Chunk(formatElapsedTime(timing.getElapsedTime()) + "\n", bodyFont));
    // Add total files located
    paragraph.add(new Chunk(locatedFilesTotalLabel, labelFont));
    paragraph.add(new Chunk(Long.toString(totalFilesLocated) + "\n", bodyFont));
    document.add(paragraph);
  }

  /**
   * Splits a millisecond count into h:m:s.ms fields with division and remainder; for example,
   * 3,725,042 ms gives millis 42, seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1,
   * producing "01:02:05.42".
   */
  private static String formatElapsedTime(long elapsedMillis) {
    StringBuilder result = new StringBuilder();
    int millis = 0;
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    millis = (int) (elapsedMillis % 1000);
    seconds = (int) (elapsedMillis / 1000 % 60);
    minutes = (int) (elapsedMillis / 60000) % 60;
    hours = (int) (elapsedMillis / 3600000 % 60);
    // Hours, minutes and seconds are zero-padded to two digits; milliseconds are appended as-is,
    // so 5 ms prints as ".5" and 420 ms as ".420".
    if (hours < 10) {
      result.append("0");
    }
    result.append(hours);
    result.append(":");
    if (minutes < 10)
      result.append("0");
    result.append(minutes);
    result.append(":");
    if (seconds < 10)
      result.append("0");
    result.append(seconds);
    result.append(".");
    result.append(millis);
    return result.toString();
  }

  /**
   * Four columns weighted 5:2:2:2, so the file column takes 5/11 (about 45%) of the full page
   * width and each date column takes 2/11.
   */
  private static void addFilesScannedTable(Document document, List<FileRecord> files) throws DocumentException {
    float widths[] = {5f, 2f, 2f, 2f};
    PdfPTable table = new PdfPTable(widths);


    table.setWidthPercentage(100f);
    // These three header rows repeat at the top of every page, and RowShadingEvent paints them in
    // the header color; its row count includes the headers, so the first file row is row 3 and
    // gets the odd-row color.
    table.setHeaderRows(3);

    // First header row: the section title.
    PdfPCell headerCell = buildHeaderCell(locatedFilesTitle);
    headerCell.setColspan(6);
    table.addCell(headerCell);

    // The second header row carries the file-name label and three blanks, and the third carries
    // the owner/group label and the three date labels, mirroring the two lines each data cell
    // holds.
    table.addCell(buildAlignedCell(filenameLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildHeaderCell(emptyText));
    table.addCell(buildHeaderCell(emptyText));
    table.addCell(buildHeaderCell(emptyText));
    table.addCell(buildAlignedCell(ownerGroupLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(createDateLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(accessDateLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(modifiedDateLabel, labelFont, Element.ALIGN_CENTER));

    for (FileRecord file : files) {
      // File times are read as epoch milliseconds; each date cell shows the time on its first line
      // and the short date on its second.
      Date createDate = new Date(file.getCreateDate());
      Date accessDate = new Date(file.getAccessDate());
      Date lastModified = new Date(file.getModifiedDate());
      // Exactly four cells per file, one per column, so every file fills one table row; the first
      // cell stacks the file name above "owner:group".
      addBorderlessCells(table,
          buildCell(joinLines(file.getFileName()
              , file.getOwner() + ":" + file.getGroup())
              , smallFont),
          buildCell(joinLines(createDate != null ?
              timeFormat.format(createDate) : unknownText
              , createDate != null ? tableDateFormat.format(createDate)
                  : unknownText), smallFont),
          buildCell(joinLines(accessDate != null ?
              timeFormat.format(accessDate) : unknownText
              , accessDate != null ? tableDateFormat.format(accessDate)
                  : unknownText), smallFont),
          buildCell(joinLines(lastModified != null ? timeFormat.format(lastModified) : unknownText
              , lastModified != null ? tableDateFormat.format(lastModified)
                  : unknownText), smallFont));
    }
    // Shading is drawn on the background canvas at 15% fill opacity: dark gray for headers, then
    // green and blue on alternating rows, behind the cell text.
    table.setTableEvent(new RowShadingEvent(Color.green, Color.blue, Color.darkGray));
    document.add(table);
  }

  /**
   * Puts two values on separate lines of one cell; string concatenation turns a null argument into
   * the text "null", so ("a.jpg", "root:staff") gives "a.jpg\nroot:staff".
   */
  private static String joinLines(String first, String second) {
    return first + "\n" + second;
  }

  /**
   * Creates a PDF report about the list of located files
   *
   * @param resultsFile the PDF outputFile
   * @param user The user who initialted the scan
   * @param ScanReport  The scan report to generate the PDF for
   * @param reportSpec  Which sections the report contains
   * @throws java.io.FileNotFoundException If the outputFile cannot be found
   * @throws com.lowagie.text.DocumentException If the Document cannot be constructed
   */
  public static final void writeScanReport(File resultsFile, UserStatus user,
                                           ScanSnapshot ScanReport, ReportSpecification reportSpec)
      throws FileNotFoundException, DocumentException {
    // Same setup as the files-scanned report: the document is opened with watermark and footer
    // events before any content is added.
    Document document = createDocument(resultsFile, user);
    // Add the title
    Paragraph resultsParagraph = new Paragraph(locatedImagesTitle, new Font(baseFont, 14f, Font.BOLD));
    resultsParagraph.setAlignment(Element.ALIGN_CENTER);
    document.add(resultsParagraph);
    document.add(Chunk.NEWLINE);
    document.add(Chunk.NEWLINE);
    // Add the timestamp
    Paragraph scanDateParagraph = new Paragraph(scanDateLabel, bodyFont);
    // The scan date comes first, followed by the report date in parentheses, both in the SHORT
    // date style.
    scanDateParagraph.add(new Chunk(dateFormat.format(ScanReport.getScanDate())));
    scanDateParagraph.add(new Chunk(" ("));
    scanDateParagraph.add(new Chunk(dateFormat.format(ScanReport.getReportDate())));
    scanDateParagraph.add(new Chunk(")"));
    document.add(scanDateParagraph);
    document.add(Chunk.NEWLINE);
    // The party table switches layout on the same investigator check used for the notes below.
    document.add(buildPartyTable(user, ScanReport));
    document.add(Chunk.NEWLINE);
    // The notes section appears only when investigator information is present and not empty.
    if (ScanReport.getInvestigatorInfo() != null && !ScanReport.getInvestigatorInfo().isEmpty()) {
      document.add(buildNotesSection(ScanReport.getInvestigatorInfo().getNotes()));
      document.add(Chunk.NEWLINE);
    }
    // Each optional section is controlled by a ReportSpecification flag; a section that is left
    // out also drops its trailing newline.
    if (reportSpec.getIncludeSystem()) {
      document.add(buildComputerInfoTable(ScanReport.getComputerInfo()));
      document.add(Chunk.NEWLINE);
    }
    if (reportSpec.getIncludeLocation()) {
      document.add(buildSummaryTable(ScanReport.getSummary()));
      document.add(Chunk.NEWLINE);
    }
    // A category table is added only when its flag is set and its set is non-null and non-empty;
    // the newline after each of the first three tables is added regardless, so skipped categories
    // still leave blank lines.
    if (reportSpec.getIncludeIndecent() && ScanReport.getChildImages() != null && ScanReport.getChildImages().size() > 0) {
      // The last argument decides whether real thumbnails replace the generic icon in each row.
      document.add(buildFileTable(childPornCategory, ScanReport.getChildImages(), reportSpec.getIncludeSpec()));
    }
    document.add(Chunk.NEWLINE);

    if (reportSpec.getIncludeSexualResults() && ScanReport.getExplicitImages() != null && ScanReport.getExplicitImages().size() > 0) {
      document.add(buildFileTable(sexualCategory, ScanReport.getExplicitImages(), reportSpec.getIncludeSpec()));
    }
    document.add(Chunk.NEWLINE);

    if (reportSpec.getIncludeResults() && ScanReport.getIndecentImages() != null && ScanReport.getIndecentImages().size() > 0) {
      document.add(buildFileTable(indecentCategory, ScanReport.getIndecentImages(), reportSpec.getIncludeSpec()));
    }
    document.add(Chunk.NEWLINE);

    if (reportSpec.getIncludeChildResults() && ScanReport.getCautionImages() != null && ScanReport.getCautionImages().size() > 0) {
      document.add(buildFileTable(indecentCategory, ScanReport.getCautionImages(), reportSpec.getIncludeSpec()));
    }
    // Closing writes the final page and the PDF trailer; nothing can be added afterwards.
    document.close();
  }


  /**
   * Creates the document and sets up its events
   */
  private static Document createDocument(File resultsFile,
                                         UserStatus user) throws DocumentException, FileNotFoundException, BadElementException {
    // US Letter page size; creating the FileOutputStream creates or truncates the file and throws
    // FileNotFoundException if it cannot be opened.
    Document document = new Document(PageSize.LETTER);
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(resultsFile));
    // The forwarder passes each page event to every registered handler in the order added, so the
    // watermark is handled before the footer.
    PdfPageEventForwarder eventForwarder = new PdfPageEventForwarder();
    Image logoImage2 = null;
    try {
      // If the logo cannot be converted, logoImage2 stays null and is still handed to
      // WatermarkEvent.
      logoImage2 = Image.getInstance(logoImage, null, false);
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    eventForwarder.addPageEvent(new WatermarkEvent(logoImage2, 0));
    // The footer text is built once per document from the user's first and last name and the
    // current time, so every page shows the same generation timestamp.
    String footerText = messages.getMessage("PDFReportGenerator.footer.text",
        user.getFirstName(), user.getLastName(), new Date());
    eventForwarder.addPageEvent(new PageFooterEvent(footerText));
    // Page events and metadata must be set before open, since open starts the first page and fixes
    // the document info.
    writer.setPageEvent(eventForwarder);
    document.addCreator(companyName);
    document.addCreationDate();
    document.addTitle(scanTitle);
    // After open, the caller owns the document and is responsible for closing it.
    document.open();
    return document;
  }

  /**
   * Builds the table containing the files located
   *
   * @param tableContent the files to add to the table
   * @param addIcons     whether or not thumbnails should be added
   * @return the created table
   */
  private static Element buildFileTable(String categoryLabel, Set<com.tortelix.viewer.model.FileRecord> tableContent, boolean addIcons) {
    // Five columns weighted 2:5:1.5:1.5:1.5 (11.5 in total), so the path column takes about 43% of
    // the width and the icon column about 17%.
    float widths[] = {2f, 5f, 1.5f, 1.5f, 1.5f};
    PdfPTable table = new PdfPTable(widths);
    table.setWidthPercentage(100f);
    // Two header rows, the category title and the column labels, repeat on each page; with two
    // headers, the first file row is row 2 and gets the even-row shading color.
    table.setHeaderRows(2);

    PdfPCell headerCell = buildHeaderCell(categoryLabel);
    headerCell.setColspan(6);
    table.addCell(headerCell);

    // The icon column has no label, so an empty bordered cell holds its place.
    table.addCell(buildAlignedCell(emptyText, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(filenameLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(createDateLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(accessDateLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(modifiedDateLabel, labelFont, Element.ALIGN_CENTER));

    // Rows appear in the set's own iteration order; the code applies no sorting.
    for (com.tortelix.viewer.model.FileRecord file : tableContent) {
      Image fileIcon = null;
      try {
        // A thumbnail is converted only when icons are requested and one exists; if it is skipped
        // or conversion fails, fileIcon stays null and the finally block falls back to the shared
        // icon.
        if (addIcons && file.getThumbnail() != null) {
          fileIcon = Image.getInstance(file.getThumbnail());
        }
      } catch (BadElementException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // Fall back to the generic icon when no thumbnail could be loaded
        if (fileIcon == null) {
          try {
            fileIcon = Image.getInstance(iconImage, null, false);
          } catch (BadElementException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      // The false argument keeps the icon at its own size instead of scaling it to the cell, so
      // the row grows to fit it; each date cell shows the date above the time.
      addBorderlessCells(table, new PdfPCell(fileIcon, false)
          , buildCell(file.getFullPath(), smallFont)
          , buildDateCell(new Date(file.getCreateDate()), smallFont, true)
          , buildDateCell(new Date(file.getLastAccessDate()), smallFont, true)
          , buildDateCell(new Date(file.getModifiedDate()), smallFont, true));
    }
    table.setTableEvent(new RowShadingEvent(Color.green, Color.blue, Color.darkGray));
    return table;
  }

  /**
   * Removes the border of each cell before adding it; cells fill the table left to right, so
   * callers pass whole rows.
   */
  private static void addBorderlessCells(PdfPTable table, PdfPCell... cells) {
    for (PdfPCell cell : cells) {
      cell.setBorder(PdfPCell.NO_BORDER);
      table.addCell(cell);
    }
  }

  /**
   * Two columns. Without investigator data, one row holds the creator header beside the user's
   * details. With it, one row holds two headers and the next holds the investigator details beside
   * the user's details.
   */
  private static Element buildPartyTable(UserStatus user, ScanSnapshot ScanReport) {
    PdfPTable table = new PdfPTable(2);
    table.setWidthPercentage(100f);
    SignatureMatch investigator = ScanReport.getInvestigatorInfo();
    if (investigator == null || investigator.isEmpty()) {
      table.addCell(buildHeaderCell(creatorLabel));
      PdfPCell userCell = buildUserCell(user);
      table.addCell(userCell);
    } else {
      table.addCell(buildHeaderCell(suspectLabel));
      table.addCell(buildHeaderCell(investigatorLabel));
      PdfPCell investigatorCell = buildInvestigatorCell(investigator);
      table.addCell(investigatorCell);
      PdfPCell userCell = buildUserCell(user);
      table.addCell(userCell);
    }
    return table;
  }

  /**
   * Three columns: a title spanning the width, a row of column labels, then one row of three
   * nested single-column tables whose lines line up by position.
   */
  private static Element buildSummaryTable(CountSummary categoryCounts) {
    PdfPTable table = new PdfPTable(3);
    table.setWidthPercentage(100f);
    PdfPCell headerCell = buildHeaderCell(summaryLabel);
    headerCell.setColspan(3);
    table.addCell(headerCell);
    table.addCell(buildAlignedCell(categoryLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(numScannedLabel, labelFont, Element.ALIGN_CENTER));
    table.addCell(buildAlignedCell(numSubmittedLabel, labelFont, Element.ALIGN_CENTER));
    // All three nested tables must list their six rows in the same order (safe, indecent, sexual,
    // child, unknown, total), or the counts will sit beside the wrong labels.
    table.addCell(buildCategoryLabelsCell(categoryCounts));
    table.addCell(buildScannedCountsCell(categoryCounts));
    table.addCell(buildSubmittedCountsCell(categoryCounts));
    return table;
  }

  /**
   * The fifth line shows the not-applicable text, since the unknown category has no submitted
   * count; the total goes last in bold.
   */
  private static PdfPCell buildSubmittedCountsCell(CountSummary categoryCounts) {
    PdfPTable table = new PdfPTable(1);
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getSafeSubmitted()), Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getIndecentSubmitted()), Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getSexualSubmitted()), Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getChildPornSubmitted()), Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(notApplicable, Element.ALIGN_RIGHT));
    table.addCell(buildBoldRightCell(Integer.toString(categoryCounts.getTotalSubmitted())));
    return new PdfPCell(table);
  }

  /**
   * Scanned counts in label order, right-aligned, with the bold total on the sixth line.
   */
  private static PdfPCell buildScannedCountsCell(CountSummary categoryCounts) {
    PdfPTable table = new PdfPTable(1);
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getSafeScanned()),
        Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getIndecentScanned()),
        Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getSexualScanned()),
        Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getChildPornScanned()),
        Element.ALIGN_RIGHT));
    table.addCell(buildAlignedTextCell(Integer.toString(categoryCounts.getUnknownScanned()),
        Element.ALIGN_RIGHT));
    table.addCell(buildBoldRightCell(Integer.toString(categoryCounts.getTotalScanned())));
    return new PdfPCell(table);
  }

  /**
   * Bold, left-aligned category names, one per line, matching the rows of both count cells.
   */
  private static PdfPCell buildCategoryLabelsCell(CountSummary categoryCounts) {
    PdfPTable table = new PdfPTable(1);
    table.addCell(buildBoldAlignedCell(safeCategory, Element.ALIGN_LEFT));
    table.addCell(buildBoldAlignedCell(indecentCategory, Element.ALIGN_LEFT));
    table.addCell(buildBoldAlignedCell(sexualCategory, Element.ALIGN_LEFT));
    table.addCell(buildBoldAlignedCell(childPornCategory, Element.ALIGN_LEFT));
    table.addCell(buildBoldAlignedCell(unknownCategory, Element.ALIGN_LEFT));
    table.addCell(buildBoldAlignedCell(totalLabel, Element.ALIGN_LEFT));
    return new PdfPCell(table);
  }

  /**
   * One header row of three titles above one row of nested label/value tables for the OS, network
   * and environment details.
   */
  private static Element buildComputerInfoTable(SessionState computerInfo) {
    PdfPTable table = new PdfPTable(3);
    table.setWidthPercentage(100f);
    table.addCell(buildHeaderCell(computerInfoLabel));
    table.addCell(buildHeaderCell(networkInfoLabel));
    table.addCell(buildHeaderCell(environmentInfoLabel));
    PdfPCell computerCell = buildOsCell(computerInfo.getOsInfo());
    table.addCell(computerCell);
    PdfPCell networkCell = buildNetworkCell(computerInfo.getNetworkInfo());
    table.addCell(networkCell);
    PdfPCell environmentCell = buildEnvironmentCell(computerInfo.getEnvironmentInfo());
    table.addCell(environmentCell);
    return table;
  }

  /**
   * Label column to value column in a 3:4 ratio; labels are bold and right-aligned so they sit
   * next to their values.
   */
  private static PdfPCell buildEnvironmentCell(EnvironmentInfo environmentInfo) {
    float[] columnWidths = {3, 4};
    PdfPTable table = new PdfPTable(columnWidths);
    table.addCell(buildRightAlignedCell(javaVersionLabel, smallBoldFont));
    table.addCell(buildCell(environmentInfo.getJavaVersion(), smallFont));
    table.addCell(buildRightAlignedCell(userLabel, smallBoldFont));
    table.addCell(buildCell(environmentInfo.getUserName(), smallFont));
    table.addCell(buildRightAlignedCell(homeDirectoryLabel, smallBoldFont));
    table.addCell(buildCell(environmentInfo.getUserHome(), smallFont));
    return new PdfPCell(table);
  }

  /**
   * The 2:4 ratio gives the address values two thirds of the cell width.
   */
  private static PdfPCell buildNetworkCell(NetworkInfo networkInfo) {
    float[] columnWidths = {2, 4};
    PdfPTable table = new PdfPTable(columnWidths);
    table.addCell(buildRightAlignedCell(ipAddressLabel, smallBoldFont));
    table.addCell(buildCell(networkInfo.getAddress(), smallFont));
    table.addCell(buildRightAlignedCell(macAddressLabel, smallBoldFont));
    table.addCell(buildCell(networkInfo.getMacAddress(), smallFont));
    return new PdfPCell(table);
  }

  private static PdfPCell buildOsCell(OsInfo osInfo) {
    float[] columnWidths = {2, 4};
    PdfPTable table = new PdfPTable(columnWidths);
    table.addCell(buildRightAlignedCell(nameLabel, smallBoldFont));
    table.addCell(buildCell(osInfo.getHostname(), smallFont));
    table.addCell(buildRightAlignedCell(osLabel, smallBoldFont));
    // Name and version share one line, for example "Linux v5.4".
    table.addCell(buildCell(osInfo.getOsName() + " v" + osInfo.getOsVersion(), smallFont));
    table.addCell(buildRightAlignedCell(architectureLabel, smallBoldFont));
    table.addCell(buildCell(osInfo.getOsArch(), smallFont));
    return new PdfPCell(table);
  }

  /**
   * A single full-width column: the heading row, then the notes text; when notes is null, only the
   * heading is added.
   */
  private static Element buildNotesSection(final String notes) {
    PdfPTable table = new PdfPTable(1);
    table.setWidthPercentage(100f);
    table.getDefaultCell().setBorder(15);
    table.addCell(buildHeaderCell(notesLabel));
    if (notes != null)
      table.addCell(buildIndentedCell(notes, bodyFont, 0, PdfPCell.ALIGN_LEFT));
    return table;
  }

  /**
   * Header and label cells come from buildAlignedCell, which keeps the default cell border, while
   * buildIndentedCell and buildRightPaddedCell remove it, so headings appear boxed and body text
   * does not.
   */
  private static PdfPCell buildHeaderCell(String content) {
    return buildFontCell(content, headingFont);
  }

  private static PdfPCell buildFontCell(String content, Font font) {
    return buildAlignedCell(content, font, Element.ALIGN_LEFT);
  }

  /**
   * A cell with 2 points of padding on every side and the requested horizontal alignment; the
   * border is left unchanged.
   */
  private static PdfPCell buildAlignedCell(String content, Font font, int alignment) {
    PdfPCell cell = new PdfPCell(new Phrase(content, font));
    cell.setPadding(2f);
    cell.setHorizontalAlignment(alignment);
    return cell;
  }

  /**
   * Full name on one line and email address below it, in a nested single-column table; null parts
   * are concatenated as the text "null".
   */
  private static PdfPCell buildUserCell(UserStatus user) {
    PdfPTable table = new PdfPTable(1);
    table.addCell(buildTextCell(user.getFirstName() + " " + user.getLastName()));
    table.addCell(buildTextCell(user.getEmailAddress()));
    return new PdfPCell(table);
  }

  /**
   * The name line, then a two-line address block, then the phone number. The ", " after the city
   * is added only when a city is present, so city "Springfield", region "IL" and code "62701" give
   * "Springfield, IL  62701".
   */
  private static PdfPCell buildInvestigatorCell(SignatureMatch investigatorInfo) {
    float[] columnWidths = {1};
    PdfPTable table = new PdfPTable(columnWidths);
    table.addCell(buildTextCell(investigatorInfo.getName()));
    table.addCell(buildTextCell(investigatorInfo.getLocation().getAddress() + "\n" +
        investigatorInfo.getLocation().getCity() +
        (investigatorInfo.getLocation().getCity() == null ? "" : ", ") +
        investigatorInfo.getLocation().getRegion() +
        "  " + investigatorInfo.getLocation().getPostalCode()));
    table.addCell(buildTextCell(investigatorInfo.getLocation().getPhoneNumber()));
    return new PdfPCell(table);
  }

  private static PdfPCell buildTextCell(String textContent) {
    return buildCell(textContent, bodyFont);
  }

  /**
   * Date first, then the time on a second line when includeTime is set; this is the reverse of the
   * time-over-date order in the files-scanned table.
   */
  private static PdfPCell buildDateCell(Date date, Font font, boolean includeTime) {
    StringBuilder dateString = new StringBuilder();
    dateString.append(tableDateFormat.format(date));
    if (includeTime) {
      dateString.append("\n");
      dateString.append(timeFormat.format(date));
    }
    return buildCell(dateString.toString(), font);
  }

  /**
   * Body-font text with a 4-point indent in the given alignment, used for the summary counts.
   */
  private static PdfPCell buildAlignedTextCell(String textContent, int alignment) {
    return buildIndentedCell(textContent, bodyFont, 4, alignment);
  }

  /**
   * The default borderless text cell: left-aligned with a 4-point indent.
   */
  private static PdfPCell buildCell(String textContent, Font font) {
    return buildIndentedCell(textContent, font, 4, PdfPCell.ALIGN_LEFT);
  }

  /**
   * Base for borderless text cells; the indent applies to the first line of the phrase, and
   * padding is 2 points.
   */
  private static PdfPCell buildIndentedCell(String textContent, Font font, int indentation, int alignment) {
    PdfPCell cell = new PdfPCell(new Phrase(textContent, font));
    cell.setBorder(PdfPCell.NO_BORDER);
    cell.setHorizontalAlignment(alignment);
    cell.setPadding(2f);
    cell.setIndent(indentation);
    return cell;
  }

  private static PdfPCell buildBoldRightCell(String textContent) {
    return buildRightPaddedCell(textContent, boldFont, PdfPCell.ALIGN_RIGHT);
  }

  private static PdfPCell buildBoldAlignedCell(String textContent, int alignment) {
    return buildRightPaddedCell(textContent, boldFont, alignment);
  }

  private static PdfPCell buildRightAlignedCell(String textContent, Font font) {
    return buildRightPaddedCell(textContent, font, PdfPCell.ALIGN_RIGHT);
  }

  /**
   * Base for borderless label and total cells that need a chosen alignment but no indent.
   */
  private static PdfPCell buildRightPaddedCell(String textContent, Font font, int alignment) {
    PdfPCell cell = new PdfPCell(new Phrase(textContent, font));
    cell.setHorizontalAlignment(alignment);
    cell.setBorder(PdfPCell.NO_BORDER);
    cell.setPaddingRight(4f);
    cell.setPadding(2f);
    return cell;
  }
}
