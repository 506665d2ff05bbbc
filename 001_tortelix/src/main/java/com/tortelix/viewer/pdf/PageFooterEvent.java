package com.tortelix.viewer.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.tortelix.common.ResourceLoader;

import java.io.IOException;

import org.apache.commons.resources.Messages;

/**
 * Page event that draws a footer on every page. It places a page-number message at the bottom-left
 * margin, followed by a shared template that receives the total page count when the document
 * closes. A fixed text is aligned to the right margin.
 */
public class PageFooterEvent implements PdfPageEvent {

	/**
	 * Loaded once for the class; supplies the page-number message pattern used in onEndPage.
	 */
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);

	/** A template that will hold the total number of pages. */
	private PdfTemplate template;

	/**
	 * Set in onOpenDocument and used at 8 points by every drawing method, so the document must be
	 * opened before any page ends.
	 */
	private BaseFont font;

	/** The text printed at the right side of the footer. */
	private String footerText = null;

	/**
	 * onEndPage reads the footer text on every page, so changing it through the setter affects
	 * only pages ended afterwards.
	 */
	public PageFooterEvent(String footerText) {
		setFooterText(footerText);
	}

	/**
	 * This method is called at the beginning of a new <CODE>Chapter</CODE>.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 * @param title
	 *            the title of the new <CODE>Chapter</CODE>
	 */

	public void onChapter(PdfWriter writer, Document document, float position, Paragraph title) {
	}

	/**
	 * This method is called at the end of a <CODE>Chapter</CODE>.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 */

	public void onChapterEnd(PdfWriter writer, Document document, float position) { // left empty
	}

	/**
	 * Once Document is closed, the footer will expand the template and print the total page count.
	 */

	public void onCloseDocument(PdfWriter writer, Document document) {
		// Runs after the last page. Every page placed this same template instance, so the count
		// written here appears on all of them.
		template.beginText();
		template.setFontAndSize(font, 8);
		template.setTextMatrix(0, 0);
		// At close the writer's page number is one past the last page, so 5 pages give 6 - 1 = 5.
		template.showText(String.valueOf(writer.getPageNumber() - 1));
		template.endText();
	}

	/**
	 * This method is called when the writer is about to end the page.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 */

	public void onEndPage(PdfWriter writer, Document document) {

		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();

		// Setup the page number text
		String footerText = messages.getMessage("PageNumberAndFooterEvent.page.footer", writer.getPageNumber());

		// We tell the content where to print the text.
		// The param Y is 20 points from the bottom of the document.

		float yPosition = document.bottom() - 20;
		// The template is placed this many points right of the left margin, so the total count
		// follows the message directly. For example, a left margin of 36 and a 40-point message
		// put it at x = 76.
		float textBase = font.getWidthPoint(footerText, 8);
		float space = document.left();

		cb.beginText();
		cb.setFontAndSize(font, 8);

		// Set the text starting position (bottom-left margin)
		cb.setTextMatrix(document.left(), yPosition);

		// Print the page number text
		cb.showText(footerText);
		cb.endText();

		// Add the footerTemplate at the end of the text - (space+textBase)
		cb.addTemplate(template, space + textBase, yPosition);

		// Setup the footer text
		footerText = getFooterText();
		// Measured so the right-hand text ends exactly on the right margin. For example, a right
		// edge of 559 and a width of 100 start the text at 459.
		textBase = font.getWidthPoint(footerText, 8);

		cb.beginText();
		cb.setFontAndSize(font, 8);

		// Set the text starting position (bottom-right margin)
		cb.setTextMatrix(document.right() - textBase, yPosition);

		// Print the footer text
		cb.showText(getFooterText());
		cb.endText();
		// Pairs with saveState above; iText refuses to start a new page while a state is open.
		cb.restoreState();
	}

	/**
	 * This method is called when a <CODE>Chunk</CODE> with a generic tag is written.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param rect
	 *            the <CODE>Rectangle</CODE> containing the <CODE>Chunk</CODE>
	 * @param text
	 *            the text of the tag
	 */

	public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
	}

	/**
	 * This method is called when a <CODE>Document</CODE> is opened.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 */

	public void onOpenDocument(PdfWriter writer, Document document) {
		// Template that later receives the total page count
		template = writer.getDirectContent().createTemplate(100, 100);
		// The box reaches 20 points left of and below the template origin, so marks drawn slightly
		// outside the origin stay visible.
		template.setBoundingBox(new Rectangle(-20, -20, 100, 100));

		try {
			// Built-in Helvetica with CP1252 encoding, not embedded in the file.
			font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * This method is called when a <CODE>Paragraph</CODE> is ready to be written.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 */

	public void onParagraph(PdfWriter writer, Document document, float position) {
	}

	/**
	 * This method is called when a <CODE>Paragraph</CODE> has been written.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 */

	public void onParagraphEnd(PdfWriter writer, Document document, float position) {
	}

	/**
	 * This method is called at the beginning of every new <CODE>Section</CODE>.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 * @param depth
	 *            the current depth of the <CODE>Section</CODE>
	 * @param title
	 *            the title of the <CODE>Section</CODE>
	 */
	public void onSection(PdfWriter writer, Document document, float position, int depth, Paragraph title) {

	}

	/**
	 * This method is called at the end of every <CODE>Section</CODE>.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 * @param position
	 *            the current position of the text cursor in the document
	 */

	public void onSectionEnd(PdfWriter writer, Document document, float position) { // left empty
	}

	/**
	 * This method is called when a new page is started.
	 * 
	 * @param writer
	 *            the <CODE>PdfWriter</CODE> for the current document
	 * @param document
	 *            the current <CODE>Document</CODE>
	 */

	public void onStartPage(PdfWriter writer, Document document) {
	}

	/**
	 * @return the footerText
	 */
	public String getFooterText() {
		return footerText;
	}

	/**
	 * @param footerText
	 *            the footerText to set
	 */
	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

}
