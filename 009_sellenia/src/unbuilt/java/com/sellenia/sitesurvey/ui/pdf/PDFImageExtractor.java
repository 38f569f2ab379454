/*
 * Converts PDF pages into SVG files and wraps PDFBox document opening, closing and page lookup.
 * pdfPageToSVG sizes an SVG canvas from the page's media box and rotation. It renders the page
 * into a Batik SVGGraphics2D built on a DOM document, then streams the drawing as UTF-8 to the
 * output path. The helpers are meant to be used in order on one PDDocument: openDocument, then
 * getPages, with each page passed to pdfPageToSVG, and finally closeDocument.
 */
package com.sellenia.sitesurvey.ui.pdf;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFImageExtractor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PDFImageExtractor.class);

    public void pdfPageToSVG(PDPage page, String output) {
        Dimension size;
        PDRectangle mediaBox = page.getMediaBox();
        // The int cast truncates fractional page sizes to whole units.
        size = new Dimension((int) mediaBox.getWidth(), (int) mediaBox.getHeight());
        int pageRotation = page.getRotation();

        // A quarter-turn rotation swaps the canvas axes, e.g. a 612 x 792 media box at 90 degrees
        // gives a 792 x 612 canvas; other rotations keep the media box size.
        if (pageRotation == 90 || pageRotation == 270) {
            size = new Dimension(size.height, size.width);
        }

        try {
            Class<?> documentbuilderClass = Class.forName("org.apache.batik.dom.GenericDOMImplementation");
            Object documentBuilder = documentbuilderClass.getMethod("getDOMImplementation").invoke(null);

            Class<?> documenttypeClass = Class.forName("org.w3c.dom.DocumentType");

            // Builds an empty DOM document in the SVG namespace with root element svg, through
            // reflection on Batik's GenericDOMImplementation, for SVGGraphics2D to draw into.
            Object d = documentBuilder.getClass().getMethod("createDocument", String.class, String.class, documenttypeClass)
                    .invoke(documentBuilder, "http://www.w3.org/2000/svg", "svg", null);

            final SVGGraphics2D svgGenerator = (SVGGraphics2D) SVGGraphics2D.class
                    .getConstructor(Class.forName("org.w3c.dom.Document")).newInstance(d);

            svgGenerator.setSVGCanvasSize(size);

            // render the page into the SVG generator
            PDDocument document = new PDDocument();
            // The page goes into a fresh one-page document so the renderer can address it as page
            // index 0.
            document.addPage(page);
            PDFRenderer renderer = new PDFRenderer(document);
            try {
                renderer.renderPageToGraphics(0, svgGenerator);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }

            boolean useCSS = true; // we want to use CSS style attributes
            OutputStream out = null;
            Writer outputWriter = null;
            try {
                out = new FileOutputStream(output);
                outputWriter = new OutputStreamWriter(out, "UTF-8");
                svgGenerator.stream(outputWriter, useCSS);
            } catch (SVGGraphics2DIOException | FileNotFoundException | UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage());
            } finally {
                // The writer is closed before the stream it wraps; errors from closing are only
                // logged.
                try {
                    if (outputWriter != null) {
                        outputWriter.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        } catch (Exception ex) {
            // Any failure here, including reflection errors, is logged and not rethrown, so
            // callers learn of it only from the log.
            LOGGER.error("PDF to SVG conversion failed", ex);
        }

    }

    /**
     * Opens the PDF
     *    
     * @param file - the PDF as file
     * @return the PDDocument
     * @throws PDFException - if the PDF is encrypted or can't be loaded
     */
    protected PDDocument openDocument(File file) throws PDFException {
        PDDocument pdfDocument = null;
        try {
            pdfDocument = PDDocument.load(file);
            if(pdfDocument.isEncrypted()) {
                throw new PDFException(PDFException.Reason.IS_ENCRYPTED);
            }
        } catch (IOException e) {
            LOGGER.error("can't load pdf: " + file.getAbsolutePath() + ": " + e.getMessage());
            // An IOException is wrapped with no Reason, so getContext() returns null; an encrypted
            // file yields IS_ENCRYPTED instead.
            throw new PDFException(e);
        }
        return pdfDocument;
    }
    
    protected void closeDocument(PDDocument pdfDocument) {
        try {
            // Close errors are only logged, so this method never throws and can be used in a
            // finally block.
            pdfDocument.close();
        } catch (IOException e) {
            LOGGER.error("can't close pdf document: " + e.getMessage());
        }
    }
    
    protected PDPageTree getPages(PDDocument pdfDocument) {
        // The catalog's page tree supplies both the page count and the iterator over the pages.
        PDPageTree pages = pdfDocument.getDocumentCatalog().getPages();
        
        return pages;
    }

}
