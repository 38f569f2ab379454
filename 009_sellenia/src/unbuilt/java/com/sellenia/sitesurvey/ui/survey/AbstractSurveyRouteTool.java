/*
 * Base map tool that turns mouse and key input into survey route work. Accepted left clicks go to
 * the subclass's leftClick, and mouse moves update the behavior's route point candidate while
 * recording. Recording stops on a right release, Enter or Escape, a left press outside the visible
 * map, a change of map selection or route mode, the stop button, and deactivation. Each
 * stopRecording stores an analytics action; deactivate merges the stored actions into one, sends
 * it and clears the list.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.time.TimeHandler;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ProjectAnalytics;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public abstract class AbstractSurveyRouteTool extends BaseTool {
    /**
     * Distance passed to ensureWorldCoordinateVisible after a click while scrolling is enabled.
     */
    private static final double DOUBLE_AUTO_PAN_THRESHOLD_METERS = 20.0;
    /**
     * Upper bound on the summed drag distance, in mouse point units, below which a left press and
     * release still count as a click.
     */
    protected static final double DRAG_THRESHOLD = 32.0;
    private static final Cursor NO_DEVICE_CURSOR = ThemeIcon.CURSOR_NO_DEVICE.getCursor();

    private final Cursor cursor;
    private final SurveyRouteBehavior behavior;
    private final ScanningStatus scanningStatus;
    private final SurveyRecorder surveyRecorder;
    private final AccessPointEditor accessPointService;
    /**
     * Point of the latest left press, with the drag total reset beside it; while null, left
     * releases and drags skip click detection.
     */
    private Point<Double> lastLeftMouseDown = null;
    private double totalDragCtr = 0;

    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final MapPresentationModel mapPresentationModel;
    private final TimeHandler timeHandler;
    private final SurveySamplingStatus surveySamplingStatus;
    private final SurveyMapScrollingSelection surveyMapScrollingSelection;
    /**
     * One analytics action per stopRecording call, merged and cleared on deactivate.
     */
    private final List<ProjectAction> completedSurveyActions = new ArrayList<>();
    /**
     * Assigned last in the constructor; the recording listener reads it only when a recording
     * event fires.
     */
    final SurveyStopButton stopButton;


    public AbstractSurveyRouteTool(SurveyRouteBehavior behavior, SurveySamplingStatus surveySamplingStatus,
            ScanningStatus scanningStatus, LayerController layerController,
            LayerController surveyLayerController, AccessPointEditor accessPointService,
            SurveyRecorder surveyRecorder, ActiveSurveyRouteMode activeSurveyRouteMode,
            MapPresentationModel mapPresentationModel, TimeHandler timeHandler,
            SurveyMapScrollingSelection surveyMapScrollingSelection, ReportingHooks reportingHooks, Cursor cursor) {
        super(layerController, reportingHooks);
        this.behavior = behavior;
        this.surveySamplingStatus = surveySamplingStatus;
        this.scanningStatus = scanningStatus;
        this.accessPointService = accessPointService;
        this.surveyRecorder = surveyRecorder;
        this.activeSurveyRouteMode = activeSurveyRouteMode;
        this.mapPresentationModel = mapPresentationModel;
        this.timeHandler = timeHandler;
        this.surveyMapScrollingSelection = surveyMapScrollingSelection;
        this.cursor = cursor;

        // Each scanning status update switches between the tool cursor and the no-device cursor.
        scanningStatus.addUpdateListener(this::updateCursor);
        surveyRecorder.addRecordingBuilderListener(createRecordingBuilderListener());

        // Changing the active map selection, and below also the route mode, ends any running
        // recording.
        mapPresentationModel.getActiveMapSelection().addSelectionUpdateListener(this::ensureRecordingStopped);
        this.surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {

            @Override
            public void surveySaved() {
            }

            @Override
            public void recordingStopped() {
                // When recording stops, the survey layer is made visible again and the stop button
                // leaves its recording state.
                surveyLayerController.setLayerVisible(true);
                stopButton.setRecording(false);
            }

            @Override
            public void recordingStarted() {
                stopButton.setRecording(true);
            }
        });
        activeSurveyRouteMode.getObservable().addListener((observable, oldValue, newValue) -> ensureRecordingStopped());
        stopButton = createStopButton();
    }

    private SurveyStopButton createStopButton() {
        // The button stops only an active recording, so pressing it while idle stores no analytics
        // action.
        return new SurveyStopButton(e -> {
            if (surveyRecorder.isRecording()) {
                stopRecording();
            }
        });
    }

    private RecordingBuilderListener createRecordingBuilderListener() {
        return new BaseRecordingBuilderListener() {

            // Forwards route point removals from the recorder's builder to the subclass.
            public void routePointRemoved(RoutePoint routePoint) {
                AbstractSurveyRouteTool.this.routePointRemoved(routePoint);
            }

        };
    }

    private void ensureRecordingStopped() {
        if (surveyRecorder.isRecording()) {
            stopRecording();
        }
    }

    /**
     * Ignored while no scan is running and for double-clicks; otherwise the screen point becomes a
     * map position for leftClick.
     */
    private void treatAsLeftClick(MouseEvent e) {
        if (!scanningStatus.isScanning()) {
            return;
        }
        if (e.isDoubleClick()) {
            return;
        }
        leftClick(mapPresentationModel.createPosition(e.getPoint()));
    }

    protected SurveyRouteBehavior getBehavior() {
        return behavior;
    }

    protected SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    protected ActiveSurveyRouteMode getActiveSurveyRouteMode() {
        return activeSurveyRouteMode;
    }

    protected TimeHandler getTimeHandler() {
        return timeHandler;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (e.isLeftMouseButton()) {
            // A left press on a position the map does not show stops recording before drag
            // tracking restarts.
            if (!mapPresentationModel.isVisible(mapPresentationModel.createPosition(e.getPoint()))) {
                stopRecording();
            }
            lastLeftMouseDown = e.getPoint();
            totalDragCtr = 0;
        }
    }

    @Override
    public void mouseClickedOutsideToolContext(MouseEvent mouseEvent) {
        // Intentionally does nothing.
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // Releases do nothing while isDisabledWithWarning reports the survey feature disabled.
        if (FeatureManager.getInstance().isDisabledWithWarning(Feature.SURVEY_TOOL)) {
            return;
        }
        // A right release always stops recording. A left release counts as a click only after a
        // left press and below DRAG_THRESHOLD: a summed drag of 25 still clicks, one of 35 does
        // not.
        if (e.isRightMouseButton()) {
            stopRecording();
        } else if (e.isLeftMouseButton() && lastLeftMouseDown != null) {
            if (totalDragCtr < DRAG_THRESHOLD) {
                treatAsLeftClick(e);
                // This pan runs even when treatAsLeftClick ignored the click.
                if(surveyMapScrollingSelection.isScrollingEnabled()) {
                    Position eventPosition = mapPresentationModel.convertToModel(e.getPoint());
                    mapPresentationModel.ensureWorldCoordinateVisible(eventPosition, DOUBLE_AUTO_PAN_THRESHOLD_METERS);
                }
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        // Any drag clears the route point candidate, whatever button is held.
        behavior.updateRoutePointCandidate(null);
        if(lastLeftMouseDown != null) {
            if(e.isLeftMouseButton()) {
                // Adds the distance from the press point, not from the previous drag event: press
                // at (0,0), drags at (10,0) then (20,0) add 10 and 20 for a total of 30.
                totalDragCtr += lastLeftMouseDown.distance(e.getPoint());
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Candidate updates happen only while scanning and recording.
        if (!scanningStatus.isScanning()) {
            return;
        }
        if (!surveyRecorder.isRecording()) {
            return;
        }
        behavior.updateRoutePointCandidate(mapPresentationModel.createPosition(e.getPoint()));
    }

    public void updateCursor() {
        if (!scanningStatus.isScanning()) {
            setCursor(NO_DEVICE_CURSOR);
        } else {
            setCursor(cursor);
        }
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        stopRecording();

        // stopRecording runs first, so the current recording's action is part of the merged
        // report.
        if(!completedSurveyActions.isEmpty()) {
            this.startToolUsage();
            ProjectAction action = combineStoredSurveyActions();
            analyticsService.onProjectAction(action, null);
        }
        super.deactivate();
        // Cleared after super.deactivate, so the next activation starts a fresh set.
        completedSurveyActions.clear();
    }

    /**
     * Sums distance and duration over the stored actions; missing values count as zero and the
     * last non-null device wins. Because += on a long drops the fraction after each addition,
     * distances 12.7 then 3.6 give 12 then 15. A distance total of 0 is reported as null, while
     * duration is always set.
     */
    private ProjectAction combineStoredSurveyActions() {
        long distanceSum = 0;
        long durationSumSec = 0;
        ProjectAction combinedAction = new ProjectAction(AnalyticsToolUsage.SURVEY.getTypeAsString());
        for(ProjectAction action : completedSurveyActions) {
            String distance = action.getDistanceMeters() == null ? "0.0" : action.getDistanceMeters();
            if(action.getDistanceMeters() != null) {
                distanceSum += Double.parseDouble(distance);
            }
            String duration = action.getDurationSec() == null ? "0.0" : action.getDurationSec();
            durationSumSec += Double.parseDouble(duration);

            if(action.getDevice() != null) {
                combinedAction.setDevice(action.getDevice());
            }
        }
        combinedAction.setAction(getUntranslatedName());
        combinedAction.setDistanceMeters(distanceSum == 0 ? null : "" + distanceSum);
        combinedAction.setDurationSec("" + durationSumSec);
        return combinedAction;
    }

    protected void stopRecording() {
        this.behavior.stopSurveyRecording();
        // Each call appends an action built from the current recording builder, even when no
        // recording was running.
        ProjectAction action = ProjectAnalytics.createSurveyAction(AnalyticsToolUsage.SURVEY.getTypeAsString(),
                this.surveyRecorder.getRecordingBuilder());
        completedSurveyActions.add(action);
        this.accessPointService.clearRadioGroup();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter or Escape ends a running recording and is consumed; other keys pass through.
        if (surveyRecorder.isRecording() && (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.ESCAPE)) {
            stopRecording();
            e.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Every key release is consumed, whatever the key.
        e.consume();
    }

    public SurveySamplingStatus getSurveySamplingStatus() {
        return surveySamplingStatus;
    }

    protected abstract void leftClick(Position position);

    protected abstract void routePointRemoved(RoutePoint routePoint);

    protected abstract boolean isCurrentlySampling();

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController sidePanel) {
        return Optional.of(stopButton);
    }

    @Override
    public void refreshCursor() {
        setCursor(cursor);
    }

}
