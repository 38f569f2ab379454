/*
 * Inserts a single note image from the data context into the paragraph. It loads the image
 * resource and hands the result to the shared addNoteImage in DocxNoteImage, which sizes and
 * places it.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;

import java.awt.image.BufferedImage;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

/**
 * This class is used to handle inserting a note image to the document.
 */
public class DocxImage extends DocxNoteImage
{
    private Image image;

    public DocxImage(DataContext context, DocxTagSegment tagSeg, P paragraph,
            DocxNoteImageTag tag) {

        super(context, tagSeg, paragraph, tag);
        this.image = context.getNoteImage();
    }

    public void generate(WordprocessingMLPackage pkg) {

        // No image in the context means nothing is inserted.
        if (image == null) {
            return;
        }
        loadImage(image, pkg);
    }

    private void loadImage(Image image, WordprocessingMLPackage pkg) {
        // Reads the field, which holds the same object generate passes in. A null load result is
        // ignored by addNoteImage.
        BufferedImage img =
                CustomNoteUtils.loadImage(this.image.getImageResource());
        addNoteImage(img, pkg, getTag());
    }

    public Image getImage() {
        return image;
    }
}
