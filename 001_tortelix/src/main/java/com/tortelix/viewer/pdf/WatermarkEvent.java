/*
 * Paints one image as a faint watermark beneath the content of each page of an iText PDF.
 * onOpenDocument fixes the image's absolute position from the page size and prepares a graphics
 * state at 5% opacity. onEndPage then draws the image on the under-content layer with that state.
 * With no image set, both handlers return at once, and the other page events do nothing.
 */
package com.tortelix.viewer.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

public class WatermarkEvent implements PdfPageEvent {

	/**
	 * Placement codes compared in onOpenDocument; only the centre case moves the image.
	 */
	public static final int POSITION_CENTER = 0;
	public static final int POSITION_TOP = 1;
	public static final int POSITION_BOTTOM = 2;

	private Image image;
	private PdfGState graphicsState;

	private int position = POSITION_CENTER;

	public WatermarkEvent(Image image, int position) {
		setImage(image);
	}

	public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
	}

	public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {
	}

	public void onCloseDocument(PdfWriter writer, Document document) {
	}

	public void onEndPage(PdfWriter writer, Document document) {
		if (getImage() == null) {
			return;
		}

		// The under-content layer lies beneath the page's normal text. Saving and restoring state
		// keeps the low opacity from reaching later drawing on that layer.
		PdfContentByte over = writer.getDirectContentUnder();
		over.saveState();
		over.setGState(graphicsState);

		try {
			over.addImage(image);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		over.restoreState();
	}

	public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
	}

	public void onOpenDocument(PdfWriter writer, Document document) {
		if (getImage() == null) {
			return;
		}
		Rectangle pageSize = document.getPageSize();

		float x = 0;
		float y = 0;
		float width = image.getWidth();
		float height = image.getHeight();
		float availableWidth = pageSize.getWidth();
		float availableHeight = pageSize.getHeight();

		// On a 595 by 842 point page with a 200 by 100 image, x = 297.5 - 100 = 197.5 and y = 421
		// - 50 = 371. Any other position leaves the image at 0,0, the bottom-left corner.
		if (position == POSITION_CENTER) {
			x = (availableWidth / 2) - (width / 2);
			y = (availableHeight / 2) - (height / 2);
		}

		image.setAbsolutePosition(x, y);

		// Fill and stroke opacity of 0.05 keep the image barely visible, so the page content stays
		// readable.
		graphicsState = new PdfGState();
		graphicsState.setFillOpacity(0.05f);
		graphicsState.setStrokeOpacity(0.05f);
	}

	public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
	}

	public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {
	}

	public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {
	}

	public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {
	}

	public void onStartPage(PdfWriter writer, Document document) {
	}

	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(Image image) {
		this.image = image;
	}

}
