/*
 * Static helpers shared by the reporting handlers for docx4j documents. createInlineImage encodes
 * an AWT image as PNG, stores it as an image part in the package and returns an inline drawing for
 * it. The addInline methods wrap that inline in a drawing inside a new run placed in a paragraph.
 * The text helpers remove or append Text children of a run. getLastVisualization fetches the
 * latest visualization from the data context or throws a DocxException.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;

public class EssDocxUtils
{

    private static final Logger LOGGER = Logger.getLogger(EssDocxUtils.class);

    /**
     * There are 914,400 EMUs per inch in OOXML, and 914,400 / 25.4 gives 36,000 per millimetre.
     */
    public static final double EMUS_PER_MILLIMETRE = 36000.0;

    public static void addInlineImageToParagraph(P paragraph, Inline inline) {
        // Appends at the end of the paragraph.
        addInlineImageToParagraph(paragraph, paragraph.getContent().size(), inline);
    }

    public static void addInlineImageToParagraph(P paragraph, int index, Inline inline) {
        ObjectFactory wmlObjectFactory = new ObjectFactory();
        R run = wmlObjectFactory.createR();
        // The run goes in at index and shifts existing content from that position right. The index
        // must lie between 0 and the content size.
        paragraph.getContent().add(index, run);

        addInlineImageToRun(run, inline);
    }

    public static void addInlineImageToRun(R run, Inline inline) {
        ObjectFactory wmlObjectFactory = new ObjectFactory();
        // The nesting is run, then drawing, then inline. The inline alone does not show in the
        // paragraph.
        Drawing drawing = wmlObjectFactory.createDrawing();

        // Add the drawing to run
        run.getContent().add(drawing);

        // Add the inline image to drawing
        drawing.getAnchorOrInline().add(inline);
    }

    public static Inline createInlineImage(DocxTagSegment tagSeg, WordprocessingMLPackage pkg, BufferedImage img) {
        Inline image = null;

        try {
            byte[] bytes = imageToBytes(img);

            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(pkg, bytes);

            // Every image gets the same ids 1 and 2 and the same name and alternative text.
            int docPrId = 1;
            int cNvPrId = 2;

            image = imagePart
                    .createImageInline("name", "alternative", docPrId, cNvPrId, false);

        } catch(Exception e){
            LOGGER.error("Unexpected error when creating inline image", e);
            throw DocxException.createUnknownError(tagSeg, e.toString());
        }

        return image;
    }

    private static byte[] imageToBytes(BufferedImage img) throws IOException{
        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG keeps the rendered pixels without lossy compression.
        ImageIO.write(img, "png", baos);

        baos.flush();
        bytes = baos.toByteArray();
        baos.close();

        return bytes;
    }

    /**
     * Removes all Text elements from the run.
     */
    public static void clearTextContentForRun(R run) {
        // Removing through the iterator avoids a ConcurrentModificationException. Only Text
        // children go, and drawings and other run content stay.
        Iterator<Object> iterator = run.getContent().iterator();
        while (iterator.hasNext()) {
            Object content = iterator.next();
            if (content instanceof Text) {
                iterator.remove();
            }
        }
    }

    /**
     * Replaces the content of the run with the given text.
     */
    public static Text setTextContentForRun(R run, String text) {
        clearTextContentForRun(run);
        return appendTextContentForRun(run, text);
    }

    /**
     * Appends the given text to the run.
     */
    public static Text appendTextContentForRun(R run, String text) {
        Text textElem = new Text();
        textElem.setValue(text);
        textElem.setParent(run);
        // Without preserve, Word may drop leading and trailing spaces of the value.
        textElem.setSpace("preserve"); // keep all leading and trailing spaces
        run.getContent().add(textElem);
        return textElem;
    }

    public static DocxVisualization getLastVisualization(DocxTagSegment tagSeg, DataContext context) {
        DocxVisualization visu = context.getLastVisualization();
        // A null visualization means no visualization tag came before this one in the template.
        if (visu == null) {
            throw DocxException.createInvalidReferenceToVisualization(tagSeg);
        }
        return visu;
    }
}
