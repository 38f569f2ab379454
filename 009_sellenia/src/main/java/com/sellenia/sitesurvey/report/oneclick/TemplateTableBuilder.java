/*
 * Builds one docx4j table from cells added in any order. build first sizes a grid from the cells'
 * rows and spans and records, for each position, the cell that starts there or covers it from a
 * row above. Widths in twips come from the page's document width times the table part, then times
 * each column part. It then walks the grid row by row, emitting one Tc per cell and skipping the
 * columns it spans. The page type, alignment, border style and widths given to the constructor are
 * fixed; only the cell list grows.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.ui.project.PageType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblBorders;
import org.docx4j.wml.TblGrid;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.TblPr;
import org.docx4j.wml.TblWidth;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcPr;
import org.docx4j.wml.TcPrInner;
import org.docx4j.wml.Tr;
import org.jvnet.jaxb2_commons.ppp.Child;

/**
 * Lays out cells on a grid of columns whose widths are parts of the table width, which is itself a
 * part of the page's text width. A cell spanning several columns or rows is merged over them; a
 * grid position no cell covers stays an empty cell.
 */
public class TemplateTableBuilder {

    private static final ObjectFactory factory = new ObjectFactory();

    private final PageType pageType;
    private final JcEnumeration alignment;
    private final STBorder border;
    private final Percentage tableWidth;
    private final Percentage[] columnWidths;
    /**
     * Cells are kept in add order; if two start at the same position, the later one wins in build.
     */
    private final List<TemplateTableCell> cells = new ArrayList<>();

    public TemplateTableBuilder(PageType pageType, JcEnumeration alignment, STBorder border, Percentage tableWidth,
                                Percentage[] columnWidths) {
        this.pageType = pageType;
        this.alignment = alignment;
        this.border = border;
        this.tableWidth = tableWidth;
        this.columnWidths = columnWidths;
    }

    /**
     * Each cell needs a row of at least 0, a rowspan of at least 1 and a column below
     * columnWidths.length; otherwise build throws ArrayIndexOutOfBoundsException when filling the
     * grid.
     */
    public void add(TemplateTableCell cell) {
        cells.add(cell);
    }

    public void buildAndAdd(WordprocessingMLPackage wmlp) {
        // Appends the table at the end of the main document part's content.
        wmlp.getMainDocumentPart().addObject(build(wmlp));
    }

