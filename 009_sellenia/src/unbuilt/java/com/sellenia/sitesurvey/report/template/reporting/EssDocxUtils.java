/*
 * Static helpers for building docx4j content. They turn a BufferedImage into a PNG image part and
 * an Inline, size the Inline to a millimetre box while keeping a height-to-width ratio, and insert
 * it as a new run in a paragraph. They also replace or append text in runs. Image callers use them
 * in that order: createInlineImage, then scaleImage, then addInlineImageToParagraph.
 * getLastVisualization turns a missing visualization into a DocxException tied to the tag segment.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.Graphic;
import org.docx4j.dml.GraphicData;
import org.docx4j.dml.picture.Pic;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EssDocxUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(EssDocxUtils.class);

    /**
     * OOXML lengths are in EMUs, and one millimetre is 36000 of them, so 50 mm is 1,800,000 EMU.
     */
    public static final double EMUS_PER_MILLIMETRE = 36000;

    public static void addInlineImageToParagraph(P paragraph, int index, Inline inline) {
        R run = new ObjectFactory().createR();
        // Inserting at the index shifts existing content at and after it one place to the right.
        // Repeated inserts at one index therefore stack newest first.
        paragraph.getContent().add(index, run);
        addInlineImageToRun(run, inline);
    }

    public static void addInlineImageToRun(R run, Inline inline) {
        Drawing drawing = new ObjectFactory().createDrawing();
        run.getContent().add(drawing);
        drawing.getAnchorOrInline().add(inline);
    }

    public static Inline createInlineImage(DocxTagSegment tagSeg, WordprocessingMLPackage wordMLPackage, BufferedImage image) {
        try {
            // The image is stored in the package as a PNG part. The inline gets a fixed filename
            // hint, alt text and the ids 1 and 2, and false means the image is embedded, not
            // linked.
            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(wordMLPackage, imageToBytes(image));
            return imagePart.createImageInline("name", "alternative", 1, 2, false);
        } catch (Exception e) {
            LOGGER.error("Unexpected error when creating inline image", e);
            throw DocxException.createUnknownError(tagSeg, e.toString());
        }
    }

    private static byte[] imageToBytes(BufferedImage image) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // PNG keeps the pixels lossless. The result is the full encoded byte array of the image.
        ImageIO.write(image, "png", buffer);
        buffer.flush();
        byte[] content = buffer.toByteArray();
        buffer.close();
        return content;
    }

    public static void clearTextContentForRun(R run) {
        // Only Text elements are removed. Drawings and other run children stay in place.
        Iterator<Object> i = run.getContent().iterator();
        while (i.hasNext()) {
            Object object = i.next();
            if (object instanceof Text) {
                i.remove();
            }
        }
    }

    public static Text setTextContentForRun(R run, String value) {
        clearTextContentForRun(run);
        return appendTextContentForRun(run, value);
    }

    public static Text appendTextContentForRun(R run, String value) {
        Text text = new Text();
        text.setValue(value);
        text.setParent(run);
        // "preserve" sets xml:space so Word keeps leading, trailing and repeated spaces in the
        // value.
        text.setSpace("preserve");
        run.getContent().add(text);
        return text;
    }

    public static DocxVisualization getLastVisualization(DocxTagSegment tagSeg, DataContext dataContext) {
        DocxVisualization visu = dataContext.getLastVisualization();
        if (visu == null) {
            throw DocxException.createInvalidReferenceToVisualization(tagSeg);
        }
        return visu;
    }

    public static void scaleImage(double desiredWidthInMillis, double desiredHeightInMillis, double imageHeightToWidthRatio, Inline inline) {
        double desiredWidthInEmus = Double.NaN;
        double desiredHeightInEmus = Double.NaN;

        // With both sizes positive, the image is fitted inside the box. A box flatter than the
        // image is height-limited. Example: 100x50 mm box, ratio 0.75: box ratio 0.5 < 0.75, so
        // height = 1,800,000 EMU and width = 1,800,000 / 0.75 = 2,400,000 EMU (about 66.7 mm).
        // Otherwise the width is limited.
        if (desiredWidthInMillis > 0 && desiredHeightInMillis > 0) {
            double desiredRatio = desiredHeightInMillis / desiredWidthInMillis;
            if (desiredRatio < imageHeightToWidthRatio) {
                desiredHeightInEmus = desiredHeightInMillis * EMUS_PER_MILLIMETRE;
                desiredWidthInEmus = desiredHeightInEmus / imageHeightToWidthRatio;
            } else {
                desiredWidthInEmus = desiredWidthInMillis * EMUS_PER_MILLIMETRE;
                desiredHeightInEmus = desiredWidthInEmus * imageHeightToWidthRatio;
            }
        } else if (desiredHeightInMillis > 0) {
            desiredHeightInEmus = desiredHeightInMillis * EMUS_PER_MILLIMETRE;
            desiredWidthInEmus = desiredHeightInEmus / imageHeightToWidthRatio;
        } else if (desiredWidthInMillis > 0) {
            desiredWidthInEmus = desiredWidthInMillis * EMUS_PER_MILLIMETRE;
            desiredHeightInEmus = desiredWidthInEmus * imageHeightToWidthRatio;
        }

        // The extent sets the space the image takes in the text. The Pic's transform extent, when
        // the chain of parents exists, is set to the same size so the picture fills that space.
        // The extent is set as int, the transform as long.
        if (!Double.isNaN(desiredWidthInEmus) && !Double.isNaN(desiredHeightInEmus)) {
            inline.getExtent().setCx((int) Math.round(desiredWidthInEmus));
            inline.getExtent().setCy((int) Math.round(desiredHeightInEmus));
            Graphic graphic = inline.getGraphic();
            GraphicData graphicData = graphic == null ? null : graphic.getGraphicData();
            Pic pic = graphicData == null ? null : graphicData.getPic();
            CTShapeProperties spPr = pic == null ? null : pic.getSpPr();
            CTTransform2D xfrm = spPr == null ? null : spPr.getXfrm();
            CTPositiveSize2D ext = xfrm == null ? null : xfrm.getExt();
            if (ext != null) {
                ext.setCx(Math.round(desiredWidthInEmus));
                ext.setCy(Math.round(desiredHeightInEmus));
            }
        }
    }
}
