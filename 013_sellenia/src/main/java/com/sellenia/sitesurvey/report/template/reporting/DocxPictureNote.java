package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;

import java.util.ArrayList;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

/**
 * This class is used to handle inserting notes with images into the document.
 */
public class DocxPictureNote extends DocxNoteImage
{
    private final PictureNote pictureNote;

    public DocxPictureNote(DataContext context, DocxTagSegment tagSeg,
            P paragraph, DocxNoteImageTag tag) {

        super(context, tagSeg, paragraph, tag);
        this.pictureNote = context.getPictureNote();
    }

    public void generate(WordprocessingMLPackage pkg) {

        // With no picture note in the context, nothing is inserted.
        if (pictureNote == null) {
            return;
        }

        loadPictureNoteImage(pictureNote, pkg);
    }

    private void loadPictureNoteImage(PictureNote pictureNote,
            WordprocessingMLPackage pkg) {
        // Each image of each note goes to the same captured index, so every new run is placed
        // before the previous one. The images are therefore added in reverse iteration order, so
        // they appear in iteration order. Images that fail to load are skipped by addNoteImage.
        if (pictureNote.notesContainImages()){
            List<Image> images = new ArrayList<Image>();
            for (Note note : pictureNote.getNotes()) {
                for (Image image : note.getImages()) {
                    images.add(image);
                }
            }
            for (int i = images.size() - 1; i >= 0; i--) {
                addNoteImage(CustomNoteUtils.loadImage(images.get(i).getImageResource()),
                        pkg, getTag());
            }
        }

    }

    public PictureNote getPictureNote() {
        return pictureNote;
    }
}
