/*
 * Map layer that shows every survey's scanning positions as inspector points on the floor plan
 * being viewed. A repository listener turns surveys into SurveyInspectorData grouped per map id in
 * surveyInspectorDatasByMapId, and the base layer builds or refreshes SurveyInspectorNodes from
 * that data. Track visibility flows from TrackLayerState into two AtomicBooleans shared with every
 * data object, and each change queues a revalidation of the current map's objects on the FX
 * thread. Map transform and map scale changes recompute one radius property that every point is
 * bound to.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyInspectorLayer extends AbstractFloorPlanObjectLayer<SurveyInspectorNode, SurveyInspectorData> {

    /**
     * Inputs to ScalingUtils.calculateScale; the minimum is one tenth of the default pixel radius.
     */
    public final static double SCANNING_POINT_RADIUS_IN_PIXELS = 18.75;
    public static final double MAX_SCANNING_POINT_RADIUS_IN_METERS = 0.125;
    public static final double MIN_SCANNING_POINT_RADIUS_IN_PIXELS = 1.875;

    /**
     * The outer key is the map id and the inner key the survey id; the repository listener fills
     * this map and the layer reads it per floor.
     */
    final Map<ID, Map<ID, SurveyInspectorData>> surveyInspectorDatasByMapId = new HashMap<>();
    private final DoubleProperty scanningPointRadius = new SimpleDoubleProperty();
    private final SurveyRepositoryListener surveyRepositoryListener;
    private final EntityRepository<Survey> surveyRepository;
    /**
     * Passed by reference into every SurveyInspectorData, so setting them here changes what
     * shouldShow returns for all existing tracks.
     */
    final AtomicBoolean showPrimary = new AtomicBoolean(false);
    final AtomicBoolean showSecondary = new AtomicBoolean(false);

    public SurveyInspectorLayer(final MapModel mapModel, final Optional<Runnable> changeListener,
        final EntityRepository<Survey> surveyRepository,
        final TrackLayerState trackLayerState) {
        super(mapModel, changeListener);
        this.surveyRepository = surveyRepository;
        // Registered before the initial call so that later track-layer changes also reach the
        // flags.
        trackLayerState.addUpdateListener(() -> updateSurveyVisibility(trackLayerState));
        updateSurveyVisibility(trackLayerState);
        surveyRepositoryListener = new SurveyRepositoryListener(new DefaultSurveyRepository());

        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
            event -> this.revalidateScale());
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) -> revalidateScale());
        // Sets the radius once up front, because neither handler fires until the transform or the
        // map scale first changes.
        revalidateScale();

        layerVisibilityChanged();
    }

    private void updateSurveyVisibility(final TrackLayerState trackLayerState) {
        showPrimary.set(trackLayerState.isCalibrationTracksVisible());
        showSecondary.set(trackLayerState.isTestingTracksVisible());
        // The flags are set at once on the calling thread, while the object revalidation is queued
        // to the FX thread.
        JavaFXUtil.runLaterInJfxThread(() -> revalidateAllObjectsForCurrentMap());
    }
    
    @Override
    public void layerVisibilityChanged() {
        if(isLayerVisible()) {
            surveyRepositoryListener.startListening(surveyRepository);
        }
        else {
            surveyRepositoryListener.stopListening(surveyRepository);
            // Drops all cached data on hide, so nothing stays cached for the current map during
            // the revalidation below, and a later show reloads every survey through
            // startListening.
            surveyInspectorDatasByMapId.clear();
            revalidateAllObjectsForCurrentMap();
        }
    }

    private void revalidateScale() {
        final double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        final double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Skips the update when either factor is NaN or infinite, keeping the previous radius
        // rather than binding points to an unusable size.
        if(Double.isFinite(scale) && Double.isFinite(mapScaleUnitsPerMeter)) {
            this.scanningPointRadius.set(ScalingUtils.calculateScale(SCANNING_POINT_RADIUS_IN_PIXELS, MAX_SCANNING_POINT_RADIUS_IN_METERS, MIN_SCANNING_POINT_RADIUS_IN_PIXELS, mapScaleUnitsPerMeter, scale));
        }
    }
    
    @Override
    protected SurveyInspectorNode createObjectNode(final SurveyInspectorData objectData) {
        return new SurveyInspectorNode(objectData, scanningPointRadius);
    }

    @Override
    protected void updateObjectNode(final SurveyInspectorNode objectNode, final SurveyInspectorData objectData) {
        objectNode.updateFrom(objectData);
    }

    @Override
    public Map<ID, SurveyInspectorData> getFloorPlanDataByFloorId(final ID mapId) {
        // Returns null for a map id with no surveys loaded, since HashMap.get has no default.
        return surveyInspectorDatasByMapId.get(mapId);
    }

    class SurveyRepositoryListener extends AbstractLayerObjectRepositoryListener<Survey, SurveyInspectorData> {

        public SurveyRepositoryListener(final UndoableBaseEntityRepository repository) {
            super(repository, SurveyInspectorLayer.this.surveyInspectorDatasByMapId, SurveyInspectorLayer.this.getMapModel());
        }

        public void startListening(final EntityRepository<Survey> surveyRepository) {
            // The initial load and the listener registration are queued in the same FX task, so
            // they stay ordered with stopListening.
            JavaFXUtil.runLaterInJfxThread(() -> {
                surveyRepository.addListener(this);
                this.elementsAdded(surveyRepository.stream().collect(Collectors.toList()));
            });
        }

        public void stopListening(final EntityRepository<Survey> surveyRepository) {
            JavaFXUtil.runLaterInJfxThread(() -> surveyRepository.removeListener(this));
        }

        @Override
        protected SurveyInspectorData createData(final Survey entity) {
            // With an empty active set every track gets isActive false and is kept only because
            // includeAllTracks is true, so all points are painted in the inactive fill color.
            return new SurveyInspectorData(entity, Collections.emptySet(), true, showPrimary, showSecondary);
        }

        @Override
        public void revalidateObjects(final Set<SurveyInspectorData> createdInspectorDatas, final Set<SurveyInspectorData> removedInspectorDatas) {
            SurveyInspectorLayer.this.revalidateObjects(createdInspectorDatas, removedInspectorDatas);
        }

        @Override
        public void repoInited() {
            SurveyInspectorLayer.this.layerDataInitialized();
        }

    }

}
