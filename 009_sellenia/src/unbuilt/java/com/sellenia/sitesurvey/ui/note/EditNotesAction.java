/*
 * A disableable action that opens the matching notes editor for whatever container its
 * NoteReference returns, and whose icon shows whether notes exist. When triggered,
 * showEditNotesView opens EditSurveyNotesView for a SurveyNoteContainer and EditProjectNotesView
 * for ProjectNotes; any other container opens nothing. Each view receives a listener that writes
 * edited fields back through the command history inside one AtomicOperationCommand, setting only
 * the values that differ. update switches between the empty-paper and paper icons, but leaves the
 * graphic of project notes untouched.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.survey.SurveyNoteContainer;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.support.CommandHistory;
import com.sellenia.ui.util.DisableableAction;

import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class EditNotesAction extends DisableableAction {

    /**
     * The images are loaded once and shared. update wraps them in a new ImageView each time,
     * because a JavaFX node can have only one parent.
     */
    private final static Image NO_NOTES_ICON = ThemeIcon.PAPER_EMPTY.getImage();
    private final static Image NOTES_ICON = ThemeIcon.PAPER.getImage();

    final NoteReference noteReference;
    private final ProjectService projectService;
    private final String dialogTitle;
    private final CommandHistory commandExecutor;
    private final NoteImageHandler imageHandler;

    public EditNotesAction(String dialogTitle, CommandHistory commandExecutor, NoteReference noteReference, NoteImageHandler imageHandler, ProjectService projectService, ReadOnlyBooleanProperty disableProperty) {
        super(dialogTitle, disableProperty);
        this.dialogTitle = dialogTitle;
        this.commandExecutor = commandExecutor;
        this.noteReference = noteReference;
        this.imageHandler = imageHandler;
        this.projectService = projectService;

        // With no reference there is no container to inspect, so the initial icon update is
        // skipped.
        if(noteReference == null) {
            return;
        }

        update();
    }

    private void showEditNotesView() {
        // The container is fetched on each click, so the editor always works on whatever the
        // reference currently returns.
        NoteContainer noteContainer = noteReference.getNote();

        if (noteContainer instanceof SurveyNoteContainer) {
            new EditSurveyNotesView(projectService, dialogTitle, createNotesUpdateListener(commandExecutor), imageHandler).show((SurveyNoteContainer) noteContainer);
        } else if (noteContainer instanceof ProjectNotes) {
            new EditProjectNotesView(projectService, dialogTitle, createNotesUpdateListener(commandExecutor), imageHandler).show((ProjectNotes) noteContainer);
        }

        // Refreshes the icon right after the editor opens; surveyNoteUpdated refreshes it again
        // when a survey name is committed.
        update();
    }

    private NotesUpdateListener createNotesUpdateListener(CommandHistory commandExecutor) {
        return new NotesUpdateListener() {
            @Override
            public void surveyNoteUpdated(String surveyName) {
                // The container is re-read and cast when the callback runs, so the cast assumes
                // the reference still yields a SurveyNoteContainer at that moment.
                SurveyNoteContainer surveyNoteContainer = (SurveyNoteContainer) noteReference.getNote();
                // An unchanged name issues no setName call. For example, committing "Floor 1" over
                // "Floor 1" runs a command that changes nothing.
                commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
                    if (!surveyNoteContainer.getName().equals(surveyName)) {
                        surveyNoteContainer.setName(surveyName);
                    }
                }));

                update();
            }

            @Override
            public void projectNoteUpdated(String projectName, String customerName, String projectLocation, String responsiblePerson) {
                ProjectNotes projecNoteContainer = (ProjectNotes) noteReference.getNote();
                // Each of the four fields is compared and set on its own, and all of them are
                // grouped in one atomic command. No update follows, which matches update ignoring
                // the icon of ProjectNotes.
                commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
                    if (!projecNoteContainer.getName().equals(projectName)) {
                        projecNoteContainer.setName(projectName);
                    }
                    if (!projecNoteContainer.getCustomer().equals(customerName)) {
                        projecNoteContainer.setCustomer(customerName);
                    }
                    if (!projecNoteContainer.getLocation().equals(projectLocation)) {
                        projecNoteContainer.setLocation(projectLocation);
                    }
                    if (!projecNoteContainer.getResponsiblePerson().equals(responsiblePerson)) {
                        projecNoteContainer.setResponsiblePerson(responsiblePerson);
                    }
                }));
            }
        };
    }

    public void update() {
        // ProjectNotes keep whatever graphic they have. Any other container gets the paper icon
        // only when containsNotes is true.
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
        return event -> showEditNotesView();
    }
}
