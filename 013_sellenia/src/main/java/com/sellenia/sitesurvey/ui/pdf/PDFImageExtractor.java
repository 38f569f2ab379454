/*
 * Renders PDF pages to SVG files and wraps the PDFBox calls that open, list and close a document.
 * pdfPageToSVG paints a page with PDFBox's PageDrawer onto a Batik SVGGraphics2D and streams the
 * result as UTF-8 to the given path. For quarter-turn page rotations it swaps the canvas size and
 * applies a translate-then-rotate transform, so the page comes out upright. Failures during
 * conversion are logged and never thrown. openDocument, by contrast, reports load failures and
 * encryption as PDFException. Callers open a document, take its pages, convert each one, and close
 * the document.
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
import java.lang.reflect.Method;
import java.util.List;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdfviewer.PageDrawer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDFImageExtractor {
    private static final Logger LOGGER = Logger.getLogger(PDFImageExtractor.class);

    public void pdfPageToSVG(PDPage page, String ouputPath) {
        LOGGER.debug("converting to svg, hierarchical rotation: "+page.findRotation());
        Dimension pageDimension = page.findMediaBox().createDimension();
        int rotation = page.findRotation();
        // Only quarter-turn rotations swap the canvas width and height; any other value, 180
        // included, is drawn without a transform.
        boolean rotate = rotation==90||rotation==270;
        Dimension orientedPageDimension;
        if (rotate) {
            orientedPageDimension = new Dimension(pageDimension.height, pageDimension.width);
        } else {
            orientedPageDimension = pageDimension;
        }

        try {
            // SVG document and generator are created reflectively
            Class<?> svgGraphics2DClass = SVGGraphics2D.class;
            // Builds an empty SVG DOM document from Batik's GenericDOMImplementation and passes it
            // to the SVGGraphics2D(Document) constructor, all through reflection; a missing class
            // or method surfaces as an exception caught at the end of the method.
            Class<?> batikGenericDOMImplementationClass = Class.forName("org.apache.batik.dom.GenericDOMImplementation");
            Method getDOMImplementation = batikGenericDOMImplementationClass.getMethod("getDOMImplementation");
            Object batikGenericDOMImplementationInstance = getDOMImplementation.invoke(null);
            Method createDocument = batikGenericDOMImplementationInstance.getClass().getMethod("createDocument", String.class, String.class, Class.forName("org.w3c.dom.DocumentType"));
            Object svgDocument = createDocument.invoke(batikGenericDOMImplementationInstance, "http://www.w3.org/2000/svg", "svg", null);
            Object svgGeneratorInstance = svgGraphics2DClass.getConstructor(Class.forName("org.w3c.dom.Document")).newInstance(svgDocument);

            SVGGraphics2D svgGenerator = (SVGGraphics2D) svgGeneratorInstance;
            svgGenerator.setSVGCanvasSize(orientedPageDimension);

            // Graphics2D applies the rotation first and the translation second. For a 600x800 page
            // at 90 degrees, the canvas is 800x600 and a point (x,y) maps to (800-y, x), so (0,0)
            // lands at (800,0). At 270 degrees a point maps to (y, 600-x). Either way the page
            // fills the canvas exactly.
            if (rotate) {
                switch (rotation) {
                    case 90:
                        svgGenerator.translate(orientedPageDimension.getWidth(), 0);
                        break;
                    case 270:
                        svgGenerator.translate(0, orientedPageDimension.getHeight());
                        break;
                }
                svgGenerator.rotate(Math.toRadians(rotation));
                LOGGER.debug("page rotated");
            }
            try {
                // The page is drawn at its unrotated media-box size, and the transform above maps
                // it onto the oriented canvas. A drawing failure is only logged, so whatever was
                // drawn is still streamed to the file.
                new PageDrawer().drawPage(svgGenerator, page, pageDimension);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            OutputStream fos = null;
            Writer out = null;
            try {
                fos = new FileOutputStream(new File(ouputPath));
                out = new OutputStreamWriter(fos, "UTF-8");
                svgGenerator.stream(out, true /* use css */);
            } catch (SVGGraphics2DIOException | FileNotFoundException | UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage());
            } finally {
                try {
                    out.close();
                    fos.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.error("PDF to SVG conversion failed", e);
        }
    }

    /**
     * An encrypted document ends in PDFException IS_ENCRYPTED. A load failure is logged and ends in
     * a PDFException carrying the IOException.
     */
    protected PDDocument openDocument(File pdfFile) throws PDFException {
        PDDocument document = null;
        try {
            document = PDDocument.load(pdfFile);
            // The encryption check runs only after a successful load. Its PDFException is not an
            // IOException, so it passes through the catch unchanged.
            if (document.isEncrypted()) {
                throw new PDFException(PDFException.Reason.IS_ENCRYPTED);
            }
        } catch (IOException e) {
            LOGGER.error("can't load pdf: "+pdfFile.getAbsolutePath()+": "+e.getMessage());
            throw new PDFException(e);
        }
        return document;
    }

    /**
     * Close errors are logged rather than thrown, so callers can invoke this from a finally block
     * without handling IOException.
     */
    protected void closeDocument(PDDocument document) {
        try {
            document.close();
        } catch (IOException e) {
            LOGGER.error("can't close pdf document: "+e.getMessage());
        }
    }

    /**
     * PDFBox's getAllPages returns every page of the document's page tree in document order.
     */
    protected List<PDPage> getPages(PDDocument document) {
        return document.getDocumentCatalog().getAllPages();
    }
}
