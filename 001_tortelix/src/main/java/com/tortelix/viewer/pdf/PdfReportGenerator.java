/*
 * Builds PDF reports with iText. writeScanSummary lays out a scan's timing figures and a table of
 * located files. writeLocatedImagesReport lays out the scan date, the suspect and investigator,
 * the notes and, depending on FlagSet switches and on the snapshot's entry sets, system info, a
 * count summary and file tables. Both start from createDocument, which opens a letter-size
 * document that writes to the report file with watermark and footer page events, and both finish
 * by closing it. Labels come from a message bundle and are held in static fields, while fonts and
 * the fallback icon are built in a static initializer shared by the cell helpers.
 */
package com.tortelix.viewer.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.events.PdfPageEventForwarder;
import com.tortelix.scan.LocatedFileRecord;
import com.tortelix.scan.ScanResult;
import com.tortelix.scan.ScanSummary;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.model.FlagSet;
import com.tortelix.viewer.model.NetworkInfo;
import com.tortelix.viewer.model.OsInfo;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.model.SessionState;
import com.tortelix.viewer.model.SignatureMatch;
import com.tortelix.viewer.model.SystemInfo;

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

public class PdfReportGenerator {
	/**
	 * Every label field below is looked up in this bundle once, during class initialization, and
	 * keeps that text for the life of the class.
	 */
	private static Messages messages = ResourceLoader
			.getMessages("com.tortelix.viewer.resources.clientViewer",
					true);

	/*---------- Static labels ----------*/
	private static final String notesLabel = messages
			.getMessage("PDFReportGenerator.label.text.notes");
	private static final String architectureLabel = messages
			.getMessage("PDFReportGenerator.label.text.architecture");
	private static final String osLabel = messages
			.getMessage("PDFReportGenerator.label.text.os");
	private static final String nameLabel = messages
			.getMessage("PDFReportGenerator.label.text.name");
	private static final String macAddressLabel = messages
			.getMessage("PDFReportGenerator.label.text.macAddress");
	private static final String ipAddressLabel = messages
			.getMessage("PDFReportGenerator.label.text.ipAddress");
	private static final String homeDirectoryLabel = messages
			.getMessage("PDFReportGenerator.label.text.homeDirectory");
	private static final String userLabel = messages
			.getMessage("PDFReportGenerator.label.text.user");
	private static final String javaVersionLabel = messages
			.getMessage("PDFReportGenerator.label.text.javaVersion");
	private static final String networkInfoTitle = messages
			.getMessage("PDFReportGenerator.label.text.info.network");
	private static final String environmentInfoTitle = messages
			.getMessage("PDFReportGenerator.label.text.info.environment");
	private static final String computerInfoTitle = messages
			.getMessage("PDFReportGenerator.label.text.info.computer");
	private static final String totalLabel = messages
			.getMessage("PDFReportGenerator.label.text.total");
	private static final String unknownCategoryLabel = messages
			.getMessage("PDFReportGenerator.label.text.category.unknown");
	private static final String safeCategoryLabel = messages
			.getMessage("PDFReportGenerator.label.text.category.safe");
	private static final String notApplicableLabel = messages
			.getMessage("PDFReportGenerator.label.text.notApplicable");
	private static final String numSubmittedLabel = messages
			.getMessage("PDFReportGenerator.label.text.numSubmitted");
	private static final String categoryLabel = messages
			.getMessage("PDFReportGenerator.label.text.category");
	private static final String numScannedLabel = messages
			.getMessage("PDFReportGenerator.label.text.numScanned");
	private static final String summaryTitle = messages
			.getMessage("PDFReportGenerator.label.text.summary");
	private static final String investigatorTitle = messages
			.getMessage("PDFReportGenerator.label.text.info.investigator");
	private static final String suspectLabel = messages
			.getMessage("PDFReportGenerator.label.text.info.suspect");
	private static final String filenameLabel = messages
			.getMessage("PDFReportGenerator.label.text.filename");
	private static final String scanReportTitle = messages
			.getMessage("PDFReportGenerator.report.title.scan");

	private static final String companyName = "Example Vendor Corp.";

	private static final String sexualCategoryLabel = messages
			.getMessage("PDFReportGenerator.label.text..category.sexual");
	private static final String childPornCategoryLabel = messages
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
	private static final String emptyText = "";
	
