/*
 * Shared base for note-image handlers. It keeps the paragraph, the tag and the paragraph's content
 * size at construction, which serves as the insertion index. Subclasses load images and call
 * addNoteImage for each one. That method resolves the display size, optionally resamples the
 * pixels to the tag's resolution width, builds an inline image and inserts it. Every call inserts
 * at the same index, so each new image lands before the ones added earlier.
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

public abstract class DocxNoteImage
{
    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxNoteImageTag tag;
    private final int index;

    public DocxNoteImage(DataContext context, DocxTagSegment tagSeg, P paragraph,
            DocxNoteImageTag tag) {

        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        // Captured once, so every image from this handler is inserted at this one position.
        this.index = paragraph.getContent().size();
    }

    /**
     * Height is fixed at -1, so only the requested width drives the scale. For example, a 1200×900
     * image with width 600 gives scale 0.5 and a 600×450 result. A width of zero or less keeps
     * scale 1.0 and resamples at the original size.
     */
    private BufferedImage scaleImageForResolution(BufferedImage image,
            Optional<Integer> widthPx) {
        if (!widthPx.isPresent()) {
            return image;
        }
        final double width = widthPx.get();
        final double height = -1;
        double scale = 1.0;
        if (width > 0 && height > 0) {
            scale = Math.max(width / image.getWidth(), height / image.getHeight());
        } else if (width > 0) {
            scale = width / image.getWidth();
        } else if (height > 0) {
            scale = height / image.getHeight();
        }
        int scaledWidth = (int) Math.round(image.getWidth() * scale);
        int scaledHeight = (int) Math.round(image.getHeight() * scale);
        // getScaledInstance returns a plain AWT Image, which ImageUtil turns back into a
        // BufferedImage for PNG encoding.
        Image scaledImg = image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_DEFAULT | Image.SCALE_SMOOTH);
        return ImageUtil.toBufferedImage(scaledImg);
    }

    private Optional<Double> calculateValueInMillis(Optional<Double> millis, Optional<Double> inches){
        if (!millis.isPresent() && inches.isPresent()){
            return Optional.of(inches.get() * 25.4);
        }
        return millis;
    }

    public void addNoteImage(BufferedImage img, WordprocessingMLPackage pkg,
            DocxNoteImageTag tag) {
        if (img != null) {
            Optional<Double> widthInMillis = calculateValueInMillis(tag.getWidthInMillis(), tag.getWidthInInches());
            Optional<Double> heightInMillis = calculateValueInMillis(tag.getHeightInMillis(), tag.getHeightInInches());
            // Resampling happens before the ratio is taken, but a uniform scale changes the ratio
            // only by rounding.
            img = scaleImageForResolution(img, tag.getResolutionWidth());
            double heightWidthRatio = ((double) img.getHeight()) / img.getWidth();
            Inline image = EssDocxUtils.createInlineImage(tagSeg, pkg, img);
            DocxVisualization.scaleIamge(widthInMillis, heightInMillis, heightWidthRatio, image);
            EssDocxUtils.addInlineImageToParagraph(paragraph, index, image);
        }
    }

    public DocxNoteImageTag getTag() {
        return tag;
    }
}
