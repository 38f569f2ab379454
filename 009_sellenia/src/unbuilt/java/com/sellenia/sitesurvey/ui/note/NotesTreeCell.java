/*
 * A tree cell that draws note items with a NotesTreeBox and leaves every other item to
 * ListTreeCell. Each cell builds at most one box and reuses it as the cell is recycled for other
 * notes.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;

import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class NotesTreeCell extends ListTreeCell<NotesTreeItem> {

    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final MapModel mapModel;
    private NotesTreeBox notesTreeBox;

    public NotesTreeCell(NoteImageHandler noteImageHandler,
                         ProjectService projectService,
                         MapModel mapModel,
                         Map<com.sellenia.survey.model.map.Map, Boolean> mapExpandedState) {
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;
    }

    @Override
    protected void updateItem(NotesTreeItem item, boolean empty) {
        // The base class handles empty and non-note items first; for a note, its graphic is then
        // replaced with the box.
        super.updateItem(item, empty);
        if (!empty && item != null && item.isNote()) {
            setGraphic(createNoteNode(item.getNote()));
        }
    }

    private Node createNoteNode(NoteContainer note) {
        // Only cells that actually display a note build a box, and later notes reuse it.
        if (notesTreeBox == null) {
            notesTreeBox = new NotesTreeBox(noteImageHandler, projectService, mapModel);
        }
        notesTreeBox.updateItem(note);
        return notesTreeBox;
    }

    @Override
    public Node getRootNode() {
        // A new label is created on each call.
        return new Label(NotesListView.NOTES_TEXT);
    }

}
