/*
 * Shows the scanning points of every track of every survey in a repository, grouped by map id and
 * survey id in surveyInspectorDatasByMapId for the floor-plan base layer. Repository tracking
 * follows layer visibility. Showing the layer starts a listener that loads all existing surveys
 * and then follows changes; hiding it stops the listener and drops the cached data. Visibility
 * settings go into two AtomicBooleans shared with all data objects, after which the current map's
 * objects are revalidated on the JavaFX thread. One scanning-point radius property, recomputed on
 * every zoom or scale change, is given to each node.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.settings.SurveyVisibilitySettings;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.TransformChangedEvent;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public class SurveyInspectorLayer extends AbstractFloorPlanObjectLayer<SurveyInspectorNode, SurveyInspectorData> {

    /**
     * Nominal radius and its bounds, also used by SurveyInspectorActiveTrackLayer; the pixel
     * minimum is one tenth of the nominal value (1.875 = 18.75 / 10).
     */
    public static final double SCANNING_POINT_RADIUS_IN_PIXELS = 18.75D;
    public static final double MAX_SCANNING_POINT_RADIUS_IN_METERS = 0.125D;
    public static final double MIN_SCANNING_POINT_RADIUS_IN_PIXELS = 1.875D;
    /**
     * Outer key is map id and inner key is survey id; the repository listener fills it and
     * getFloorPlanDataByFloorId reads it.
     */
    final Map<ID, Map<ID, SurveyInspectorData>> surveyInspectorDatasByMapId = new HashMap<>();

    private final DoubleProperty scanningPointRadius = new SimpleDoubleProperty();
    private final SurveyRepository surveyRepository;
    private final SurveyRepositoryListener surveyRepositoryListener;
    final AtomicBoolean showPrimary = new AtomicBoolean(false);
    final AtomicBoolean showSecondary = new AtomicBoolean(false);

    public SurveyInspectorLayer(MapModel mapModel, Optional<Runnable> mapLoadingPauser, SurveyRepository surveyRepository, SurveyVisibilitySettings visibilitySettings) {
        super(mapModel, mapLoadingPauser);
        this.surveyRepository = surveyRepository;
        visibilitySettings.addUpdateListener(() -> updateSurveyVisibility(visibilitySettings));
        updateSurveyVisibility(visibilitySettings);

        surveyRepositoryListener = new SurveyRepositoryListener(this,
                (UndoableBaseEntityRepository) new DefaultSurveyRepository());

        mapModel.getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale());
        // Sets an initial radius instead of waiting for the first transform or scale event.
        revalidateScale();
        // Runs the visibility logic once, so a layer that starts visible begins listening and
        // loading surveys.
        layerVisibilityChanged();
    }

    private void updateSurveyVisibility(SurveyVisibilitySettings visibilitySettings) {
        this.showPrimary.set(visibilitySettings.isCalibrationTracksEnabled());
        this.showSecondary.set(visibilitySettings.isTestingTracksEnabled());
        // Flags are set first on the calling thread; the revalidation then runs on the JavaFX
        // thread and sees the new values through the shared AtomicBooleans.
        JavaFXUtil.runLaterInJfxThread(this::revalidateAllObjectsForCurrentMap);
    }

    @Override
    public void layerVisibilityChanged() {
        if (!isLayerVisible()) {
            surveyRepositoryListener.stopListening(surveyRepository);
            // Cleared on hide, so a later show reloads data through startListening instead of
            // keeping entries from before.
            surveyInspectorDatasByMapId.clear();
        } else {
            surveyRepositoryListener.startListening(surveyRepository);
        }
        super.layerVisibilityChanged();
    }

    private void revalidateScale() {
        double currentMapPixelsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double zoomLevel = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        if (!Double.isFinite(zoomLevel) || !Double.isFinite(currentMapPixelsPerMeter)) {
            return;
        }

        scanningPointRadius.set(ScalingUtils.calculateScale(SCANNING_POINT_RADIUS_IN_PIXELS,
                MAX_SCANNING_POINT_RADIUS_IN_METERS,
                MIN_SCANNING_POINT_RADIUS_IN_PIXELS,
                currentMapPixelsPerMeter, zoomLevel));
    }

    @Override
    protected SurveyInspectorNode createObjectNode(SurveyInspectorData data) {
        return new SurveyInspectorNode(data, scanningPointRadius);
    }

    @Override
    protected void updateObjectNode(SurveyInspectorNode surveyInspectorNode, SurveyInspectorData data) {
        surveyInspectorNode.updateFrom(data);
    }

    @Override
    public Map<ID, SurveyInspectorData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map with no surveys loaded, as HashMap.get does for a missing key.
        return surveyInspectorDatasByMapId.get(mapId);
    }

    static class SurveyRepositoryListener extends AbstractLayerObjectRepositoryListener<Survey, SurveyInspectorData> {
        private final SurveyInspectorLayer layer;

        public SurveyRepositoryListener(SurveyInspectorLayer layer, UndoableBaseEntityRepository repository) {
            // Set before super(), whose initial load can call repoInited on another thread at once.
            this.layer = layer;
            super(repository, layer.surveyInspectorDatasByMapId, layer.getMapModel());
        }

        public void startListening(SurveyRepository surveyRepository) {
            // Existing surveys are collected and added inside the AWT task. The listener itself is
            // registered in the same AWT task, so it stays ordered with stopListening.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                surveyRepository.addListener(this);
                elementsAdded(surveyRepository.stream().collect(Collectors.toList()));
            });
        }

        public void stopListening(SurveyRepository surveyRepository) {
            SwingUtilitiesSellenia.runInAwtThread(() -> surveyRepository.removeListener(this));
        }

        @Override
        protected SurveyInspectorData createData(Survey newValue) {
            // Passes no active selection and withUnselected true, so every track is included with
            // isActive false.
            return new SurveyInspectorData(newValue, Collections.emptySet(), true, layer.showPrimary, layer.showSecondary);
        }

        @Override
        public void revalidateObjects(Set<SurveyInspectorData> set, Set<SurveyInspectorData> changedSet) {
            layer.revalidateObjects(set, changedSet);
        }

        @Override
        public void repoInited() {
            // Tells the base layer that the initial repository load has finished.
            layer.layerDataInitialized();
        }

    }
}