    public Tbl build(WordprocessingMLPackage wmlp) {
        int columns = columnWidths.length;
        // The row count is the furthest row any cell reaches; for example, a cell at row 2 with
        // rowspan 2 gives 4 rows. With no cells, the table gets its grid but no rows.
        int rows = 0;
        for (TemplateTableCell cell : cells) {
            rows = Math.max(rows, cell.getRow() + cell.getRowspan());
        }
        // Which cell starts at a grid position, and which cell covers it from above.
        TemplateTableCell[][] starts = new TemplateTableCell[rows][columns];
        TemplateTableCell[][] covered = new TemplateTableCell[rows][columns];
        for (TemplateTableCell cell : cells) {
            starts[cell.getRow()][cell.getCol()] = cell;
            // Only the start column of each lower row is marked; the cell's colspan is applied
            // again when that covered position is emitted.
            for (int row = cell.getRow() + 1; row < cell.getRow() + cell.getRowspan(); row++) {
                covered[row][cell.getCol()] = cell;
            }
        }

        // Each column is rounded on its own, so the column widths can add up to a few twips more
        // or less than the table width.
        long tableTwips = Math.round(pageType.getDocumentWidthInDxa() * tableWidth.getValue());
        long[] columnTwips = new long[columns];
        for (int column = 0; column < columns; column++) {
            columnTwips[column] = Math.round(tableTwips * columnWidths[column].getValue());
        }

        Tbl table = factory.createTbl();
        table.setTblPr(createTableProperties(tableTwips));
        TblGrid grid = factory.createTblGrid();
        for (long twips : columnTwips) {
            TblGridCol gridCol = factory.createTblGridCol();
            gridCol.setW(BigInteger.valueOf(twips));
            grid.getGridCol().add(gridCol);
        }
        table.setTblGrid(grid);

        for (int row = 0; row < rows; row++) {
            Tr tr = factory.createTr();
            tr.setParent(table);
            for (int column = 0; column < columns; ) {
                TemplateTableCell cell = starts[row][column] != null ? starts[row][column] : covered[row][column];
                // The span is clamped to the columns left and to at least 1; for example, with 4
                // columns, a colspan of 3 at column 3 becomes 1, and a colspan of 0 becomes 1.
                int span = cell == null ? 1 : Math.max(1, Math.min(cell.getColspan(), columns - column));
                long twips = 0;
                for (int c = column; c < column + span; c++) {
                    twips += columnTwips[c];
                }
                Tc tc = factory.createTc();
                tc.setParent(tr);
                TcPr tcPr = factory.createTcPr();
                tcPr.setTcW(width(twips));
                if (span > 1) {
                    TcPrInner.GridSpan gridSpan = factory.createTcPrInnerGridSpan();
                    gridSpan.setVal(BigInteger.valueOf(span));
                    tcPr.setGridSpan(gridSpan);
                }
                // A continuation row gets a vMerge with no value, which WordprocessingML reads as
                // continuing the merge started by "restart" above.
                if (cell != null && cell.getRowspan() > 1) {
                    TcPrInner.VMerge vMerge = factory.createTcPrInnerVMerge();
                    if (cell == starts[row][column]) {
                        vMerge.setVal("restart");
                    }
                    tcPr.setVMerge(vMerge);
                }
                tc.setTcPr(tcPr);
                // Content goes only into the starting cell, and the content objects themselves are
                // attached, so building again re-parents them to the newer table.
                if (cell != null && cell == starts[row][column] && cell.getContent() != null
                        && !cell.getContent().isEmpty()) {
                    for (Child child : cell.getContent()) {
                        child.setParent(tc);
                        tc.getContent().add(child);
                    }
                } else {
                    // A cell holds at least one paragraph.
                    P p = factory.createP();
                    p.setParent(tc);
                    tc.getContent().add(p);
                }
                tr.getContent().add(tc);
                // Advancing by the span skips positions inside a colspan, so a cell that starts
                // there is never emitted.
                column += span;
            }
            table.getContent().add(tr);
        }
        return table;
    }

    /**
     * Applies the same border to all four outer edges and to the inside horizontal and vertical
     * lines.
     */
    private TblPr createTableProperties(long tableTwips) {
        TblPr tblPr = factory.createTblPr();
        tblPr.setTblW(width(tableTwips));
        Jc jc = factory.createJc();
        jc.setVal(alignment);
        tblPr.setJc(jc);
        TblBorders borders = factory.createTblBorders();
        borders.setTop(border());
        borders.setLeft(border());
        borders.setBottom(border());
        borders.setRight(border());
        borders.setInsideH(border());
        borders.setInsideV(border());
        tblPr.setTblBorders(borders);
        return tblPr;
    }

    /**
     * Returns a new object on each call so no JAXB element is shared between the six border
     * setters; in WordprocessingML a border size of 4 means half a point, since sz counts eighths
     * of a point.
     */
    private CTBorder border() {
        CTBorder ctBorder = factory.createCTBorder();
        ctBorder.setVal(border);
        ctBorder.setColor("auto");
        ctBorder.setSz(BigInteger.valueOf(4));
        ctBorder.setSpace(BigInteger.ZERO);
        return ctBorder;
    }

    /**
     * The dxa type means the value is in twentieths of a point, the same unit as the computed
     * twips.
     */
    private static TblWidth width(long twips) {
        TblWidth width = factory.createTblWidth();
        width.setType("dxa");
        width.setW(BigInteger.valueOf(twips));
        return width;
    }
}
