package com.tortelix.viewer.report.pdf;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPTableEvent;

import java.awt.Color;

/**
 * A PdfPTableEvent that colorizes alternate rows of a table
 */
public class RowShadingEvent implements PdfPTableEvent {

  private Color evenRowColor;
  private Color oddRowColor;
  private Color headerRowColor;

  /**
   * Constructs a new instance for the specified colors.
   */
  public RowShadingEvent(Color evenRowColor, Color oddRowColor, Color headerRowColor) {
    setEvenRowColor(evenRowColor);
    setOddRowColor(oddRowColor);
    setHeaderRowColor(headerRowColor);
  }

  @Override
  public void tableLayout(PdfPTable table, float[][] widths, float[] heights, int headerRows, int rowStart, PdfContentByte[] canvases) {
    float[] columnDimensions = widths[0];

    // Work with the background canvas
    PdfContentByte canvas = canvases[1];
    canvas.saveState();
    PdfGState gs = new PdfGState();
    gs.setFillOpacity(.15f);
    canvas.setLineWidth(0);
    canvas.setGState(gs);

    // Left edge and full width of the table
    float x = columnDimensions[0];
    float width = columnDimensions[columnDimensions.length - 1] - x;
    // Shade each row; header rows get their own color
    for (int row = 0; row < heights.length - 1; ++row) {
      Color color = null;
      float delta = heights[row] - heights[row + 1];
      float y = heights[row + 1];
      if (row < headerRows)
        color = getHeaderRowColor();
      else if (row % 2 == 0) {
        color = getEvenRowColor();
      } else {
        color = getOddRowColor();
      }

      canvas.setColorFill(color);
      canvas.rectangle(x, y, width, delta);
      canvas.fill();
      canvas.stroke();
    }
    canvas.restoreState();
  }

  /**
   * @return the evenRowColor
   */
  public Color getEvenRowColor() {
    return evenRowColor;
  }

  /**
   * @param evenRowColor the evenRowColor to set
   */
  public void setEvenRowColor(Color evenRowColor) {
    this.evenRowColor = evenRowColor;
  }

  /**
   * @return the oddRowColor
   */
  public Color getOddRowColor() {
    return oddRowColor;
  }

  /**
   * @param oddRowColor the oddRowColor to set
   */
  public void setOddRowColor(Color oddRowColor) {
    this.oddRowColor = oddRowColor;
  }

  /**
   * @return the headerRowColor
   */
  public Color getHeaderRowColor() {
    return headerRowColor;
  }

  /**
   * @param headerRowColor the headerRowColor to set
   */
  public void setHeaderRowColor(Color headerRowColor) {
    this.headerRowColor = headerRowColor;
  }
}
