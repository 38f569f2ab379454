/*
 * Inserts into a template paragraph every image attached to the notes of the one access point that
 * the current context resolves to. The constructor resolves that access point and keeps its note
 * container. generate gathers the images from each note in turn and inserts each through the
 * inherited addNoteImage.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNoteContainer;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxAccessPointNote extends DocxNoteImage {

    private final AccessPointNoteContainer apNote;
    
    public DocxAccessPointNote(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxNoteImageTag tag) {
        super(tagSeg, paragraph, tag);
        
        // No specification is passed, so every access point in context counts. Exactly one must
        // exist: zero, or two or more, makes construction throw.
        Iterator<AccessPoint> iter = dataContext.getAccessPointsMatchingContext(tagSeg, null);
        AccessPoint accessPoint = iter.hasNext() ? iter.next() : null;
        
        if (accessPoint == null || iter.hasNext()) {
            throw DocxException.createDataNotUniqueInContext(tagSeg, "ap-note-image");
        }
        
        apNote = accessPoint.getAccessPointNote();
    }
    
    public void generate(WordprocessingMLPackage wmlp) {
        // An access point without a note container leaves the paragraph unchanged.
        if (apNote == null) {
            return;
        }
        
        List<Image> images = new ArrayList<>();
        for (Note n : apNote.getNotes()) {
            loadNoteImages(n, images);
        }
        // Every image goes to the same index, before the previous one, so they are added last
        // first.
        for (int i = images.size() - 1; i >= 0; i--) {
            // With images A, B and C gathered in that order, C is inserted first and A last, so
            // the paragraph reads A, B, C.
            BufferedImage bufImage =  NoteContainerUtils.loadImage(images.get(i).getImageResource());
            addNoteImage(bufImage, wmlp, getTag());
        }
    }

    /**
     * Images are collected in note order, and within a note in image order.
     */
    private void loadNoteImages(Note n, List<Image> images) {
        // Notes without images add nothing to the list.
        if (n.hasImages()) {
            for (Image image : n.getImages()) {
                images.add(image);
            }
        }
    }

    public AccessPointNoteContainer getAccessPointNote() {
        return apNote;
    }
}
