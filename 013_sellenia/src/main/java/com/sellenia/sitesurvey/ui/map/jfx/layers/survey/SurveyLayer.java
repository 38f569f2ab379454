/*
 * Draws each survey in a repository as a path with edge and mid points, keeping per-map,
 * per-survey SurveyData for the floor-plan base layer. A repository listener registered in the
 * constructor feeds added and removed data into the base layer, which uses the overrides here to
 * create or update SurveyNodes. Three size properties are recomputed together on every transform
 * or map-scale change and shared by all nodes. The three visibility flags are written only on the
 * JavaFX thread and then pushed to the existing nodes of the current map. clearPane keeps a
 * sampling-status group in the pane.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.settings.SurveyVisibilitySettings;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import java.util.Set;

public class SurveyLayer extends AbstractFloorPlanObjectLayer<SurveyNode, SurveyData> {

    public static final double PATH_WIDTH_IN_PIXELS = 30D;
    public static final double MAX_PATH_WIDTH_IN_METERS = 0.2D;
    public static final double MIN_PATH_WIDTH_IN_PIXELS = 3D;
    /**
     * Edge and mid point radii are these multiples of half the path width, e.g. the nominal edge
     * radius is 30 * 2.4 / 2 = 36 pixels and the mid radius is 30 * 1.3 / 2 = 19.5 pixels.
     */
    private static final double EDGE_POINT_MULTIPLIER = 2.4D;
    private static final double MID_POINT_MULTIPLIER = 1.3D;
    final Map<ID, Map<ID, SurveyData>> surveyDatasByMapId = new HashMap<>();
    private final Scale samplingStatusScale = new Scale();
    private final DoubleProperty pathWidth = new SimpleDoubleProperty();
    private final DoubleProperty edgePointRadius = new SimpleDoubleProperty();
    private final DoubleProperty midPointRadius = new SimpleDoubleProperty();
    private final Group samplingStatusGroup = new Group();
    /**
     * Null where JavaFX has no 3D scene support; SurveyNode receives it either way.
     */
    private final AmbientLight light = Platform.isSupported(ConditionalFeature.SCENE3D) ? new AmbientLight() : null;
    /**
     * Plain fields written only inside the JavaFX task in revalidateSurveyVisibility;
     * createObjectNode and updateObjectNode pass their current values to nodes.
     */
    private boolean showSurveys = true;
    private boolean showCalibrationSurveys = true;
    private boolean showTestingSurveys = true;

    public SurveyLayer(MapModel mapModel, Optional<Runnable> mapLoadingPauser, SurveyRepository surveyRepository,
                       SurveyVisibilitySettings visibilitySettings, Optional<Double> zOrderOverride) {
        super(mapModel, mapLoadingPauser);
        visibilitySettings.addUpdateListener(() -> revalidateSurveyVisibility(visibilitySettings, false));

        SurveyRepositoryListener surveyRepositoryListener = new SurveyRepositoryListener((EntityRepository) surveyRepository);
        // Registered regardless of layer visibility, unlike the inspector layer, which starts and
        // stops its listener.
        surveyRepository.addListener(surveyRepositoryListener);

        mapModel.getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale(zOrderOverride));

        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale(zOrderOverride));

        revalidateScale(zOrderOverride);
        // Initialization mode stores the flags without touching nodes; nodes created later take
        // the flags through createObjectNode.
        revalidateSurveyVisibility(visibilitySettings, true);
    }

    private void revalidateSurveyVisibility(SurveyVisibilitySettings visibilitySettings, boolean initialization) {
        // Settings are read on the calling thread, so the JavaFX task applies values captured at
        // one moment.
        final boolean updatedShowSurveys = visibilitySettings.isEnabled();
        final boolean updatedShowCalibrationSurveys = visibilitySettings.isCalibrationTracksEnabled();
        final boolean updatedShowTestingSurveys = visibilitySettings.isTestingTracksEnabled();
        JavaFXUtil.runLaterInJfxThread(() -> {
            showSurveys = updatedShowSurveys;
            showCalibrationSurveys = updatedShowCalibrationSurveys;
            showTestingSurveys = updatedShowTestingSurveys;
            // Only nodes of the map currently shown are updated here; data for other maps picks up
            // the flags when its nodes are created or updated. The null check covers a map with no
            // survey data yet.
            if (!initialization && getFloorPlanDataByFloorId(getMapModel().getMapId()) != null) {
                getFloorPlanDataByFloorId(getMapModel().getMapId()).values().forEach(surveyData -> {
                    SurveyNode surveyNode = getElementNode(surveyData);
                    // A data entry may have no node yet; it gets the flags when its node is
                    // created.
                    if (surveyNode != null) {
                        surveyNode.updateVisibility(surveyData, updatedShowSurveys, updatedShowCalibrationSurveys, updatedShowTestingSurveys);
                    }
                });
            }
        });
    }

    @Override
    public void clearPane() {
        super.clearPane();

        // Re-added after the base clear so the sampling-status group stays in the pane.
        getPane().getChildren().add(samplingStatusGroup);
    }

    private void revalidateScale(Optional<Double> zOrderOverride) {
        double currentMapPixelsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double zoomLevel = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        if (!Double.isFinite(zoomLevel) || !Double.isFinite(currentMapPixelsPerMeter)) {
            return;
        }

        // The inverse of the view's x scale, e.g. a zoom of 4 gives 0.25.
        samplingStatusScale.setX(1D / zoomLevel);
        samplingStatusScale.setY(1D / zoomLevel);

        // The pixel bound is one tenth of the nominal width (3 = 30 / 10); the optional z-order
        // override is passed through with map scale and zoom.
        pathWidth.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS,
                MAX_PATH_WIDTH_IN_METERS,
                MIN_PATH_WIDTH_IN_PIXELS,
                currentMapPixelsPerMeter, zoomLevel, zOrderOverride));

        // Point radii are half of the path width scaled by the multiplier
        edgePointRadius.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS * EDGE_POINT_MULTIPLIER / 2,
                EDGE_POINT_MULTIPLIER * MAX_PATH_WIDTH_IN_METERS / 2,
                EDGE_POINT_MULTIPLIER * MIN_PATH_WIDTH_IN_PIXELS / 2,
                currentMapPixelsPerMeter, zoomLevel, zOrderOverride));

        // Same scaling with the mid multiplier: 19.5 pixels nominal, with 0.13 metres and 1.95
        // pixels as bounds.
        midPointRadius.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS * MID_POINT_MULTIPLIER / 2,
                MID_POINT_MULTIPLIER * MAX_PATH_WIDTH_IN_METERS / 2,
                MID_POINT_MULTIPLIER * MIN_PATH_WIDTH_IN_PIXELS / 2,
                currentMapPixelsPerMeter, zoomLevel, zOrderOverride));

    }

    @Override
    protected SurveyNode createObjectNode(SurveyData data) {
        return new SurveyNode(data, light, pathWidth, edgePointRadius, midPointRadius, showSurveys, showCalibrationSurveys, showTestingSurveys);
    }

    @Override
    protected void updateObjectNode(SurveyNode surveyNode, SurveyData data) {
        surveyNode.updateFrom(data, showSurveys, showCalibrationSurveys, showTestingSurveys);
    }

    @Override
    public Map<ID, SurveyData> getFloorPlanDataByFloorId(ID mapId) {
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
