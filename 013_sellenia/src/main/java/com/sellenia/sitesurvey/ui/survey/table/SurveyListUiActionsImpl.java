/*
 * Builds the context-menu actions for a table of survey tracks and runs the chosen action against
 * the survey model. getActions picks which actions to offer based on how many tracks are selected,
 * and each action's doAction either opens another tool or wraps model changes in an
 * AtomicOperationCommand executed through the shared CommandHistory. Flag changes go through
 * setFlagFinal, which records an Undoable on the current atomic operation before changing the
 * track, so every flag change can be undone and redone. A shared hasLockedSurveys property, kept
 * in step with the LockedSurveys set, disables the delete action while any survey is locked.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.os.OS;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.EditNotesAction;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.note.NoteReference;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.MACAddress;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.SetChangeListener;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import javax.swing.SwingUtilities;

public class SurveyListUiActionsImpl implements SurveyListUiActions {
    
    final SurveyRepositorySync surveyService;
    final SurveyInspector surveyInspector;
    /**
     * Executes and records commands; used by executeCommand and by the delete and note actions.
     */
    final CommandHistory commandExecutor;
    final SurveyRepository surveyRepository;
    final WindowContext parent;
    /**
     * True while the locked-survey set is non-empty; bound into each delete action's disabled
     * state.
     */
    final BooleanProperty hasLockedSurveys;
    final NoteImageHandler imageHandler;
    final ProjectService projectService;
    
    public SurveyListUiActionsImpl(WindowContext parent, SurveyRepository surveyRepository,
            SurveyRepositorySync surveyService, CommandHistory commandExecutor,
            SurveyInspector surveyInspector, NoteImageHandler imageHandler, ProjectService projectService,
            LockedSurveys surveys) {
        this.surveyRepository = surveyRepository;
        this.surveyService = surveyService;
        this.commandExecutor = commandExecutor;
        this.surveyInspector = surveyInspector;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.parent = parent;
        
        hasLockedSurveys = new SimpleBooleanProperty();
        // The listener runs only on later changes to the set, so the value is also set once below
        // to reflect surveys already locked at construction.
        surveys.lockedSurveys().addListener(new SetChangeListener<ID>() {
            @Override
            public void onChanged(javafx.collections.SetChangeListener.Change<? extends ID> change) {
                hasLockedSurveys.set(!surveys.lockedSurveys().isEmpty());
            }
        });
        hasLockedSurveys.set(!surveys.lockedSurveys().isEmpty());
    }
    
    /**
     * One menu entry: a label, separator hints for the menu builder, optional nested sub-actions
     * and a disabled flag that subclasses or callers may bind.
     */
    public abstract static class SurveyListUiAction {
        private final String name;
        private final boolean addSeparatorBefore;
        private final boolean addSeparatorAfter;
        private final List<SurveyListUiAction> subActions;
        /**
         * Starts false, so an action is enabled unless something binds or sets this property.
         */
        private final BooleanProperty disabled = new SimpleBooleanProperty();
        
        public SurveyListUiAction(String name, boolean addSeparatorBefore, boolean addSeparatorAfter) {
            this.name = name;
            this.addSeparatorBefore = addSeparatorBefore;
            this.addSeparatorAfter = addSeparatorAfter;
            this.subActions = new LinkedList<>();
        }
        
        public String getName() {
            return name;
        }
        
        public abstract void doAction();
       
        public boolean isAddSeparatorBefore() {
            return this.addSeparatorBefore;
        }

        public boolean isAddSeparatorAfter() {
            return this.addSeparatorAfter;
        }

        /**
         * Sub-actions keep insertion order, which is the order they are returned by getSubActions.
         */
        void addSubActoin(SurveyListUiAction action) {
            this.subActions.add(action);
        }
        
        public List<SurveyListUiAction> getSubActions() {
            // Returns a read-only view, so callers can list the sub-actions but only this class
            // and its package can add them.
            return Collections.unmodifiableList(subActions);
        }
        
        protected BooleanProperty disabledPropery() {
            return disabled;
        }
    }

    @Override
    public SurveyListUiAction createInspectAction(List<SurveyListUiTrack> tracks) {
        // Separator after, no separator before.
        return new SurveyListUiAction(Messages.getString("SurveyUIFactory.inspectName"), false, true) {
            @Override
            public void doAction() {
                // Activation is handed to the Swing event thread instead of running on the thread
                // that invoked the action.
                SwingUtilities.invokeLater(() -> surveyInspector.activate());
            }
        };
        
    }

    @Override
    public SurveyListUiAction createSetTrackFlagAction(List<SurveyListUiTrack> tracks, boolean calibration, boolean state) {
        // The label comes from the two flags, for example calibration true with state false gives
        // the deselect-for-calibrating text.
        String label;
        if (calibration) {
            if (state) {
                label = Messages.getString("SurveyUIFactory.ess.selectForCalibrating");
            } else {
                label = Messages.getString("SurveyUIFactory.ess.deselectForCalibrating");
            }
        } else {
            if (state) {
                label = Messages.getString("SurveyUIFactory.ess.selectForTesting");
            } else {
                label = Messages.getString("SurveyUIFactory.ess.deselectForTesting");
            }
        }
        
        // The top-level action applies the flag to exactly the selected tracks, the same as the
        // first sub-action.
        SurveyListUiAction action = new SurveyListUiAction(label, false, false) {
            @Override
            public void doAction() {
                executeCommand(new AtomicOperationCommand(createSelectedFlagTask(tracks, calibration, state)), false);
            }
        };
        // Scope sub-actions are offered only for a single selected track, because the survey and
        // device scopes are taken from that one track.
        if (tracks.size() == 1) {
            action.addSubActoin(new SurveyListUiAction(Messages.getString("SurveyUIFactory.forSelection"), false, false) {
                @Override
                public void doAction() {
                    executeCommand(new AtomicOperationCommand(
                            createSelectedFlagTask(tracks, calibration, state)), false);
                }
            });
            action.addSubActoin(new SurveyListUiAction(
                    Messages.getString("SurveyUIFactory.forSelectedSurvey"), false, false) {
                @Override
                public void doAction() {
                    executeCommand(new AtomicOperationCommand(
                            createSelectedSurveyFlagTask(tracks, calibration, state)), false);
                }
            });
            // The device name of the single selected track replaces the ${device} placeholder in
            // the sub-action label.
            String formattedDeviceName =
                    tracks.get(0).getTrack().getScanningUnit().getFormattedDeviceName();
            action.addSubActoin(new SurveyListUiAction(
                    Messages.getString("SurveyUIFactory.forSelectedDevice").replace("${device}", formattedDeviceName), false,
                    false) {
                @Override
                public void doAction() {
                    executeCommand(new AtomicOperationCommand(
                            createSelectedDeviceFlagTask(tracks, calibration, state)), false);
                }
            });
        }

        return action;
	}
    
    /**
     * Returns a task that flags each selected track; it is meant to run inside an
     * AtomicOperationCommand so setFlagFinal has a current operation to record into.
     */
    Runnable createSelectedFlagTask(List<SurveyListUiTrack> tracks, boolean calibration, boolean state) {
        return new Runnable() {
            public void run() {
                for (SurveyListUiTrack track : tracks) {
                    setFlagFinal(track.getTrack(), calibration, state);
                }
            }
        };
    }
    
    /**
     * Widens the scope to every track recorded in the survey of the first selected track; with an
     * empty list the call to next below would throw.
     */
    Runnable createSelectedSurveyFlagTask(List<SurveyListUiTrack> tracks, boolean calibration, boolean state) {
        return new Runnable() {
            public void run() {
                Iterator<Track> it = tracks.iterator().next().getSurvey().getRecording().trackIterator();
                while (it.hasNext()) {
                    Track track = it.next();
                    setFlagFinal(track, calibration, state);
                }
            }
        };
    }
    
    /**
     * The device is identified by the MAC address of the first selected track's scanning unit;
     * every repository survey is scanned and each track whose unit's address is equal gets the
     * flag.
     */
    Runnable createSelectedDeviceFlagTask(List<SurveyListUiTrack> tracks, boolean calibration, boolean state) {
        return new Runnable() {
            public void run() {
                // Flags every track in every survey recorded with the same scanning device
                MACAddress macAddress = tracks.iterator().next().getTrack().getScanningUnit().getMacAddress();
                for (Survey survey : surveyRepository.listAll()) {
                    Iterator<Track> it = survey.getRecording().trackIterator();
                    while (it.hasNext()) {
                        Track track = it.next();
                        MACAddress candidate = track.getScanningUnit().getMacAddress();
                        if (candidate.equals(macAddress)) {
                            setFlagFinal(track, calibration, state);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * Every caller shown here runs this from a task wrapped in an AtomicOperationCommand, which
     * supplies the operation returned by AtomicOperation.current().
     */
    void setFlagFinal(Track track, boolean calibration, boolean state) {
        // The old value is captured before the change so undo can restore it; for example a track
        // with testing data true set to false will undo back to true.
        final boolean initial = calibration ? track.isCalibrationData() : track.isTestingData();
        // The Undoable is registered before the flag is changed, and redo reapplies the requested
        // state instead of toggling.
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void undo() {
                if (calibration) {
                    track.setCalibrationData(initial);
                } else {
                    track.setTestingData(initial);
                }
            }

            @Override
            public void redo() {
                if (calibration) {
                    track.setCalibrationData(state);
                } else {
                    track.setTestingData(state);
                }
            }
            
        });
        // The flag is applied here directly; the Undoable is used only for later undo and redo.
        if (calibration) {
            track.setCalibrationData(state);
        } else {
            track.setTestingData(state);
        }
    }

    @Override
    public SurveyListUiAction createDeleteTrackAction(List<SurveyListUiTrack> tracks) {
        // Separator before, none after, so this entry sits apart from the flag entries above it.
        SurveyListUiAction action = new SurveyListUiAction(Messages.getString("SurveyUIFactory.deleteSurveysActionName"), true, false) {
            @Override
            public void doAction() {
                AtomicBoolean confirmed = new AtomicBoolean(false);
                Alert alert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.of(Messages.getString("SurveyUIFactory.confirmDeleteTitle")),
                        Messages.getString("SurveyUIFactory.confirmDeleteMessage"), ButtonType.YES, ButtonType.NO);
                // Blocks until the confirmation dialog is closed; only an explicit YES proceeds.
                confirmed.set(parent.showAlert(alert).get() == ButtonType.YES);
                if (confirmed.get()) {
                    // The work runs later on the Swing event thread through executeQuietly, inside
                    // one atomic operation covering all selected tracks.
                    SwingUtilities.invokeLater(() -> commandExecutor.executeQuietly(new AtomicOperationCommand(
                            () -> {
                                // Iterates over a copy, so the loop is not affected if the
                                // caller's list changes while it runs.
                                for (SurveyListUiTrack track : new LinkedList<SurveyListUiTrack>(tracks)) {
                                    surveyService.refreshSurveyUnit(track.getSurvey(), track.getTrack().getScanningUnit());
                                }
                            }
                    )));
                }
            }
        };
        
        // Bound rather than set, so the entry enables and disables itself as surveys are locked
        // and unlocked.
        action.disabledPropery().bind(hasLockedSurveys);
        return action;
    }

    @Override
    public SurveyListUiAction createEditNoteAction(List<SurveyListUiTrack> tracks) {
        // The survey is fixed when the action is created, using the first track, so later
        // selection changes do not redirect it.
        Survey survey = tracks.get(0).getSurvey();
        return new SurveyListUiAction(Messages.getString("NotesCellEditor.actionTitle"), false, true) {
            @Override
            public void doAction() {
                // Passes a fresh false property and a null event to EditNotesAction; the note
                // reference comes from the survey captured above.
                new EditNotesAction(parent, Messages.getString("NotesCellEditor.actionTitle"), commandExecutor, NoteReference.forNote(survey.getSurveyNote()), imageHandler, projectService,
                        new SimpleBooleanProperty(false)).handle(null);
            }
        };
    }
    
    /**
     * The quietly flag picks executeAndRecordQuietly over executeAndRecord; both record the
     * command in the history.
     */
    void executeCommand(Command command, boolean quietly) {
        // On Windows the calling thread waits until the command has run; elsewhere the command is
        // only queued.
        if (OS.isWindows()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (quietly) {
                                commandExecutor.executeAndRecordQuietly(command);
                            } else {
                                commandExecutor.executeAndRecord(command);                                        
                            }
                        } catch (CommandException e) {
                            // CommandException is checked, so it is wrapped in ProgrammingError to
                            // leave the Runnable.
                            throw new ProgrammingError(e);
                        };
                    }
                });
            } catch (InvocationTargetException e) {
                // invokeAndWait wraps exceptions thrown in the Runnable, so the underlying
                // ProgrammingError is unwrapped and rethrown to the caller.
                throw (ProgrammingError)e.getTargetException();
            } catch (InterruptedException e) {
            }
        } else {
            // Here a failure is raised on the Swing event thread, not in the caller, because this
            // method returns before the command runs.
            SwingUtilities.invokeLater(() -> {
                try {
                    if (quietly) {
                        commandExecutor.executeAndRecordQuietly(command);
                    } else {
                        commandExecutor.executeAndRecord(command);                                        
                    }
                } catch (CommandException e) {
                    throw new ProgrammingError(e);
                };
            });
        }        
    }
    
    @Override
    public List<SurveyListUiAction> getActions(List<SurveyListUiTrack> tracks) {
        List<SurveyListUiAction> actions = new LinkedList<>();
        if (tracks.size() == 1) {
            actions.add(createInspectAction(tracks));
            actions.add(createEditNoteAction(tracks));
        }
        // The four flag actions cover select and deselect for both calibration and testing, in
        // that order.
        if (tracks.size() > 0) {
            actions.add(createSetTrackFlagAction(tracks, true, true));
            actions.add(createSetTrackFlagAction(tracks, true, false));
            actions.add(createSetTrackFlagAction(tracks, false, true));
            actions.add(createSetTrackFlagAction(tracks, false, false));
            actions.add(createDeleteTrackAction(tracks));            
        }
        return actions;
    }
    
}
