package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): PictureNoteContainer.
 */
public class PictureNoteContainer {
    private List<PictureNote> pictureNotes = new ArrayList<>();

    public List<PictureNote> getPictureNotes() {
        return pictureNotes;
    }

    public void setPictureNotes(List<PictureNote> pictureNotes) {
        this.pictureNotes = pictureNotes;
    }
}
