/*
 * Models a notes tree row that either wraps a note container or acts as a plain list row, and
 * names itself to match.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class NotesTreeItem extends ListTreeItem {
    private NoteContainer noteContainer = null;

    public NotesTreeItem() {
        super();
    }

    public NotesTreeItem(Map map) {
        super(map);
    }

    public NotesTreeItem(NoteContainer noteContainer) {
        super();
        Objects.requireNonNull(noteContainer);
        this.noteContainer = noteContainer;
    }

    /**
     * A row counts as a note only when built through the NoteContainer constructor, which rejects
     * null.
     */
    public boolean isNote() {
        return noteContainer != null;
    }

    public NoteContainer getNote() {
        return noteContainer;
    }

    @Override
    public String getName() {
        // Note rows take their label from the note text instead of from the parent's name.
        if (isNote()) {
            return NotesTreeBox.getNoteText(noteContainer);
        } else {
            return super.getName();
        }
    }
}
