/*
 * Turns the state of the recorder, the active tool, the map selection, the scale meter, the floor
 * manager and the 3D mode controller into JavaFX boolean properties. It then combines these into
 * observables used to disable actions. Each source's listener computes the new value and posts the
 * write to the JavaFX thread, so the properties change only there. The four map-related sources
 * share one refresh method, which also runs once during construction. The recorder and crop-tool
 * flags start false until their first event.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.support.ThreeDeeStatus;
import com.sellenia.support.FloorManager;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

public class DisableableActionHelper {

    /**
     * These are the 3D statuses that do not count as an alignment problem for a building with more
     * than one floor. Any other status sets buildingNotAligned.
     */
    private static final List<ThreeDeeStatus> NON_DISABLING_BUILDING_STATUSES =
            List.of(ThreeDeeStatus.createOkStatus, ThreeDeeStatus.disabledStatus, ThreeDeeStatus.notEnoughFloorsStatus,
                    ThreeDeeStatus.mapMissingStatus, ThreeDeeStatus.scaleMissingStatus);

    final BooleanProperty surveyRecorderActive = new SimpleBooleanProperty();
    private final BooleanProperty cropToolActive = new SimpleBooleanProperty();

    private final BooleanProperty hasNoActiveMapSelection = new SimpleBooleanProperty();
    private final BooleanProperty noScale = new SimpleBooleanProperty();
    private final BooleanProperty buildingNotAligned = new SimpleBooleanProperty();
    private final ReadOnlyBooleanProperty landingScreenActive;

    private final ApplicationLockedState applicationLockedState;
    private final FloorManager buildingService;
    private final ActiveMapSelection activeMapSelection;
    private final ScaleMeter scaleMeter;
    private final ThreeDeeModeController threeDeeMode;


    public DisableableActionHelper(SurveyRecorder surveyRecorder, ToolContext toolContext,
                                   ActiveMapSelection activeMapSelection,
                                   ApplicationLockedState applicationLockedState,
                                   ReadOnlyBooleanProperty landingScreenActive,
                                   FloorManager buildingService,
                                   ScaleMeter scaleMeter,
                                   ThreeDeeModeController threeDeeMode) {
        this.applicationLockedState = applicationLockedState;
        this.landingScreenActive = landingScreenActive;
        this.activeMapSelection = activeMapSelection;
        this.buildingService = buildingService;
        this.scaleMeter = scaleMeter;
        this.threeDeeMode = threeDeeMode;
        // Only start and stop change the recording flag; saving a survey leaves it untouched.
        surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override public void recordingStarted() {
                JavaFXUtil.runLaterInJfxThread(() -> surveyRecorderActive.set(true));
            }

            @Override public void recordingStopped() {
                JavaFXUtil.runLaterInJfxThread(() -> surveyRecorderActive.set(false));
            }

            @Override public void surveySaved() {}
        });
        toolContext.addActiveToolUpdateListener(() -> {
            // The instanceof test runs when the tool changes, and only the resulting boolean is
            // handed to the JavaFX thread.
            var isCropToolActive = toolContext.getTool() instanceof CropTool;
            JavaFXUtil.runLaterInJfxThread(() -> cropToolActive.set(isCropToolActive));
        });

        // The cast makes each method reference an UpdateListener.
        threeDeeMode.addUpdateListener((UpdateListener) this::refreshMapRelatedProperties);
        activeMapSelection.addSelectionUpdateListener(this::refreshMapRelatedProperties);
        scaleMeter.addListener(this::refreshMapRelatedProperties);
        buildingService.addUpdateListener((UpdateListener) this::refreshMapRelatedProperties);
        // This first sync sets the map-related flags before any listener has fired.
        refreshMapRelatedProperties();
    }

    /**
     * Selection and scale are read on the calling thread, but the building alignment check runs
     * inside the posted task on the JavaFX thread.
     */
    private void refreshMapRelatedProperties() {
        boolean hasMapSelected = activeMapSelection.hasMapSelected();
        Map selectedMap = activeMapSelection.getSelectedObject();
        boolean isScaleDefined = scaleMeter.getScale().isDefined();
        JavaFXUtil.runLaterInJfxThread(() -> {
            hasNoActiveMapSelection.set(!hasMapSelected);
            noScale.set(!isScaleDefined);
            buildingNotAligned.set(!isMapBuildingAligned(selectedMap));
        });
    }

    /**
     * A map with no building counts as aligned, which makes buildingNotAligned false.
     */
    private boolean isMapBuildingAligned(Map map) {
        Building buildingForMap = buildingService.getBuildingForMap(map);
        return buildingForMap == null || isBuildingAlignmentWithoutProblems(buildingForMap);
    }

    /**
     * A building with one floor or fewer is always aligned. For example, three floors with a
     * status outside the list makes the map not aligned.
     */
    private boolean isBuildingAlignmentWithoutProblems(Building building) {
        if (building.getNumberOfFloors() <= 1) {
            return true;
        } else {
            return NON_DISABLING_BUILDING_STATUSES.contains(threeDeeMode.getStatus());
        }
    }

    public ReadOnlyBooleanProperty surveyRecorderActiveProperty() {
        return surveyRecorderActive;
    }

    public ReadOnlyBooleanProperty cropToolActiveProperty() {
        return cropToolActive;
    }

    /**
     * Delegates to the shared locked state rather than keeping its own copy.
     */
    public ReadOnlyBooleanProperty applicationLockedProperty() {
        return applicationLockedState.lockedProperty();
    }

    public ReadOnlyBooleanProperty noMapSelectedProperty() {
        return hasNoActiveMapSelection;
    }

    public ReadOnlyBooleanProperty noScaleProperty() {
        return noScale;
    }

    public ReadOnlyBooleanProperty buildingNotAlignedProperty() {
        return buildingNotAligned;
    }

    public ReadOnlyBooleanProperty landingScreenActiveProperty() {
        return landingScreenActive;
    }

    /**
     * Each call builds a new or() binding that follows its inputs from then on.
     */
    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelected() {
        return surveyRecorderActive.or(cropToolActive);
    }

    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelectedOrApplicationLocked() {
        return surveyRecorderActiveProperty()
                .or(cropToolActiveProperty())
                .or(applicationLockedProperty());
    }

    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive() {
        return surveyRecorderActiveProperty()
                .or(cropToolActiveProperty())
                .or(applicationLockedProperty())
                .or(landingScreenActiveProperty());
    }

    public ObservableBooleanValue surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected() {
        return surveyRecorderActiveProperty()
                .or(cropToolActiveProperty())
                .or(applicationLockedProperty())
                .or(noMapSelectedProperty());
    }
}
