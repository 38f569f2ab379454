/*
 * Row model pairing a survey with one of its tracks, exposing JavaFX properties for the survey
 * name, device name, calibration and test flags and whether notes exist. updated() copies model
 * values into the properties on the JavaFX thread while settingProperties is raised, so the
 * listeners ignore those writes. Edits to the name, calibration or test property are wrapped in an
 * undoable atomic operation and run through the command history on the Swing event thread. The
 * device name and notes properties have no listener, so writes to them never reach the model. Two
 * rows are equal when they share the survey id and the scanning unit's MAC address.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.string.StringWithSecondaryComparable;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.CommandHistory;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

public class SurveyListUiTrack {

    private final Survey survey;
    private final Track track;

    /**
     * Holds the displayed name together with the survey's UUID; the listener writes only the
     * string part back to the survey note.
     */
    private final Property<StringWithSecondaryComparable<UUID>> surveyName = new SimpleObjectProperty<StringWithSecondaryComparable<UUID>>();

    private final Property<String> trackDeviceName = new SimpleStringProperty();

    private final Property<Boolean> calibration = new SimpleBooleanProperty();

    private final Property<Boolean> test = new SimpleBooleanProperty();

    private final Property<Boolean> notes = new SimpleBooleanProperty();

    private final ChangeListener<StringWithSecondaryComparable<UUID>> surveyNameListener;

    private final ChangeListener<Boolean> calibrationFlagListener;

    private final ChangeListener<Boolean> testFlagListener;

    /**
     * Raised only while updated() writes model values into the properties, so the three listeners
     * do not turn those writes into commands.
     */
    final AtomicBoolean settingProperties = new AtomicBoolean(false);

    CommandHistory commandExecutor;

    /**
     * Only stored and returned here; nothing in this class sets it.
     */
    private boolean odd = false;

    public SurveyListUiTrack(CommandHistory commandExecutor, Survey survey, Track track) {
        this.commandExecutor = commandExecutor;
        this.survey = survey;
        this.track = track;
        // This runs later on the JavaFX thread with settingProperties raised, so the first fill of
        // the properties never produces a command, even though the listeners are added below.
        updated();

        surveyNameListener = new ChangeListener<StringWithSecondaryComparable<UUID>>() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ObservableValue<? extends StringWithSecondaryComparable<UUID>> observable,
                    StringWithSecondaryComparable<UUID> oldValue, StringWithSecondaryComparable<UUID> newValue) {

                if (settingProperties.get()) {
                    return;
                }

                Runnable operation = new Runnable() {
                    @Override
                    public void run() {
                        // The undoable captures the old and new names from this change; undo and
                        // redo rewrite the survey note name from them.
                        AtomicOperation.current().addUndoable(new Undoable() {
                            @Override
                            public void undo() {
                                survey.getSurveyNote().setName(oldValue.toString());
                            }

                            @Override
                            public void redo() {
                                survey.getSurveyNote().setName(newValue.toString());
                            }
                        });
                        // The name is applied after the undoable is registered, inside the same
                        // atomic operation, so the change and its undo record form one command.
                        survey.getSurveyNote().setName(newValue.toString());
                    }
                };
                Command command = new AtomicOperationCommand(operation);
                executeCommand(command);
            }
        };
        surveyName.addListener(surveyNameListener);

        calibrationFlagListener = new ChangeListener<Boolean>() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (settingProperties.get()) {
                    return;
                }
                Runnable operation = new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as the name listener, but undo and redo toggle the track's
                        // calibration flag between the captured Boolean values.
                        AtomicOperation.current().addUndoable(new Undoable() {
                            @Override
                            public void undo() {
                                track.setCalibrationData(oldValue);
                            }

                            @Override
                            public void redo() {
                                track.setCalibrationData(newValue);
                            }
                        });
                        track.setCalibrationData(newValue);
                    }
                };
                Command command = new AtomicOperationCommand(operation);
                executeCommand(command);
            }
        };
        calibration.addListener(calibrationFlagListener);

        testFlagListener = new ChangeListener<Boolean>() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (settingProperties.get()) {
                    return;
                }
                Runnable operation = new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern again for the track's testing flag.
                        AtomicOperation.current().addUndoable(new Undoable() {
                            @Override
                            public void undo() {
                                track.setTestingData(oldValue);
                            }

                            @Override
                            public void redo() {
                                track.setTestingData(newValue);
                            }
                        });
                        track.setTestingData(newValue);
                    }
                };
                Command command = new AtomicOperationCommand(operation);
                executeCommand(command);
            }
        };
        test.addListener(testFlagListener);

    }

    @SuppressWarnings("boxing")
    void executeCommand(Command command) {
        // Off macOS, invokeAndWait blocks the calling JavaFX thread until the Swing event thread
        // has executed and recorded the command; on macOS, invokeLater returns at once, so the
        // listener finishes before the command runs.
        if (!OS.isMacOS()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            commandExecutor.executeAndRecord(command);
                        } catch (CommandException ex) {
                            // A failed command is turned into an unchecked ProgrammingError so it
                            // can leave the Runnable.
                            throw new ProgrammingError(ex);
                        }
                    }
                });
            } catch (InvocationTargetException ex) {
                // invokeAndWait wraps anything thrown inside the Runnable; this unwraps it so the
                // caller sees the ProgrammingError itself.
                throw (ProgrammingError) ex.getTargetException();
            } catch (InterruptedException e) {
                // ignore
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                try {
                    commandExecutor.executeAndRecord(command);
                } catch (CommandException ex) {
                    // On macOS this error is thrown on the Swing event thread, not back to the
                    // listener that queued the command.
                    throw new ProgrammingError(ex);
                }
            });
        }
    }

    public Survey getSurvey() {
        return survey;
    }

    public Track getTrack() {
        return track;
    }

    public void updated() {
        // Values are read when the queued task runs, not when updated() is called, so several
        // quick calls all see the latest model state.
        JavaFXUtil.runLaterInJfxThread(() -> {
            settingProperties.set(true);
            try {
                surveyName.setValue(new StringWithSecondaryComparable<UUID>(survey.getSurveyNote().getName(), survey.getId().toUuid()));
                trackDeviceName.setValue(track.getScanningUnit().getFormattedDeviceName());
                calibration.setValue(track.isCalibrationData());
                test.setValue(track.isTestingData());
                // True only when the note text is non-null and non-empty; for example, an empty
                // string gives false.
                notes.setValue(survey.getSurveyNote().getNotes() != null && !survey.getSurveyNote().getNotes().isEmpty());
            } finally {
                settingProperties.set(false);
            }
        });
    }

    public Property<StringWithSecondaryComparable<UUID>> surveyNameProperty() {
        return surveyName;
    }

    public Property<String> trackDeviceNameProperty() {
        return trackDeviceName;
    }

    public Property<Boolean> calibrationProperty() {
        return calibration;
    }

    public Property<Boolean> testProperty() {
        return test;
    }
    
    public Property<Boolean> notesProperty() {
        return notes;
    }

    public boolean isOdd() {
        return odd;
    }

    public void setOdd(boolean odd) {
        this.odd = odd;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two keys that equals compares; with a survey id hash of 5 and a MAC hash
        // of 7 the result is 31 * (31 * 1 + 5) + 7 = 1123.
        result = prime * result + ((survey == null) ? 0 : survey.getId().hashCode());
        result = prime * result + ((track == null) ? 0 : track.getScanningUnit().getMacAddress().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the properties and the odd flag; only the survey id and the track's
        // scanning unit MAC address count.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SurveyListUiTrack other = (SurveyListUiTrack) obj;
        if (survey == null) {
            if (other.survey != null)
                return false;
        } else if (!survey.getId().equals(other.survey.getId()))
            return false;
        if (track == null) {
            if (other.track != null)
                return false;
        } else if (!track.getScanningUnit().getMacAddress().equals(other.track.getScanningUnit().getMacAddress()))
            return false;
        return true;
    }

}
