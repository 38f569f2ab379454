/*
 * Keeps a graphics tree for the survey recording in progress, made of a coverage layer built from
 * signal-strength segments and a route layer drawn by a recording mapper. start and stop attach
 * and detach listeners on the recorder and on the map presentation model. Recorder events always
 * ask for a repaint, while map changes ask for one only during recording. Each updateGraphics
 * rebuilds both layers from the current recording, or leaves them empty when nothing is being
 * recorded.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.graphics.route.CoverageGraphicsElementFactory;
import com.sellenia.sitesurvey.graphics.route.RecordingRouteGraphicsElementFactory;
import com.sellenia.sitesurvey.graphics.route.RecordingRouteGraphicsMapper;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.AbstractGraphicsMapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

import java.util.List;

public class ActiveRecordingRouteGraphicsMapper extends AbstractGraphicsMapper {

    private final SurveyRecorder surveyRecorder;
    private final MapPresentationModel mapPresentationModel;
    private final RecordingBuilderListener recordingBuilderListener;
    private final UpdateListener mapPresentationListener;
    private final RecordingRouteGraphicsMapper recordingMapper;
    /**
     * Root returned by getGraphics; it holds the coverage layer first and the route layer second.
     */
    private CompositeGraphicsElement root;
    /**
     * Guards start against registering the same listeners twice.
     */
    private boolean started;
    private CompositeGraphicsElement routeRoot;
    private CompositeGraphicsElement coverageRoot;
    private final CoverageGraphicsElementFactory coverageGraphicsFactory;

    public ActiveRecordingRouteGraphicsMapper(SurveyRecorder surveyRecorder, GraphicsUpdater graphicsUpdater,
                                              MapPresentationModel mapPresentationModel, RecordingRouteGraphicsElementFactory graphicsElementFactory,
                                              LevelsSelection levelsSelection) {
        this.surveyRecorder = surveyRecorder;
        this.mapPresentationModel = mapPresentationModel;
        this.recordingBuilderListener = createRecordingBuilderListener();
        this.mapPresentationListener = createUpdateListener();
        this.routeRoot = new CompositeGraphicsElement();
        this.coverageRoot = new CompositeGraphicsElement();
        this.root = new CompositeGraphicsElement();
        // Children are added coverage first, then route, and the route mapper writes only into
        // routeRoot.
        root.add(coverageRoot);
        root.add(routeRoot);
        this.recordingMapper = new RecordingRouteGraphicsMapper(routeRoot, mapPresentationModel, graphicsElementFactory);
        this.coverageGraphicsFactory = new CoverageGraphicsElementFactory(mapPresentationModel, levelsSelection);
        this.started = false;
    }

    public void start() {
        if (!started) {
            surveyRecorder.addListener(recordingBuilderListener);
            mapPresentationModel.addUpdateListener(mapPresentationListener);
            started = true;
        }
    }

    public void stop() {
        // stop has no guard, so it also runs the removals when the mapper was never started, and
        // start can attach the listeners again afterwards.
        surveyRecorder.removeListener(recordingBuilderListener);
        mapPresentationModel.removeUpdateListener(mapPresentationListener);
        started = false;
    }

    private UpdateListener createUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Map changes matter only while recording, since the layers are empty otherwise.
                if (!surveyRecorder.isRecording()) {
                    return;
                }
                requestRepaint();
            }
        };
    }

    private RecordingBuilderListener createRecordingBuilderListener() {
        // Each of these four recording events triggers a repaint; other events keep the base
        // listener's behaviour.
        return new BaseRecordingBuilderListener() {
            public void recordingStarted() {
                requestRepaint();
            }

            public void positionAdded(Position position, TimePoint time) {
                requestRepaint();
            }

            public void recordingStopped() {
                requestRepaint();
            }

            public void routePointRemoved(RoutePoint routePoint) {
                requestRepaint();
            }

        };
    }

    @Override
    public GraphicsElement getGraphics() {
        return root;
    }

    @Override
    public void updateGraphics() {
        // Both layers are cleared first, so after recording stops nothing stays drawn and elements
        // do not pile up between updates.
        coverageRoot.removeAll();
        recordingMapper.clear();
        if (surveyRecorder.isRecording()) {
            createCoverageGraphics();
            recordingMapper.mapRecording(surveyRecorder.getCurrentRecording(), true, false, false);
        }
    }

    private void createCoverageGraphics() {
        // Splits the current recording into signal-strength segments by its scannings and adds one
        // coverage element per segment; an empty list leaves the layer empty.
        List<SignalStrengthSegment> parts = RecordingSegmentation.segmentsByScanningsFrom(surveyRecorder.getCurrentRecording());
        for (SignalStrengthSegment part : parts) {
            coverageRoot.add(coverageGraphicsFactory.createGraphics(part));
        }
    }

}
