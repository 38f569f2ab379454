/*
 * Context menu that acts on the surveys in the application's active survey selection. The
 * constructor takes its services from the application, creates every menu item once, and keeps a
 * flag that tracks whether any survey is locked. populateActions then fills the menu for the
 * current selection, adding the inspect and notes items only for a single survey. The status items
 * wrap per-track changes with undo entries in an AtomicOperationCommand and record it in the
 * command history. Delete asks for a yes/no confirmation and then removes the data in an
 * unrecorded command.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.os.OS;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.NullTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.sitesurvey.ui.note.EditNotesAction;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.note.NoteReference;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.SurveyManager;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class SelectedSurveysContextMenu extends ContextMenu {

    /**
     * createHeaderMenuItem fills in the selection size, so three selected surveys give the
     * upper-cased surveys title followed by " (3)".
     */
    public static final String HEADER_BASE_TEXT = SurveyListView.SURVEYS_TEXT.toUpperCase() + " (%d)";

    private final SurveyManager surveyService;
    private final SurveyInspector surveyInspector;
    private final CommandHistory commandExecutor;

    private final WindowContext parent;
    /**
     * Mirrors whether the locked-survey set is non-empty; the delete item's disabled state is
     * bound to it.
     */
    private final BooleanProperty hasLockedSurveys;

    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final ObservableList<Survey> selectedSurveys;

    private MenuItem inspectSurveyAction;
    private MenuItem editSurveyNotesAction;
    private MenuItem selectAsPrimaryAction;
    private MenuItem deSelectAsPrimaryAction;
    private MenuItem selectAsSecondaryAction;
    private MenuItem deSelectAsSecondaryAction;
    private MenuItem deleteSurveyAction;

    public SelectedSurveysContextMenu(WindowContext parent, SiteSurveyApplication application) {
        this.parent = parent;
        this.surveyService = application.getSurveyService();
        this.commandExecutor = application.getCommandExecutor();
        this.surveyInspector = application.getSurveyInspector();
        this.imageHandler = application.getNoteImageHandler();
        this.projectService = application.getProjectService();
        // The selection list is held by reference, so each handler reads the selection as it is
        // when the handler runs, not as it was when the menu was built.
        this.selectedSurveys = application.getSurveySelection().getActiveSurveys();

        this.hasLockedSurveys = new SimpleBooleanProperty();
        LockedSurveys lockedSurveys = application.getLockedSurveys();
        // The listener keeps the flag current on later set changes, and the next line seeds it
        // with the present state, since the listener does not fire for it.
        lockedSurveys.lockedSurveys().addListener((SetChangeListener<Object>) change -> hasLockedSurveys.set(!lockedSurveys.lockedSurveys().isEmpty()));
        this.hasLockedSurveys.set(!lockedSurveys.lockedSurveys().isEmpty());

        createActions();
    }

    public void populateActions() {
        ObservableList<MenuItem> actions = getItems();
        // Items are rebuilt from scratch on each call; with an empty selection the menu is left
        // empty.
        actions.clear();

        if (selectedSurveys.isEmpty()) {
            return;
        }

        // Create selected surveys header
        actions.add(createHeaderMenuItem());

        final int selectedSurveyCount = selectedSurveys.size();

        // Inspect and notes act on one survey only, so they are offered only when exactly one
        // survey is selected.
        if (selectedSurveyCount == 1) {
            actions.add(inspectSurveyAction);
            actions.add(editSurveyNotesAction);
            actions.add(new SeparatorMenuItem());
        }

        actions.add(selectAsPrimaryAction);
        actions.add(deSelectAsPrimaryAction);
        actions.add(selectAsSecondaryAction);
        actions.add(deSelectAsSecondaryAction);
        actions.add(new SeparatorMenuItem());

        actions.add(deleteSurveyAction);
    }

    /**
     * The header item has no action handler; it only displays the selection count.
     */
    private MenuItem createHeaderMenuItem() {
        String headerText = String.format(HEADER_BASE_TEXT, selectedSurveys.size());

        MenuItem menuItem = new MenuItem(headerText);

        JavaFXStyle.replaceWithStyleClass(menuItem.getStyleClass(), "header-menu-item", "menu-item");

        return menuItem;
    }

    private MenuItem createMenuItem(String text, EventHandler<ActionEvent> action) {
        return MenuActionUtil.createActionMenuItem(text, action);
    }

    private void createActions() {
        inspectSurveyAction = createInspectSurveyAction();
        editSurveyNotesAction = createEditSurveyNotesAction();
        deleteSurveyAction = createDeleteSurveysAction();
        selectAsPrimaryAction = createSetSurveyStatusAction(true, true);
        deSelectAsPrimaryAction = createSetSurveyStatusAction(true, false);
        selectAsSecondaryAction = createSetSurveyStatusAction(false, true);
        deSelectAsSecondaryAction = createSetSurveyStatusAction(false, false);
    }

    public MenuItem createInspectSurveyAction() {
        return createMenuItem(Messages.getString("SurveyUIFactory.inspectName"), (e) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                // An empty selection falls back to the null survey instead of failing on get(0).
                Survey selectedSurvey = selectedSurveys.isEmpty() ? NullSurvey.getInstance() : selectedSurveys.get(0);
                surveyInspector.inspect(selectedSurvey, selectedSurvey.getFirstTrack().getScanningUnit());
                surveyInspector.show();
            });
        });
    }

    public MenuItem createEditSurveyNotesAction() {
        return createMenuItem(Messages.getString("NotesCellEditor.actionTitle"), (e) -> {
            // Reads the first selected survey, relying on populateActions offering this item only
            // for a single selection.
            EditNotesAction action = new EditNotesAction(
                    Messages.getString("NotesCellEditor.actionTitle"),
                    commandExecutor,
                    NoteReference.forNote(selectedSurveys.get(0).getSurveyNote()),
                    imageHandler,
                    projectService,
                    new SimpleBooleanProperty(false)
            );

            // The notes action is run directly with no event instead of being attached to a
            // control.
            action.handle(null);
        });
    }

    public MenuItem createDeleteSurveysAction() {
        MenuItem deleteAction = createMenuItem(Messages.getString("SurveyUIFactory.deleteSurveysActionName"), (e) -> {

            AtomicBoolean wantsToDelete = new AtomicBoolean(false);

            // Copies the selection before the dialog, so the surveys deleted are those selected
            // when the item was chosen, even if the selection changes while the dialog is open.
            final Set<Survey> surveysToDelete = new HashSet<>(selectedSurveys);

            ContextAlert alert = AlertUtil.createAlert(
                    Alert.AlertType.CONFIRMATION,
                    Optional.of(Messages.getString("SurveyUIFactory.confirmDeleteTitle")),
                    Messages.getString("SurveyUIFactory.confirmDeleteMessage"),
                    ButtonType.YES,
                    ButtonType.NO
            );

            // Waits for the dialog's answer; any answer other than Yes leaves the surveys in
            // place.
            wantsToDelete.set(parent.showAlert(alert).get() == ButtonType.YES);

            if (wantsToDelete.get()) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // All removals run inside one atomic operation command, and it is executed
                    // without being added to the undo history.
                    commandExecutor.executeUnrecorded(
                            new AtomicOperationCommand(() -> {
                                for (Survey surveyToDelete : surveysToDelete) {
                                    surveyService.removeSurveyData(surveyToDelete);
                                }
                            })
                    );
                });
            }
        });

        // Deleting is disabled while any survey is locked, whichever surveys are selected.
        deleteAction.disableProperty().bind(hasLockedSurveys);
        return deleteAction;
    }

    /**
     * When calibrationData is true the item changes the calibration flag, and when false the
     * testing flag; onOff is the value written. The two booleans give four items.
     */
    public MenuItem createSetSurveyStatusAction(boolean calibrationData, boolean onOff) {

        String menuItemName;

        if (calibrationData) {
            if (onOff) {
                menuItemName = Messages.getString("SurveyUIFactory.ess.selectForCalibrating");
            } else {
                menuItemName = Messages.getString("SurveyUIFactory.ess.deselectForCalibrating");
            }
        } else {
            if (onOff) {
                menuItemName = Messages.getString("SurveyUIFactory.ess.selectForTesting");
            } else {
                menuItemName = Messages.getString("SurveyUIFactory.ess.deselectForTesting");;
            }
        }

        // Each click builds a new command, so every use gets its own undo entries.
        return createMenuItem(menuItemName, (e) -> {
            AtomicOperationCommand cmd = new AtomicOperationCommand(
                    createSelectedSurveysStatusTask(calibrationData, onOff)
            );

            executeCommand(cmd);
        });
    }

    private void executeCommand(Command cmd) {
        // On Windows the caller waits until the command has run on the JavaFX thread; on other
        // systems it is only queued. In both cases a CommandException is rethrown as a
        // ProgrammingError.
        if (OS.isWindows()) {
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                try {
                    commandExecutor.executeAndRecord(cmd);
                } catch (CommandException e) {
                    throw new ProgrammingError(e);
                }
            });
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                try {
                    commandExecutor.executeAndRecord(cmd);
                } catch (CommandException e) {
                    throw new ProgrammingError(e);
                }
            });
        }
    }

    private Runnable createSelectedSurveysStatusTask(boolean calibrationData, boolean onOff) {
        return () -> {
            // Applies to every track of every survey that is selected when the command executes,
            // not when the item was clicked.
            selectedSurveys.forEach(survey -> survey.forAllTracks(track -> {
                setStatus(track, calibrationData, onOff);
            }));
        };
    }

    private void setStatus(Track track, boolean calibrationData, boolean onOff) {
        // Null tracks are skipped, so no undo entry is registered for them.
        if (NullTrack.getInstance().equals(track)) {
            return;
        }

        // The previous value is captured before the change, so undo restores each track's own
        // state. For example, a track that was already on returns to on after undoing an "off"
        // change.
        boolean oldValue = calibrationData ? track.isCalibrationData() : track.isTestingData();

        // Registers with the atomic operation that is current while the command runs. The undo
        // entry is added before the value changes, and redo writes onOff again.
        AtomicOperation.current().addUndoable(new Undoable() {

            @Override
            public void undo() {
                if (calibrationData) {
                    track.setCalibrationData(oldValue);
                } else {
                    track.setTestingData(oldValue);
                }
            }

            @Override
            public void redo() {
                if (calibrationData) {
                    track.setCalibrationData(onOff);
                } else {
                    track.setTestingData(onOff);
                }
            }
        });

        if (calibrationData) {
            track.setCalibrationData(onOff);
        } else {
            track.setTestingData(onOff);
        }
    }
}
