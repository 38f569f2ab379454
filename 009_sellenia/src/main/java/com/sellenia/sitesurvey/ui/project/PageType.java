/*
 * Pairs each supported paper size with its docx4j paper constant and a document width and height
 * in metres, and converts those metres to dxa or millimetres on request.
 */
package com.sellenia.sitesurvey.ui.project;

import org.docx4j.model.structure.PageSizePaper;

public enum PageType {

    A4(PageSizePaper.A4, 0.170D, 0.239D),
    LETTER(PageSizePaper.LETTER, 0.120D, 0.180D),
    A3(PageSizePaper.A3, 0.250D, 0.373D);

    /**
     * Stored in metres; the dxa and millimetre getters derive their values from these two fields
     * rather than from the docx4j paper constant.
     */
    private final double documentWidthInMetres;
    private final double documentHeightInMetres;
    private final PageSizePaper docxPaper;


    PageType(PageSizePaper docxPaper, double documentWidthInMetres, double documentHeightInMetres) {
        this.documentWidthInMetres = documentWidthInMetres;
        this.docxPaper = docxPaper;
        this.documentHeightInMetres = documentHeightInMetres;
    }

    /**
     * Dxa units per metre.
     */
    private static final double DIST_PER_TAB=56692.9133501147D;

    /**
     * Multiplies metres by the dxa-per-metre factor; for example, the A4 width of 0.170 m gives
     * about 9637.8 dxa.
     */
    public double getDocumentWidthInDxa() {
        return documentWidthInMetres * DIST_PER_TAB;
    }

    public double getDocumentHeightInDxa() {
        return documentHeightInMetres * DIST_PER_TAB;
    }

    /**
     * For example, the A4 width of 0.170 m gives 170 mm.
     */
    public double getDocumentWidthInMillis() {
        return documentWidthInMetres * 1000;
    }
    public double getDocumentHeightInMillis() {
        return documentHeightInMetres * 1000;
    }

    public PageSizePaper getDocxPaper() {
        return docxPaper;
    }

}
