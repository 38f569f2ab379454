/*
 * Adds picture note entries to the handle popup menu. It gathers the distinct picture notes behind
 * the selected handles. With none it adds nothing, with several it adds an empty group, and with
 * exactly one it adds a view action. That action opens the picture notes editor on the AWT thread.
 * When the editor closes, the action removes the note through the manager if the note no longer
 * contains any notes.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.note.EditPictureNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class PictureNotePopupMenuContributor implements HandlePopupMenuContributor {
    final ProjectService projectService;
    final NoteImageHandler imageHandler;
    final PictureNoteManager pictureNoteService;

    public PictureNotePopupMenuContributor(NoteImageHandler imageHandler,
            ProjectService projectService,
            PictureNoteManager pictureNoteService) {
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.pictureNoteService = pictureNoteService;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        List<PictureNote> notes = selectedPictureNotes(handleSystem);

        // An empty selection returns before beginGroup, so no group is opened.
        if (notes == null || notes.isEmpty()) {
            return;
        }

        builder.beginGroup();

        // With two or more notes the group is begun and ended with nothing in it.
        if (notes.size() == 1) {
            final PictureNote note = notes.get(0);
            builder
                    .add(new BaseAction(Messages.getString("ViewNotesAction.Name")) {
                        @Override
                        public Consumer<ActionEvent> eventHandler() {
                            // The JavaFX action event hands work off to the AWT thread, where the
                            // editor is created and shown.
                            return event -> SwingUtilitiesSellenia
                                    .runInAwtThread(() -> {
                                        // A new editor is built on each click, and its parent
                                        // window is looked up from the builder's parent node at
                                        // that moment, not when the menu was built.
                                        EditPictureNotesView editCustomNotesView
                                                = new EditPictureNotesView(
                                                        WindowContext
                                                                .getWindowParentForNode(builder
                                                                        .getParent()),
                                                        imageHandler);

                                        // Added before showDialog so that the listener is in place
                                        // when the dialog closes.
                                        editCustomNotesView
                                                .addCloseListener(() -> {
                                                    // A note left with no notes inside is deleted
                                                    // directly through the manager, not through a
                                                    // command.
                                                    if (!note.containsNotes()) {
                                                        pictureNoteService.removeNote(note);
                                                    }
                                                });

                                        editCustomNotesView
                                                .showDialog(note, projectService);
                                    });
                        }
                    });
        }

        builder.endGroup();
    }

    /**
     * distinct collapses several handles for the same note by PictureNote equality, so one note
     * reached through two handles still counts as one.
     */
    private List<PictureNote> selectedPictureNotes(HandleSystem handleSystem) {
        return handleSystem.selectedHandles()
                .filter(PictureNoteHandle.class::isInstance)
                .map(PictureNoteHandle.class::cast)
                .map(PictureNoteHandle::getPictureNote).distinct()
                .collect(Collectors.toList());
    }

}
