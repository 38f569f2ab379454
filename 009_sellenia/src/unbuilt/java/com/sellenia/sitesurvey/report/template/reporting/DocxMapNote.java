/*
 * Puts the images of the data context's current map note into a Word paragraph. The constructor
 * takes the map note from the context once. generate then collects the images of every note in
 * that container in note order and inserts each one through DocxNoteImage.addNoteImage at the
 * paragraph position fixed by the superclass. Nothing is added when the context has no map note or
 * the container holds no images.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

public class DocxMapNote extends DocxNoteImage {

    private final MapNoteContainer mapNote;

    public DocxMapNote(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxNoteImageTag tag) {
        super(tagSeg, paragraph, tag);
        // Captured at construction, so a later change of the context's map note does not affect
        // this instance.
        mapNote = dataContext.getMapNote();
    }

    public void generate(WordprocessingMLPackage wordMLPackage) {
        if (mapNote == null) {
            return;
        }
        loadMapNoteImage(mapNote, wordMLPackage);
    }

    private void loadMapNoteImage(MapNoteContainer mapNoteContainer, WordprocessingMLPackage wordMLPackage){
        // Images are gathered across all notes into one list so the reverse loop below can order
        // them across notes as well as within each note.
        if (mapNoteContainer.containsImages()) {
            List<Image> images = new ArrayList<>();
            for (Note note : mapNoteContainer.getNotes()) {
                images.addAll(note.getImages());
            }
            // Every image goes to the same index, before the previous one, so they are added last
            // first.
            for (int i = images.size() - 1; i >= 0; i--) {
                // A null BufferedImage from loading is passed on and skipped by addNoteImage, so
                // an unloadable image leaves no gap or run.
                BufferedImage src = NoteContainerUtils.loadImage(images.get(i).getImageResource());
                addNoteImage(src, wordMLPackage, getTag());
            }
        }
    }

    public MapNoteContainer getMapNote() {
        return mapNote;
    }

}
