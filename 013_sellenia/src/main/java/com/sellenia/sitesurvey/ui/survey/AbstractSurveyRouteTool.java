/*
 * Base map tool for recording a survey route by clicking. A left press and release that moves less
 * than DRAG_THRESHOLD becomes a map Position passed to the subclass through leftClick, and mouse
 * moves send a candidate point to the SurveyRouteBehavior. A recording in progress is stopped by a
 * right click, Enter or Escape, a change of the active map selection, a change of route mode, or a
 * left press on a position the map does not show. Listeners registered in the constructor keep the
 * cursor in step with the scanning status and make the survey layer visible again when recording
 * stops. Each right click stores a ProjectAction, and on deactivation these are merged into one
 * analytics action and the list is cleared.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.ProjectSessionBuilder;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.time.TimeHandler;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.ToolContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public abstract class AbstractSurveyRouteTool extends BaseTool {

    /**
     * Visibility margin in meters passed to ensureWorldCoordinateVisible after a click, and only
     * when map scrolling is enabled.
     */
    private static final double DOUBLE_AUTO_PAN_THRESHOLD_METERS = 20.0;
    /**
     * Largest accumulated mouse movement, in the units of event points, for which a left press and
     * release still counts as a click rather than a drag.
     */
    protected static final double DRAG_THRESHOLD = 32;
    private static final Cursor NO_DEVICE_CURSOR = IconManager.getIconAsJfxCursorByName("no_device_cursor_24x24");

    private final SurveyRouteBehavior behavior;
    private final ScanningStatus scanningStatus;
    final SurveyRecorder surveyRecorder;
    /**
     * Point of the last left press. It stays null until the first left press, so a left release or
     * drag that comes before any left press is ignored.
     */
    private Point<Double> lastLeftMouseDown = null;
    /**
     * Sum of the distances from the press point to each left drag event, not the length of the
     * path. For example, drag events 10, 20 and 30 away from the press point add up to 60, which
     * is over 32, so the release is not treated as a click.
     */
    private double totalDragCtr = 0.0;
    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final MapPresentationModel mapPresentationModel;
    private final TimeHandler timeHandler;
    private final SurveySamplingStatus surveySamplingStatus;
    private SplitMenuButton surveyToolBarButtonReference;
    private final SurveyMapScrollingSelection surveyMapScrollingSelection;
    /**
     * Holds one action for each right click since activation. deactivate reads it for analytics
     * and then clears it.
     */
    private List<ProjectAction> completedSurveyActions = new ArrayList<>();

    public AbstractSurveyRouteTool( SurveyRouteBehavior behavior, SurveySamplingStatus surveySamplingStatus,
            ScanningStatus scanningStatus, LayerController layerController,
            final LayerController surveyLayerController,
            final AccessPointPositionEstimator accessPointPositionEstimator,
            SurveyRecorder surveyRecorder, ActiveSurveyRouteMode activeSurveyRouteMode,
            MapPresentationModel mapPresentationModel, TimeHandler timeHandler,
            SurveyMapScrollingSelection surveyMapScrollingSelection, AnalyticsHandler analyticsHandler ) {

        super( layerController, analyticsHandler );
        this.behavior = behavior;
        this.surveySamplingStatus = surveySamplingStatus;
        this.scanningStatus = scanningStatus;
        this.surveyRecorder = surveyRecorder;
        this.activeSurveyRouteMode = activeSurveyRouteMode;
        this.mapPresentationModel = mapPresentationModel;
        this.timeHandler = timeHandler;
        this.surveyMapScrollingSelection = surveyMapScrollingSelection;
        // Refreshes the cursor on every scanning status update.
        scanningStatus.addUpdateListener( createScanningStatusListener( scanningStatus ) );
        surveyRecorder.addRecordingBuilderListener( createRecordingBuilderListener() );
        // Any change of the active map selection ends a recording that is in progress.
        mapPresentationModel.getActiveMapSelection().addSelectionUpdateListener( new UpdateListener() {
            @Override
            public void stateUpdated() {
                if ( surveyRecorder.isRecording() ) {
                    stopRecording();
                }
            }
        } );
        surveyRecorder.addSurveyRecordingListener( new SurveyRecordingListener() {
            @Override
            public void recordingStopped() {
                // The survey layer is made visible again each time a recording stops.
                surveyLayerController.setLayerVisible( true );
            }

            @Override
            public void recordingStarted() {
                // Do nothing.
            }
        } );
        // Any route mode change stops a recording in progress, whatever the old and new modes are.
        activeSurveyRouteMode.getObservable()
            .addListener( createSurveyRouteModeChangeListener( surveyRecorder ) );
    }

    /**
     * Forwards only route point removals from the recorder to the subclass and leaves the other
     * builder events to the base listener.
     */
    private RecordingBuilderListener createRecordingBuilderListener() {
        return new BaseRecordingBuilderListener() {
            @Override
            public void routePointRemoved( RoutePoint point ) {
                AbstractSurveyRouteTool.this.routePointRemoved( point );
            }
        };
    }

    protected abstract boolean isCurrentlySampling();

    protected abstract void routePointRemoved( RoutePoint point );

    private ChangeListener<SurveyRouteMode> createSurveyRouteModeChangeListener( SurveyRecorder recorder ) {
        return new ChangeListener<SurveyRouteMode>() {
            @Override
            public void changed( ObservableValue<? extends SurveyRouteMode> observable, SurveyRouteMode oldMode,
                    SurveyRouteMode newMode ) {
                if ( surveyRecorder.isRecording() ) {
                    stopRecording();
                }
            }
        };
    }

    private UpdateListener createScanningStatusListener( final ScanningStatus status ) {
        return () -> {
            updateCursor();
        };
    }

    /**
     * A click is ignored when no scanning is running, when it is a double click, or while GPS
     * observation collection is on. Otherwise the screen point is converted to a map Position for
     * the subclass.
     */
    private void treatAsLeftClick( MouseEvent event ) {

        if ( !scanningStatus.isScanning() ) {
            return;
        }

        if ( event.isDoubleClick() ) {
            return;
        }

        if ( surveyRecorder.isGpsObservationCollectingEnabled() ) {
            return;
        }

        Position clickPosition = mapPresentationModel.createPosition( event.getPoint() );
        leftClick( clickPosition );
    }

    protected abstract void leftClick( Position clickPosition );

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

    protected abstract List<ImageView> getAnimationIcons();

    /**
     * Sets the graphic on the JavaFX thread, and does nothing if no toolbar button has been set
     * yet.
     */
    public void setSurveyAnimationIcon(ImageView icon) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if( surveyToolBarButtonReference != null ) {
                surveyToolBarButtonReference.setGraphic(icon);
            }
        });
    }

    @Override
    public void mousePressed( MouseEvent event ) {
        super.mousePressed( event );
        if ( event.isLeftMouseButton() ) {
            // A left press on a position the map does not show stops the recording. The press is
            // still recorded, so a release in the same place can still add a point.
            if ( !mapPresentationModel.isVisible( mapPresentationModel.createPosition( event.getPoint() ) ) ) {
                stopRecording();
            }
            lastLeftMouseDown = event.getPoint();
            // Resetting the counter here makes each new press start its drag measurement from
            // zero.
            totalDragCtr = 0.0;
        }
    }

    @Override
    public void mouseClickedOutsideToolContext( MouseEvent event ) {
    }

    @Override
    public void mouseReleased( MouseEvent event ) {

        super.mouseReleased( event );
        // Every right release adds an action built from the current recording builder, whether or
        // not a recording was in progress, because stopRecording does not report back.
        if ( event.isRightMouseButton() ) {
            stopRecording();
            // Keep the finished survey for usage tracking on deactivation
            ProjectAction action = ProjectSessionBuilder.createSurveyAction( AnalyticsToolUsage.SURVEY.getTypeAsString(),
                    surveyRecorder.getRecordingBuilder() );
            completedSurveyActions.add( action );
        } else if ( event.isLeftMouseButton() && lastLeftMouseDown != null ) {
            // Below the threshold the release counts as a click. It may add a route point, and the
            // clicked point is then panned into view when scrolling is enabled.
            if ( totalDragCtr < DRAG_THRESHOLD ) {
                treatAsLeftClick( event );
                if ( surveyMapScrollingSelection.isScrollingEnabled() ) {
                    mapPresentationModel.ensureWorldCoordinateVisible(
                            mapPresentationModel.convertToModel( event.getPoint() ),
                            DOUBLE_AUTO_PAN_THRESHOLD_METERS );
                }
            }
        }
    }

    @Override
    public void mouseDragged( MouseEvent event ) {

        super.mouseDragged( event );
        // Any drag, with any button, clears the route point candidate before the left-button drag
        // distance is counted.
        behavior.updateRoutePointCandidate( null );
        if ( lastLeftMouseDown != null && event.isLeftMouseButton() ) {
            totalDragCtr += lastLeftMouseDown.distance( event.getPoint() );
        }
    }

    @Override
    public void mouseMoved( MouseEvent event ) {

        // A candidate point is shown only while scanning, while recording, and while GPS
        // observation collection is off.
        if ( !scanningStatus.isScanning() ) {
            return;
        }
        if ( !surveyRecorder.isRecording() ) {
            return;
        }

        if ( surveyRecorder.isGpsObservationCollectingEnabled() ) {
            return;
        }

        Position mousePosition = mapPresentationModel.createPosition( event.getPoint() );
        behavior.updateRoutePointCandidate( mousePosition );
    }

    /**
     * Uses the no-device cursor while no scanning is running and the default cursor otherwise.
     */
    public void updateCursor() {

        if ( !scanningStatus.isScanning() ) {
            setCursor( NO_DEVICE_CURSOR );
        } else {
            setCursor( Cursor.DEFAULT );
        }
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.empty();
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        // analyticsService and taskId are inherited from BaseTool. Usage is reported before the
        // tool is deactivated and before recording stops, and only if at least one right-click
        // action was collected.
        if ( analyticsService.isSupported( taskId ) && !completedSurveyActions.isEmpty() ) {
            ProjectAction action = trackUsage();
            analyticsService.onProjectAction( action );
        }
        super.deactivate();
        // Stopping and switching off GPS collection on deactivation means a recording never
        // carries over past this tool's use. Clearing the list lets the next activation count from
        // empty.
        stopRecording();
        surveyRecorder.setGpsObservationCollectingEnabled( false );
        completedSurveyActions.clear();
    }

    /**
     * Sums the distances and durations of the collected actions into one action. Each sum is kept
     * in a long, so every += drops the fraction; for example, distances 12.7 and 3.6 give 12 and
     * then 15. A null distance is skipped and a null duration counts as 0. The device is
     * overwritten on each pass, so the last action's device is kept. A total distance of 0 is
     * reported as null.
     */
    private ProjectAction trackUsage() {
        long totalDistance = 0l;
        long totalDuration = 0l;
        ProjectAction action = new ProjectAction( AnalyticsToolUsage.SURVEY.getTypeAsString() );
        for ( ProjectAction completedSurveyAction : completedSurveyActions ) {
            String distanceMetersValue = completedSurveyAction.getDistanceMeters() == null ? "0.0"
                    : completedSurveyAction.getDistanceMeters();
            String durationSecValue = completedSurveyAction.getDurationSec() == null ? "0.0"
                    : completedSurveyAction.getDurationSec();

            if ( completedSurveyAction.getDistanceMeters() != null ) {
                totalDistance += new Double( distanceMetersValue );
            }
            totalDuration += new Double( durationSecValue );
            action.setDevice( completedSurveyAction.getDevice() );
        }

        action.setAction( getName() );
        action.setDistanceMeters( totalDistance == 0 ? null : totalDistance + "" );
        action.setDurationSec( totalDuration + "" );
        return action;
    }

    /**
     * Delegates to the behavior. With DefaultSurveyRouteBehavior this does nothing when no
     * recording is in progress.
     */
    protected void stopRecording() {
        behavior.stopSurveyRecording();
    }

    @Override
    public void keyPressed( KeyEvent event ) {
        // Only Enter or Escape during a recording stops it and consumes the event. Other key
        // presses are left unconsumed.
        if ( surveyRecorder.isRecording() && ( event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.ESCAPE )) {
            stopRecording();
            event.consume();
        }
    }

    @Override
    public void keyReleased( KeyEvent event ) {
        // Every key release is consumed, whatever the key.
        event.consume();
    }

    @Override
    public SelectToolController createSelectToolController( ToolContext context ) {
        SelectToolController controller = super.createSelectToolController( context );
        // Each controller creation starts a new SurveyActionAnimator bound to this tool and its
        // recorder.
        new SurveyActionAnimator(surveyRecorder, context, this).start();
        return controller;
    }

    public void setSurveyToolBarButtonReference( SplitMenuButton surveyToolBarButtonReference ) {
        this.surveyToolBarButtonReference = surveyToolBarButtonReference;
    }

    public SurveySamplingStatus getSurveySamplingStatus() {
        return surveySamplingStatus;
    }

}
