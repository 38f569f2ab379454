/*
 * Collects iText table cells whose text all uses one default font. Callers add cells in order and
 * then read them from getCells, which returns the builder's own list rather than a copy.
 */
package com.sellenia.sitesurvey.report;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Image;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class MultiCellBuilder {

    private final Font defaultFont;
    private final List<Cell> cells;

    public MultiCellBuilder(Font defaultFont) {
        this.defaultFont = defaultFont;
        this.cells = new ArrayList<>();
    }

    public List<Cell> getCells() {
        return cells;
    }

    public void addCellWithText(String text, int columnSpan) {
        Cell cell = new Cell();
        addTextToCell(text, cell);
        cell.setColspan(columnSpan);
        cells.add(cell);
    }

    public void addCellWithText(String text) {
        Cell cell = new Cell();
        addTextToCell(text, cell);
        cells.add(cell);
    }

    private void addTextToCell(String text, Cell cell) {
        cell.add(new Chunk(text, defaultFont));
    }

    /**
     * The same image goes before each text part, and each part ends with a newline. For example,
     * three parts give three image-and-text lines in one cell, and no parts give an empty cell.
     */
    public void addCellWithImageAndTextInRows(BufferedImage image, String... parts) {
        Cell cell = new Cell();
        Image reportImage = ItextUtil.createReportImage(image);
        for(String each : parts) {
            cell.add(new Chunk(reportImage, 0, 0));
            addTextToCell(each + "\n", cell);
        }
        cells.add(cell);
    }

}
