/*
 * Inserts the single note image that the DataContext holds into a template paragraph, through the
 * inherited addNoteImage. When the context holds no image, it does nothing.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;

import java.awt.image.BufferedImage;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxImage extends DocxNoteImage {

    public DocxImage(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxNoteImageTag tag) {
        super(tagSeg, paragraph, tag);
        // The image reference is taken at construction, so later changes to the context's note
        // image do not affect this instance.
        image = dataContext.getNoteImage();
    }
    
    private Image image;
    
    public void generate(WordprocessingMLPackage wmlp) {
        if (image == null) {
            return;
        }
        loadImage(wmlp);
    }

    private void loadImage(WordprocessingMLPackage wmlp) {
        // The image resource is loaded only when generate runs, not when the object is
        // constructed.
        BufferedImage bufferedImage = NoteContainerUtils.loadImage(image.getImageResource());
        addNoteImage(bufferedImage, wmlp, getTag());
    }

    public Image getImage() {
        return image;
    }
}
