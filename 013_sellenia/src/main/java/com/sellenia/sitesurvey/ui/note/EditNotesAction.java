/*
 * UI action that opens an edit dialog for the note held by a NoteReference and uses its icon to
 * show whether that note has content. The dialog view is chosen once, on the first trigger, from
 * the note's runtime type, and is then reused. Survey and project note views get a listener that
 * writes the edited fields back to the model through the command history when the dialog closes.
 * update() refreshes the icon and is called at construction, when the view is first built, and
 * after name edits.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class EditNotesAction extends DisableableAction {
    private static final Image NO_NOTES_ICON = IconManager.getIconAsJfxImage("paper_empty.png");
    private static final Image NOTES_ICON = IconManager.getIconAsJfxImage("paper.png");
    /**
     * Supplies the note on each use; getNote() is called again at every access rather than held in
     * a field.
     */
    final NoteReference noteReference;
    private final ProjectService projectService;
    private EditNotesView editNotesView;
    private WindowContext parent;
    private String dialogTitle;
    private CommandHistory commandExecutor;
    private NoteImageHandler imageHandler;

    public EditNotesAction(WindowContext parent, String dialogTitle, CommandHistory commandExecutor, NoteReference noteReference,
                           NoteImageHandler imageHandler, ProjectService projectService, ReadOnlyBooleanProperty enabledProperty) {
        super(dialogTitle, enabledProperty);
        this.parent = parent;
        this.dialogTitle = dialogTitle;
        this.commandExecutor = commandExecutor;
        this.noteReference = noteReference;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        // With no reference there is no note to inspect, so the icon is left unset; update()
        // dereferences the reference and cannot run here.
        if (noteReference == null) {
            return;
        }
        update();
    }

    /**
     * Builds the view lazily and caches it, so repeated triggers reuse one view. Access point
     * notes get a view with no update listener; survey and project notes get one built from the
     * command history.
     */
    private EditNotesView getView() {
        if (editNotesView != null) {
            return editNotesView;
        }
        CustomNote note = noteReference.getNote();
        if (note instanceof AccessPointNote) {
            editNotesView = new EditAccessPointNotesView(parent, dialogTitle, imageHandler);
        } else if (note instanceof SurveyNote) {
            editNotesView = new EditSurveyNotesView(parent, dialogTitle, createNotesUpdateListener(commandExecutor), imageHandler);
        } else if (note instanceof ProjectNotes) {
            editNotesView = new EditProjectNotesView(parent, dialogTitle, createNotesUpdateListener(commandExecutor), imageHandler);
        }
        // Re-syncs the icon with the note's current content when the view is first built.
        update();
        return editNotesView;
    }

    /**
     * Each callback reads the current note, casts it to the type its view handles, and hands the
     * writes to the command history as one AtomicOperationCommand. A setter runs only when the new
     * value differs: renaming "Site A" to "Site A" calls no setter.
     */
    private NotesUpdateListener createNotesUpdateListener(CommandHistory commandExecutor) {
        return new NotesUpdateListener() {
            @Override
            public void accessPointNoteUpdated(String title) {
                AccessPointNote note = (AccessPointNote) noteReference.getNote();
                commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                    if (!note.getName().equals(title)) {
                        note.setName(title);
                    }
                }));
                // Refreshes the icon after the write so it matches the note's current state.
                update();
            }

            @Override
            public void surveyNoteUpdated(String name) {
                SurveyNote note = (SurveyNote) noteReference.getNote();
                commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                    if (!note.getName().equals(name)) {
                        note.setName(name);
                    }
                }));
                update();
            }

            @Override
            public void projectNoteUpdated(String name, String customer, String location, String responsiblePerson) {
                // No update() follows this command, because update() skips ProjectNotes and the
                // icon would not change.
                ProjectNotes note = (ProjectNotes) noteReference.getNote();
                commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                    if (!note.getName().equals(name)) {
                        note.setName(name);
                    }
                    if (!note.getCustomer().equals(customer)) {
                        note.setCustomer(customer);
                    }
                    if (!note.getLocation().equals(location)) {
                        note.setLocation(location);
                    }
                    if (!note.getResponsiblePerson().equals(responsiblePerson)) {
                        note.setResponsiblePerson(responsiblePerson);
                    }
                }));
            }
        };
    }

    /**
     * Picks the empty or filled paper icon from containsNotes(); project notes keep whatever
     * graphic they already had. Requires a non-null note reference.
     */
    public void update() {
        if (!(noteReference.getNote() instanceof ProjectNotes)) {
            if (!noteReference.getNote().containsNotes()) {
                setGraphic(new ImageView(NO_NOTES_ICON));
            } else {
                setGraphic(new ImageView(NOTES_ICON));
            }
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each trigger shows the cached view for the note the reference currently returns.
        return event -> getView().show(noteReference.getNote(), projectService);
    }
}
