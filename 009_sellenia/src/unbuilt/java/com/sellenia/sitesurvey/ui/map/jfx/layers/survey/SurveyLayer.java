/*
 * Map layer that draws each survey's recorded path through SurveyNode, with a path width and two
 * point radii that follow the map zoom. A listener registered on the survey repository puts
 * SurveyData per map id into surveyDatasByMapId, and the base layer creates or updates nodes from
 * it. TrackLayerState supplies three visibility flags that are copied into fields on the FX
 * thread; nodes take the current values when built or updated, and after a change the nodes
 * already on the current map are told directly. Transform and map scale changes recompute the
 * width and radius properties handed to every node.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyLayer extends AbstractFloorPlanObjectLayer<SurveyNode, SurveyData> {

    public final static double PATH_WIDTH_IN_PIXELS = 30;
    public static final double MAX_PATH_WIDTH_IN_METERS = 0.2;
    public static final double MIN_PATH_WIDTH_IN_PIXELS = 3;
    /**
     * Point sizes relative to the path width; revalidateScale shows the resulting numbers.
     */
    private final static double EDGE_POINT_MULTIPLIER = 2.4;
    private final static double MID_POINT_MULTIPLIER = 1.3;

    final Map<ID, Map<ID, SurveyData>> surveyDatasByMapId = new HashMap<>();
    private final Scale samplingStatusScale = new Scale();
    private final DoubleProperty pathWidth = new SimpleDoubleProperty();
    private final DoubleProperty edgePointRadius = new SimpleDoubleProperty();
    private final DoubleProperty midPointRadius = new SimpleDoubleProperty();
    private final Group samplingStatusGroup = new Group();
    /**
     * Created only when the platform supports SCENE3D; otherwise SurveyNode receives null.
     */
    private final AmbientLight light = Platform.isSupported(ConditionalFeature.SCENE3D) ?
        new AmbientLight() :
        null;
    /**
     * Written only inside the FX task queued by revalidateSurveyVisibility, and read when nodes
     * are created or updated.
     */
    private boolean showSurveys = true;
    private boolean showCalibrationSurveys = true;
    private boolean showTestingSurveys = true;
    
    public SurveyLayer(final MapModel mapModel, final Optional<Runnable> changeListener, final EntityRepository<Survey> surveyRepository,
        final TrackLayerState trackLayerState, final Optional<Double> manualScaleFactor) {
        super(mapModel, changeListener);
        trackLayerState.addUpdateListener(() -> revalidateSurveyVisibility(trackLayerState, false));
        surveyRepository.addListener(new SurveyRepositoryListener(surveyRepository));
                
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
            event -> this.revalidateScale(manualScaleFactor));
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) -> revalidateScale(manualScaleFactor));
        revalidateScale(manualScaleFactor);
        
        // Called last with initialCall true, so it only stores the flags, since no nodes exist yet
        // to update.
        revalidateSurveyVisibility(trackLayerState, true);
    }
    
    private void revalidateSurveyVisibility(final TrackLayerState trackLayerState, final boolean initialCall) {
        // The state is read on the calling thread and captured in locals, so the queued task
        // applies the values as they were when the change happened.
        final boolean show = trackLayerState.isEnabled();
        final boolean showCalibration = trackLayerState.isCalibrationTracksVisible();
        final boolean showTesting = trackLayerState.isTestingTracksVisible();
        JavaFXUtil.runLaterInJfxThread(() -> {
            showSurveys = show;
            showCalibrationSurveys = showCalibration;
            showTestingSurveys = showTesting;
            // Only nodes on the current map are updated, and only once data for it is loaded;
            // nodes created or updated later take the stored field values instead.
            if(!initialCall && getFloorPlanDataByFloorId(getMapModel().getMapId()) != null) {
                getFloorPlanDataByFloorId(getMapModel().getMapId()).values().forEach(surveyData -> {
                    // Data whose node has not been built yet gives null here and is skipped.
                    final SurveyNode surveyNode = (SurveyNode) getElementNode(surveyData);
                    if(surveyNode != null) {
                        surveyNode.updateVisibility(surveyData, show, showCalibration, showTesting);
                    }
                });
            }
        });
    }
    
    @Override
    public void clearPane() {
        super.clearPane();
        // Re-adds the sampling status group after the base class clears the pane, so the group
        // stays part of the layer.
        this.getPane().getChildren().add(this.samplingStatusGroup);
    }
    
    private void revalidateScale(final Optional<Double> manualScaleFactor) {
        final double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        final double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if(Double.isFinite(scale) && Double.isFinite(mapScaleUnitsPerMeter)) {
            // The inverse of the horizontal world-to-view factor: at a zoom of 4 the scale becomes
            // 0.25.
            this.samplingStatusScale.setX(1 / scale);
            this.samplingStatusScale.setY(1 / scale);
            // The path uses 30 px, 0.2 m and 3 px as inputs; through the multipliers the edge
            // radius below uses 36 px, 0.24 m and 3.6 px, and the mid radius 19.5 px, 0.13 m and
            // 1.95 px, each with the same optional manual factor.
            this.pathWidth.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS, MAX_PATH_WIDTH_IN_METERS, MIN_PATH_WIDTH_IN_PIXELS, mapScaleUnitsPerMeter, scale, manualScaleFactor));
            // Point radii are half of the path width scaled by the multiplier
            this.edgePointRadius.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS * EDGE_POINT_MULTIPLIER / 2, MAX_PATH_WIDTH_IN_METERS * EDGE_POINT_MULTIPLIER / 2, MIN_PATH_WIDTH_IN_PIXELS * EDGE_POINT_MULTIPLIER / 2, mapScaleUnitsPerMeter, scale, manualScaleFactor));
            this.midPointRadius.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS * MID_POINT_MULTIPLIER / 2, MAX_PATH_WIDTH_IN_METERS * MID_POINT_MULTIPLIER / 2, MIN_PATH_WIDTH_IN_PIXELS * MID_POINT_MULTIPLIER / 2, mapScaleUnitsPerMeter, scale, manualScaleFactor));
        }
    }
    
    @Override
    protected SurveyNode createObjectNode(final SurveyData objectData) {
        // Nodes receive the current field values, so a node built before the first queued
        // visibility task runs uses the initial true values.
        return new SurveyNode(objectData, light, pathWidth, edgePointRadius, midPointRadius, showSurveys, showCalibrationSurveys, showTestingSurveys);
    }
    
    @Override
    protected void updateObjectNode(final SurveyNode objectNode, final SurveyData objectData) {
        objectNode.updateFrom(objectData, showSurveys, showCalibrationSurveys, showTestingSurveys);
    }

    @Override
    public Map<ID, SurveyData> getFloorPlanDataByFloorId(final ID mapId) {
        // Null when no survey data exists yet for that map id, which revalidateSurveyVisibility
        // checks for.
        return surveyDatasByMapId.get(mapId);
    }

    class SurveyRepositoryListener extends AbstractLayerObjectRepositoryListener<Survey, SurveyData> {

        @SuppressWarnings({"unchecked", "rawtypes"})
        public SurveyRepositoryListener(final EntityRepository surveyRepository) {
            super(surveyRepository, SurveyLayer.this.surveyDatasByMapId, SurveyLayer.this.getMapModel());
        }

        @Override
        protected SurveyData createData(final Survey entity) {
            return new SurveyData(entity);
        }

        @Override
        public void revalidateObjects(final Set<SurveyData> createSurveyDatas, final Set<SurveyData> removedSurveyDatas) {
            SurveyLayer.this.revalidateObjects(createSurveyDatas, removedSurveyDatas);
        }

        @Override
        public void repoInited() {
            SurveyLayer.this.layerDataInitialized();
        }

    }

}
