/*
 * Base for placing note images into a paragraph. It records the paragraph's content size at
 * construction as a fixed insertion point. Each added image is rescaled to the tag's resolution
 * width, turned into a docx inline image, sized to the tag's millimetre box and inserted as a new
 * run at that point. Because the point never moves, each later image lands before the earlier
 * ones; subclasses add images in reverse to keep the order they want.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Optional;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public abstract class DocxNoteImage {

    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxNoteImageTag tag;
    private final int index;

    public DocxNoteImage(DocxTagSegment tagSeg, P paragraph, DocxNoteImageTag tag) {
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // The content size at construction is the end of the paragraph at that moment. Content
        // added to the paragraph afterwards stays after the inserted images.
        this.index = paragraph.getContent().size();
    }

    private BufferedImage scaleImageForResolution(BufferedImage imageIn, Optional<Integer> idealWidth) {
        double desiredScale = -1;
        double desiredHeight = -1;
        // desiredHeight stays -1 here, so the scale comes from the width alone: a positive ideal
        // width gives width divided by image width, and any other value gives 1.0. Example: ideal
        // width 800 and a 1600x1200 image gives scale 0.5 and an 800x600 result. An absent ideal
        // width returns the input unchanged.
        if (idealWidth.isPresent()) {
            double width = idealWidth.get();
            if (width > 0 && desiredHeight > 0) {
                desiredScale = Math.max(width / imageIn.getWidth(), desiredHeight / imageIn.getHeight());
            } else if (width > 0) {
                desiredScale = width / imageIn.getWidth();
            } else if (desiredHeight > 0) {
                desiredScale = desiredHeight / imageIn.getHeight();
            } else {
                desiredScale = 1.0;
            }
            // Both dimensions are rounded from the same scale, so the aspect ratio holds to within
            // a pixel. ImageUtil converts the AWT Image back to a BufferedImage for PNG encoding.
            Image scaledImage = imageIn.getScaledInstance((int) Math.round(imageIn.getWidth() * desiredScale), (int) Math.round(imageIn.getHeight() * desiredScale), Image.SCALE_DEFAULT | Image.SCALE_SMOOTH);
            return ImageUtil.toBufferedImage(scaledImage);
        } else {
            return imageIn;
        }
    }

    public void addNoteImage(BufferedImage noteImage, WordprocessingMLPackage wordMLPackage, DocxNoteImageTag tag) {
        if (noteImage != null) {
            // The resolution width comes from the tag argument, while the millimetre box below
            // comes from the tag held by this instance.
            BufferedImage image = scaleImageForResolution(noteImage, tag.getResolutionWidth());
            Inline inline = EssDocxUtils.createInlineImage(tagSeg, wordMLPackage, image);

            // The ratio is taken from the rescaled image, so the docx size keeps the picture's
            // proportions. Example: 800x600 gives 0.75.
            double imageHeightToWidthRatio = ((double) image.getHeight()) / ((double) image.getWidth());
            EssDocxUtils.scaleImage(this.tag.getWidthInMillis(), this.tag.getHeightInMillis(), imageHeightToWidthRatio, inline);
            EssDocxUtils.addInlineImageToParagraph(paragraph, index, inline);
        }
    }

    public DocxNoteImageTag getTag() {
        return tag;
    }
}