	final private static String locatedFilesLabel = messages.getMessage("PDFReportGenerator.label.text.locatedFiles");
	final private static String locatedFilesTotalLabel = messages.getMessage("PDFReportGenerator.label.text.locatedFiles.total");
	final private static String elapsedTimeLabel = messages.getMessage("PDFReportGenerator.label.text.elapsedTime");
	final private static String stopTimeLabel = messages.getMessage("PDFReportGenerator.label.text.stopTime");
	final private static String startTimeLabel = messages.getMessage("PDFReportGenerator.label.text.startTime");
	final private static String baseDirectoryLabel = messages.getMessage("PDFReportGenerator.label.text.baseDirectory");
	final private static String filesScannedTitle = messages.getMessage("PDFReportGenerator.report.title.filesScanned");

	final private static String fileSeparator = System
			.getProperty("file.separator");
	final private static String reportDirectoryName = System
			.getProperty("tortelix.reports.directory");
	/**
	 * Loaded once; createDocument converts it into the watermark image for each new document.
	 */
	final private static BufferedImage logoImage = IconUtils
			.loadImage("images/logosplashpage.gif");
	final private static DateFormat scanDateFormat = DateFormat
			.getDateInstance(DateFormat.SHORT);

	/**
	 * Standard Helvetica with CP1252 encoding, not embedded, so no font file is needed; every font
	 * below derives from it, as do the 14-point titles built per report.
	 */
	private static BaseFont baseFont;

	private static Font boldFont10;
	private static Font boldFont8;
	private static Font font10;
	private static Font font8;
	private static Font font12Bold;
	private static Font tableHeaderFont;

	private static final DateFormat dateFormat = DateFormat
			.getDateInstance(DateFormat.SHORT);
	private static final DateFormat timeFormat = DateFormat
			.getTimeInstance(DateFormat.MEDIUM);

	private static BufferedImage iconImage = null;

