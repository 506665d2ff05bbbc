/*
 * Paints a translucent band behind each row of a PdfPTable as iText lays it out: header rows get
 * one color, and the remaining rows alternate between two colors by row index.
 */
package com.tortelix.viewer.pdf;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPTableEvent;

import java.awt.Color;

public class ColorBandTableEvent implements PdfPTableEvent {

	private Color headerColor;
	private Color evenColor;
	private Color oddColor;

	public ColorBandTableEvent(Color evenColor, Color oddColor, Color headerColor) {
		super();
		setEvenColor(evenColor);
		setOddColor(oddColor);
		setHeaderColor(headerColor);
	}

	public void tableLayout(PdfPTable table,
			float[][] cellWidths, float[] cellHeights, int headerRows,
			int rowStart, PdfContentByte[] canvases) {
		// The first row's edge positions give the table's left x (first entry) and right x (last
		// entry), so every band spans the full table width.
		float[] widths = cellWidths[0];
		float x1 = widths[0];
		float x2 = widths[widths.length - 1];
		float y1;
		float y2;

		PdfContentByte cb = canvases[PdfPTable.BACKGROUNDCANVAS];
		cb.saveState();
		PdfGState state = new PdfGState();
		float opacity = 0.15f;
		state.setFillOpacity(opacity);
		cb.setLineWidth(0.0f);
		cb.setGState(state);
		float width;
		float height;
		Color c;
		for (int i = 0; i < cellHeights.length - 1; i++) {
			// Row boundaries run from top to bottom, so row i spans from cellHeights[i+1] up to
			// cellHeights[i]; boundaries 700 and 680 give a band at y 680 that is 20 high.
			height = cellHeights[i] - cellHeights[i + 1];
			width = x2 - x1;
			y1 = cellHeights[i + 1];
			y2 = height;
			
			// Parity also counts header rows: with one header row, the first body row is index 1
			// and gets the odd color.
			if (i < headerRows) {
				c = getHeaderColor();
			} else if (i % 2 == 0) {
				c = getEvenColor();
			} else {
				c = getOddColor();
			}
			cb.setColorFill(c);
			cb.rectangle(x1, y1, width, y2);
			cb.fill();
			cb.stroke();
		}

		cb.restoreState();
	}

	public Color getEvenColor() {
		return evenColor;
	}

	public void setEvenColor(Color color) {
		evenColor = color;
	}

	public Color getOddColor() {
		return oddColor;
	}

	public void setOddColor(Color color) {
		oddColor = color;
	}

	public Color getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(Color color) {
		headerColor = color;
	}
}
