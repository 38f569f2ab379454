/*
 * Gathers the conditions that should disable actions into JavaFX boolean properties: survey
 * recording, crop tool selection, application lock and map selection. It then offers ready-made OR
 * combinations for DisableableAction. Listeners on the recorder, tool context and map selection
 * read their source on the notifying thread and push the new value onto the JavaFX thread, so the
 * properties change only there. The lock flag is not copied but delegated to the shared
 * ApplicationLockedState.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class DisableableActionHelper {

    final BooleanProperty surveyRecorderActive = new SimpleBooleanProperty();
    private final BooleanProperty cropToolActive = new SimpleBooleanProperty();
    /**
     * Starts false and is set only by a selection update, so until the first update the last
     * combination treats the map as not selected.
     */
    private final BooleanProperty hasActiveMapSelection = new SimpleBooleanProperty();
    private final ApplicationLockedState applicationLockedState;

    public DisableableActionHelper(final SurveyRecorder surveyRecorder, final ToolContext toolContext,
            final ActiveMapSelection activeMapSelection, ApplicationLockedState applicationLockedState) {

        this.applicationLockedState = applicationLockedState;
        surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {

            @Override
            public void recordingStopped() {
                JavaFXUtil.runLaterInJfxThread(() -> surveyRecorderActive.set(false));
            }

            @Override
            public void recordingStarted() {
                JavaFXUtil.runLaterInJfxThread(() -> surveyRecorderActive.set(true));
            }
        });

        // The tool is checked at notification time, and only the resulting boolean is handed to
        // the deferred setter, so a later tool change cannot alter it.
        toolContext.addActiveToolUpdateListener(() -> {
            boolean isCropTool = toolContext.getTool() instanceof CropTool;
            JavaFXUtil.runLaterInJfxThread(() -> cropToolActive.set(isCropTool));
        });

        activeMapSelection.addSelectionUpdateListener(() -> {
            boolean hasMapSelected = activeMapSelection.hasMapSelected();
            JavaFXUtil.runLaterInJfxThread(() -> hasActiveMapSelection.set(hasMapSelected));
        });
    }

    public ReadOnlyBooleanProperty surveyRecorderActiveProperty() {
        return surveyRecorderActive;
    }

    public ReadOnlyBooleanProperty cropToolActiveProperty() {
        return cropToolActive;
    }

    public ReadOnlyBooleanProperty applicationLockedProperty() {
        return applicationLockedState.lockedProperty();
    }

    /**
     * Each call builds a new binding; true means the action should be disabled.
     */
    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelected() {
        return surveyRecorderActive.or(cropToolActive);
    }

    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelectedOrApplicationLocked() {
        return surveyRecorderActiveProperty().or(cropToolActiveProperty()).or(applicationLockedProperty());
    }

    /**
     * Example: no recording, another tool, unlocked and a map selected gives false or false or
     * false or not true, which is false, so the action stays enabled.
     */
    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected() {
        return surveyRecorderActiveProperty().or(cropToolActiveProperty()).or(applicationLockedProperty())
                .or(hasActiveMapSelection.not());
    }
}