	static {
		// If font creation throws, the error is only printed and the class still loads, which
		// leaves the fonts and iconImage null for every builder below.
		try {
			baseFont = BaseFont.createFont(BaseFont.HELVETICA,
					BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
			boldFont10 = new Font(baseFont, 10, Font.BOLD);
			boldFont8 = new Font(baseFont, 8, Font.BOLD);
			font10 = new Font(baseFont, 10, Font.NORMAL);
			font8 = new Font(baseFont, 8, Font.NORMAL);
			font12Bold = new Font(baseFont, 12, Font.BOLD);
			tableHeaderFont = new Font(baseFont, 10, Font.BOLD);
			// Fallback picture for file rows that have no usable thumbnail.
			iconImage = IconUtils.loadImage("images/icon32.png");
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolved against the working directory: with the property set to reports on a Unix-like
	 * system, this yields ./reports. Nothing here creates the directory.
	 */
	public static final File getReportDirectory() {
		return new File("." + fileSeparator + reportDirectoryName);
	}

	public static void writeScanSummary(File reportFile, UserStatus user, ScanResult result) throws FileNotFoundException, DocumentException {
		// createDocument returns the document already open with its page events attached, so
		// content can be added at once; the file is complete only after close().
		Document d = createDocument(reportFile, user);

		Paragraph p = new Paragraph(filesScannedTitle, new Font(baseFont, 14,
				Font.BOLD));
		p.setAlignment(Paragraph.ALIGN_CENTER);

		d.add(p);
		d.add(Chunk.NEWLINE);
		d.add(Chunk.NEWLINE);
		
		// The located-file total is passed in separately from the list that feeds the table below.
		addTimingSection(d, result.getSummary(), result.getLocatedFileCount());

		d.add(Chunk.NEWLINE);
		d.add(Chunk.NEWLINE);
		
		addLocatedFilesTable(d, result.getLocatedFiles());
		
		d.close();
	}
	
	/**
	 * Builds one paragraph of bold labels and plain values. Line breaks come from the \n appended
	 * to the base directory, elapsed time and total values; the start and stop values get none, so
	 * any break after them has to come from the label text.
	 */
	private static void addTimingSection(Document d, ScanSummary summary, long totalLocatedFiles) throws DocumentException {
		Paragraph p = new Paragraph(baseDirectoryLabel, boldFont10);
		p.add(new Chunk(summary.getBaseDirectory() + "\n", font10));
		p.add(new Chunk(startTimeLabel, boldFont10));
		// Start and stop are epoch milliseconds, shown with the medium time format only and
		// without a date.
		p.add(new Chunk(timeFormat.format(new Date(summary.getStartTime())), font10));
		p.add(new Chunk(stopTimeLabel, boldFont10));
		p.add(new Chunk(timeFormat.format(new Date(summary.getStopTime())), font10));
		p.add(new Chunk(elapsedTimeLabel, boldFont10));
		p.add(new Chunk(formatElapsed(summary.getElapsedTime()) + "\n", font10));
		p.add(new Chunk(locatedFilesTotalLabel, boldFont10));
		p.add(new Chunk(Long.toString(totalLocatedFiles) + "\n", font10));
		d.add(p);
	}
	
	/**
	 * Splits a millisecond count into HH:MM:SS.mmm by repeated remainder and division. Example:
	 * 3723004 gives 4 ms, then 3723 s gives 3 s, then 62 min gives 2 min, then 1 h, printed as
	 * 01:02:03.004.
	 */
	private static String formatElapsed(long time){
		StringBuilder b = new StringBuilder();
		
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int milliseconds = 0;
		
		milliseconds = (int)(time % 1000);
		time /= 1000;
		
		seconds = (int) (time % 60);
		time /= 60;
		
		minutes = (int) time % 60;
		time /= 60;
		
		hours = (int) (time % 60);
		
		// Each field below is zero-padded to two digits, so 5 prints as 05.
		if(hours < 10){
			b.append("0");
		}
		b.append(hours);
		b.append(":");
		
		if(minutes < 10){
			b.append("0");
		}
		b.append(minutes);
		b.append(":");
		
		if(seconds < 10){
			b.append("0");
		}
		b.append(seconds);
		b.append(".");
		
		// Milliseconds are padded to three digits: 4 becomes 004 and 45 becomes 045.
		if(milliseconds < 100){
			b.append("0");
		}
		if(milliseconds < 10){
			b.append("0");
		}
		b.append(milliseconds);
		
		return b.toString();
	}

	private static void addLocatedFilesTable(Document d, List<LocatedFileRecord> locatedFiles) throws DocumentException {
		// Relative widths 5:2:2:2 share the full page width, so the name column gets 5/11 of it
		// and each time column gets 2/11.
		float[] columnWidths = { 5, 2, 2, 2 };
		PdfPTable t = new PdfPTable(columnWidths);
		t.setWidthPercentage(100.0f);
		// Rows marked as header rows are repeated at the top of each page the table continues
		// onto, and ColorBandTableEvent paints them with its header color.
		t.setHeaderRows(3);
		
		PdfPCell header = headerCell(locatedFilesLabel);
		header.setColspan(6);
		t.addCell(header);

		// Column titles fill two rows of four: the filename title over three blank cells, then
		// owner:group and the create, access and modified titles, matching the two-line cells that
		// each file row gets.
		t.addCell(textCell(filenameLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(headerCell(""));
		t.addCell(headerCell(""));
		t.addCell(headerCell(""));
		t.addCell(textCell(ownerGroupLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(createDateLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(accessDateLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(modifiedDateLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		
		Date modified;
		Date create;
		Date access;

		// Each file adds one row of four cells: name over owner:group, then create, access and
		// modified times, each as time over date.
		for (LocatedFileRecord lf : locatedFiles) {
			// File times are epoch milliseconds; unlike dateCell, these cells put the time above
			// the date.
			modified = new Date(lf.getModifiedTime());
			access = new Date(lf.getAccessTime());
			create = new Date(lf.getCreateTime());

			addBorderlessCells(
				t,
				fontCell(joinLines(lf.getFileName(), lf.getOwner() + ":" + lf.getGroup()), font8),		//Filename and owner info
				fontCell(joinLines(timeFormat.format(create), dateFormat.format(create)), font8),
				fontCell(joinLines(timeFormat.format(access), dateFormat.format(access)), font8),
				fontCell(joinLines(timeFormat.format(modified), dateFormat.format(modified)), font8)
			);
		}
		
		// Even rows are green, odd rows blue and header rows dark gray, all drawn at 15% opacity
		// behind the text.
		t.setTableEvent(new ColorBandTableEvent(Color.green, Color.blue, Color.darkGray));
		d.add(t);
	}
	
	/**
	 * A \n inside a Phrase becomes a line break within the cell.
	 */
	private static String joinLines(String line1, String line2){
		return line1 + "\n" + line2;
	}

	public static final void writeLocatedImagesReport(File reportFile,
			UserStatus user, ScanSnapshot scanSnapshot, FlagSet flagSet)
			throws FileNotFoundException, DocumentException {

		// Sections are added in a fixed order; the title, scan date, investigator and notes always
		// appear, and the rest depend on flagSet and on the snapshot's entry sets.
		Document d = createDocument(reportFile, user);

		/*---------- Title ----------*/
		Paragraph p = new Paragraph(locatedImagesTitle, new Font(baseFont, 14,
				Font.BOLD));
		p.setAlignment(Paragraph.ALIGN_CENTER);
		d.add(p);

		d.add(Chunk.NEWLINE);
		d.add(Chunk.NEWLINE);
		/*---------- Scan Date ----------*/
		p = new Paragraph(scanDateLabel, font10);
		// Shows the end date followed by the start date in parentheses, both in the short date
		// format.
		p.add(new Chunk(scanDateFormat.format(scanSnapshot.getEndTime())));
		p.add(new Chunk(" ("));
		p.add(new Chunk(scanDateFormat.format(scanSnapshot.getStartTime())));
		p.add(new Chunk(")"));
		d.add(p);

		d.add(Chunk.NEWLINE);
		/*---------- Investigator ----------*/
		d.add(buildInvestigatorTable(user, scanSnapshot));

		// The note comes from the host match; when it is null, the notes table holds only its
		// heading.
		d.add(Chunk.NEWLINE);
		/*---------- Notes ----------*/
		d.add(buildNotesTable(scanSnapshot.getHost().getMatchNote()));

		d.add(Chunk.NEWLINE);
		/*---------- Computer/network info ----------*/
		if (flagSet.getFollowLinks()) {
			// The system-info and counts tables each carry their own blank line, so skipping one
			// leaves no extra gap.
			d.add(buildScanInfoTable(scanSnapshot.getDetails()));
			d.add(Chunk.NEWLINE);
		}
		/*---------- Summary of file categories/counts ----------*/
		if (flagSet.getIncludeSystem()) {
			d.add(buildCountsTable(scanSnapshot.getHardware()));
			d.add(Chunk.NEWLINE);
		}
		/*----------Table of child pornography files ----------*/
		if (flagSet.getSkipEmpty() && scanSnapshot.getEntries() != null
				&& scanSnapshot.getEntries().size() > 0) {
			// This table needs the flag plus a non-null, non-empty set; getDryRun decides whether
			// thumbnails are tried for its rows.
			d.add(buildFileTable(childPornCategoryLabel, scanSnapshot
					.getEntries(), flagSet.getDryRun()));
		}

		// This blank line is added whether or not either file table appears.
		d.add(Chunk.NEWLINE);
		/*---------- Table of sexual files ----------*/
		if (flagSet.getUseThumbnails() && scanSnapshot.getExtraEntries() != null
				&& scanSnapshot.getExtraEntries().size() > 0) {
			d.add(buildFileTable(sexualCategoryLabel, scanSnapshot
					.getExtraEntries(), flagSet.getDryRun()));
		}

		d.close();
	}

	/**
	 * Create a new Document and return it. If the report file already exists
	 * then it is overwritten.
	 */
	private static Document createDocument(File reportFile, UserStatus user)
			throws DocumentException, FileNotFoundException,
			BadElementException {

		// FileOutputStream truncates an existing file as soon as it is opened, before any page is
		// written.
		Document d = new Document(PageSize.LETTER);
		/*---------- Create the writer ----------*/
		PdfWriter w = PdfWriter.getInstance(d, new FileOutputStream(reportFile));
		/*---------- Page Events ----------*/
		PdfPageEventForwarder f = new PdfPageEventForwarder();
		/* Watermark */
		Image wImage = null;
		// If the logo cannot be converted, the stack trace is printed and WatermarkEvent receives
		// null.
		try {
			wImage = Image.getInstance(logoImage, null, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The forwarder bundles the watermark and footer events into the one event handed to the
		// writer.
		f.addPageEvent(new WatermarkEvent(wImage, 0));
		/* Footer */
		String footer = messages.getMessage("PDFReportGenerator.footer.text", user.getFirstName(), user.getLastName(), new Date()); 
		// The footer text is formatted once, with the user's first and last name and the current
		// time, so every page shows the same timestamp.
		f.addPageEvent(new PageFooterEvent(footer));
		// Registered before open() so that the first page already receives the events.
		w.setPageEvent(f);

		/*---------- Open the document ----------*/
		d.addCreator(companyName);
		// Metadata is set here, before open(), while iText still accepts it.
		d.addCreationDate();
		d.addTitle(scanReportTitle);
		d.open();
		return d;
	}

	private static Element buildFileTable(String tableTitle,
			Set<FileRecord> files, boolean includeThumbnails) {
		// Relative widths 2:5:1.5:1.5:1.5 sum to 11.5, so the path column gets about 43% of the
		// width and the thumbnail column about 17%.
		float[] columnWidths = { 2, 5, 1.5f, 1.5f, 1.5f };
		PdfPTable t = new PdfPTable(columnWidths);
		t.setWidthPercentage(100.0f);
		// Two header rows, the title and the column titles, repeat on each page.
		t.setHeaderRows(2);
		PdfPCell header = headerCell(tableTitle);
		header.setColspan(6);
		t.addCell(header);

		t.addCell(textCell("", tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(filenameLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(createDateLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(accessDateLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t
				.addCell(textCell(modifiedDateLabel, tableHeaderFont,
						Cell.ALIGN_CENTER));

		// Rows follow the set's iteration order; nothing here sorts them.
		for (FileRecord f : files) {
			Image i = null;
			try {
				// A thumbnail is tried only when requested and present; a conversion failure is
				// printed and leaves i null.
				if (includeThumbnails && f.getThumbnail() != null) {
					i = Image.getInstance(f.getThumbnail());
				}
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block runs after success or failure and replaces a null i with the
				// shared icon; if that conversion also fails, i stays null.
				try {
					if (i == null) {
						i = Image.getInstance(iconImage, null, false);
					}
				} catch (BadElementException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The false argument keeps the image at its own size instead of fitting it to the
			// cell, and dateCell with showTime set stacks date over time, the reverse of the
			// located-files table.
			addBorderlessCells(t,
					new PdfPCell(i, false), //thumbnail
					fontCell(f.getFullPath(), font8), //file path
					dateCell(new Date(f.getCreateDate()), font8, true), //create
					dateCell(new Date(f.getLastAccessDate()), font8, true), //access
					dateCell(new Date(f.getModifiedDate()), font8, true) //modified
			);
		}
		t.setTableEvent(new ColorBandTableEvent(Color.green, Color.blue, Color.darkGray));
		return t;
	}

	/**
	 * Clears the border of each given cell in place and adds the cells in argument order; callers
	 * pass exactly as many cells as the table has columns, so each call fills one row.
	 */
	private static void addBorderlessCells(PdfPTable table, PdfPCell... cells) {
		for (PdfPCell c : cells) {
			c.setBorder(Rectangle.NO_BORDER);
			table.addCell(c);
		}
	}

	private static Element buildInvestigatorTable(UserStatus user,
			ScanSnapshot scanSnapshot) {
		// Two columns: the suspect and investigator headings, then one nested cell under each.
		PdfPTable t = new PdfPTable(2);
		t.setWidthPercentage(100.0f);
		SignatureMatch match = scanSnapshot.getHost();
		t.addCell(headerCell(suspectLabel));
		t.addCell(headerCell(investigatorTitle));

		/* Suspect info */
		t.addCell(buildPathCell(match));

		/* Investigator info */
		t.addCell(buildUserCell(user));

		return t;
	}

	private static Element buildCountsTable(CountSummary counts) {
		// Each body column is a nested one-column table with five rows, added in the same order as
		// the column titles. The rows line up only by position, so adding or reordering a row in
		// one of the three builders needs the same change in the other two.
		PdfPTable t = new PdfPTable(3);
		t.setWidthPercentage(100.0f);
		/* Header */
		PdfPCell header = headerCell(summaryTitle);
		header.setColspan(3);
		t.addCell(header);
		/* Column titles */
		t.addCell(textCell(categoryLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(numScannedLabel, tableHeaderFont, Cell.ALIGN_CENTER));
		t.addCell(textCell(numSubmittedLabel, tableHeaderFont,
				Cell.ALIGN_CENTER));
		/* Category */
		t.addCell(buildCategoryCountsCell(counts));
		/* Scanned counts */
		t.addCell(buildFileTypeCountsCell(counts));
		/* Submitted counts */
		t.addCell(buildCountsCell(counts));

		return t;
	}

	private static PdfPCell buildCountsCell(CountSummary counts) {
		PdfPTable t = new PdfPTable(1);
		t.addCell(alignedCell(Integer.toString(counts.getErrorCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(alignedCell(Integer.toString(counts.getPendingCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(alignedCell(Integer.toString(counts.getFailedCount()),
				Cell.ALIGN_RIGHT));
		// The fourth row has no count and shows the not-applicable label instead.
		t
				.addCell(alignedCell(notApplicableLabel,
						Cell.ALIGN_RIGHT));
		// Totals use countCell, which is bold and right-aligned, to set them apart from the plain
		// counts above.
		t.addCell(countCell(Integer.toString(counts.getUnmatchedTotal())));
		return new PdfPCell(t);
	}

	private static PdfPCell buildFileTypeCountsCell(CountSummary counts) {
		PdfPTable t = new PdfPTable(1);
		t.addCell(alignedCell(Integer.toString(counts.getIdenticalCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(alignedCell(Integer.toString(counts.getSimilarCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(alignedCell(Integer.toString(counts.getUniqueCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(alignedCell(Integer.toString(counts.getSkippedCount()),
				Cell.ALIGN_RIGHT));
		t.addCell(countCell(Integer.toString(counts.getMatchedTotal())));
		return new PdfPCell(t);
	}

	private static PdfPCell buildCategoryCountsCell(CountSummary counts) {
		PdfPTable t = new PdfPTable(1);
		t.addCell(categoryCell(safeCategoryLabel, Cell.ALIGN_LEFT));
		t.addCell(categoryCell(sexualCategoryLabel, Cell.ALIGN_LEFT));
		t.addCell(categoryCell(childPornCategoryLabel, Cell.ALIGN_LEFT));
		t.addCell(categoryCell(unknownCategoryLabel, Cell.ALIGN_LEFT));
		t.addCell(categoryCell(totalLabel, Cell.ALIGN_LEFT));
		return new PdfPCell(t);
	}

	private static Element buildScanInfoTable(SessionState scanDetails) {
		// Three headings, then the computer, network and environment cells, added in the same
		// order so that each sits under its heading.
		PdfPTable t = new PdfPTable(3);
		t.setWidthPercentage(100.0f);

		t.addCell(headerCell(computerInfoTitle));
		t.addCell(headerCell(networkInfoTitle));
		t.addCell(headerCell(environmentInfoTitle));
		t.addCell(buildComputerCell(scanDetails.getScanSettings()));
		t.addCell(buildNetworkCell(scanDetails.getViewSettings()));
		t.addCell(buildEnvironmentCell(scanDetails.getSystemInfo()));

		return t;
	}

	private static PdfPCell buildEnvironmentCell(SystemInfo info) {
		// Nested two-column tables pair a bold right-aligned label with a plain left-aligned
		// value; the width ratio sets how much of the column the label takes.
		float[] columnWidths = { 3, 4 };
		PdfPTable t = new PdfPTable(columnWidths);
		t.addCell(labelCell(javaVersionLabel, boldFont8));
		t.addCell(fontCell(info.getJavaVersion(), font8));
		t.addCell(labelCell(userLabel, boldFont8));
		t.addCell(fontCell(info.getUserName(), font8));
		t.addCell(labelCell(homeDirectoryLabel, boldFont8));
		t.addCell(fontCell(info.getUserHome(), font8));
		return new PdfPCell(t);
	}

	private static PdfPCell buildNetworkCell(NetworkInfo info) {
		float[] columnWidths = { 2, 4 };
		PdfPTable t = new PdfPTable(columnWidths);
		t.addCell(labelCell(ipAddressLabel, boldFont8));
		t.addCell(fontCell(info.getAddress(), font8));
		t.addCell(labelCell(macAddressLabel, boldFont8));
		t.addCell(fontCell(info.getUser(), font8));
		return new PdfPCell(t);
	}

	private static PdfPCell buildComputerCell(OsInfo info) {
		float[] columnWidths = { 2, 4 };
		PdfPTable t = new PdfPTable(columnWidths);
		t.addCell(labelCell(nameLabel, boldFont8));
		t.addCell(fontCell(info.getHostname(), font8));
		t.addCell(labelCell(osLabel, boldFont8));
		// Name and version are joined with " v" between them.
		t.addCell(fontCell(info.getOsName() + " v" + info.getOsVersion(), font8));
		t.addCell(labelCell(architectureLabel, boldFont8));
		t.addCell(fontCell(info.getOsArch(), font8));
		return new PdfPCell(t);
	}

	private static Element buildNotesTable(String notes) {
		PdfPTable t = new PdfPTable(1);
		t.setWidthPercentage(100.0f);
		t.getDefaultCell().setBorder(
				Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP
						| Rectangle.BOTTOM);
		t.addCell(headerCell(notesLabel));
		if (notes != null) {
			t.addCell(bareCell(notes, font10, 0,
					Cell.ALIGN_LEFT));
		}

		return t;
	}

	/**
	 * Section headings are 12-point bold, left-aligned and bordered, because textCell keeps
	 * PdfPCell's default box border.
	 */
	private static PdfPCell headerCell(String label) {
		return headerCellWithFont(label, font12Bold);
	}

	private static PdfPCell headerCellWithFont(String label, Font f) {
		return textCell(label, f, Cell.ALIGN_LEFT);
	}

	private static PdfPCell labelCell(String label, Font f) {
		return alignedLabelCell(label, f, Cell.ALIGN_RIGHT);
	}

	private static PdfPCell categoryCell(String label, int align) {
		return alignedLabelCell(label, boldFont10, align);
	}

	private static PdfPCell countCell(String label) {
		return alignedLabelCell(label, boldFont10, Cell.ALIGN_RIGHT);
	}

	/**
	 * Unlike bareCell and alignedLabelCell, this leaves the border on, which is why header and
	 * column-title cells are boxed.
	 */
	private static PdfPCell textCell(String text, Font f, int align) {
		PdfPCell c = new PdfPCell(new Phrase(text, f));
		c.setPadding(2);
		c.setHorizontalAlignment(align);
		return c;
	}

	private static PdfPCell buildUserCell(UserStatus user) {
		PdfPTable t = new PdfPTable(1);
		t.addCell(bodyCell(user.getFirstName() + " " + user.getLastName()));
		t.addCell(bodyCell(user.getEmailAddress()));
		return new PdfPCell(t);
	}

	private static PdfPCell buildPathCell(SignatureMatch match) {
		float[] columnWidths = { 1 };
		PdfPTable t = new PdfPTable(columnWidths);
		t.addCell(bodyCell(match.getDatabaseName()));
		// Street and city go on separate lines; the comma after the city is added only when the
		// city is not null, and two spaces separate the state from the postal code.
		t.addCell(bodyCell(match.getSignature().getStreet()
				+ "\n"
				+ match.getSignature().getCity()
				+ ((match.getSignature().getCity() == null) ? "" : ", ")
				+ match.getSignature().getState() + "  "
				+ match.getSignature().getPostalCode()));
		t.addCell(bodyCell(match.getSignature().getCountry()));
		return new PdfPCell(t);
	}

	private static PdfPCell bodyCell(String text) {
		return fontCell(text, font10);
	}

	/**
	 * Short date, then, when showTime is set, a line break and the medium-format time.
	 */
	private static PdfPCell dateCell(Date date, Font f, boolean showTime) {
		StringBuilder b = new StringBuilder();

		b.append(dateFormat.format(date));
		if (showTime) {
			b.append("\n");
			b.append(timeFormat.format(date));
		}
		return fontCell(b.toString(), f);
	}

	private static PdfPCell alignedCell(String text, int align) {
		return bareCell(text, font10, 4, align);
	}

	private static PdfPCell fontCell(String text, Font f) {
		return bareCell(text, f, 4, Cell.ALIGN_LEFT);
	}

	/**
	 * Borderless cell with 2-point padding; indent shifts the text from the left edge, by 4 for
	 * alignedCell and fontCell and by 0 for notes.
	 */
	private static PdfPCell bareCell(String text, Font f, int indent,
			int align) {
		PdfPCell c = new PdfPCell(new Phrase(text, f));
		c.setBorder(Rectangle.NO_BORDER);
		c.setHorizontalAlignment(align);
		c.setPadding(2);
		c.setIndent(indent);
		return c;
	}

	private static PdfPCell alignedLabelCell(String label, Font f, int align) {
		PdfPCell c = new PdfPCell(new Phrase(label, f));
		c.setHorizontalAlignment(align);
		c.setBorder(Rectangle.NO_BORDER);
		c.setPaddingRight(4);
		c.setPadding(2);
		return c;
	}
}
