package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): CableNoteContainer.
 */
public class CableNoteContainer {
    private List<CableNote> cableNotes = new ArrayList<>();

    public List<CableNote> getCableNotes() {
        return cableNotes;
    }

    public void setCableNotes(List<CableNote> cableNotes) {
        this.cableNotes = cableNotes;
    }
}
