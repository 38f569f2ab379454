/*
 * Draws the tracks of the currently active surveys that lie on the shown map, rebuilding the whole
 * pane on each change instead of patching it. A rebuild is triggered by changes to the active
 * survey list, the map ID, the track-layer state and the layer's own visibility. Survey data is
 * gathered on the calling thread, and the nodes are replaced on the JavaFX thread. Two flags
 * mirror which track types are visible. A radius property, refreshed on zoom and scale changes, is
 * shared by every node.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.list.SurveyTrack;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.TrackLayerState;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyInspectorActiveTrackLayer extends AbstractMapDependentPaneLayer {

    private final DoubleProperty scanningPointRadius = new SimpleDoubleProperty();
    private final ActiveSurveySelection activeSurveySelection;
    /**
     * The flag objects themselves are passed into each SurveyInspectorData, so data that is
     * already built sees later flag changes.
     */
    private final AtomicBoolean showPrimary = new AtomicBoolean(false);
    private final AtomicBoolean showSecondary = new AtomicBoolean(false);
    
    public SurveyInspectorActiveTrackLayer(MapModel mapModel, ActiveSurveySelection activeSurveySelection, TrackLayerState trackLayerState) {
        super(mapModel, true);
        this.activeSurveySelection = activeSurveySelection;
        trackLayerState.addUpdateListener(() -> updateSurveyVisibility(trackLayerState));
        // Reads the current state once so the flags are set before the first rebuild.
        updateSurveyVisibility(trackLayerState);
        activeSurveySelection.getActiveSurveys().addListener((ListChangeListener<Survey>) change -> {     
            revalidateActiveTracks();
        });
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> revalidateScale());
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldMapScale, newMapScale) -> {
            revalidateScale();
        });
        mapModel.mapIdProperty().addListener((ChangeListener<ID>) (observable, oldId, newId) -> {
            // Map changes are moved to the AWT thread before the rebuild, as
            // layerVisibilityChanged also does.
            SwingUtilitiesSellenia.runInAwtThread(() -> revalidateActiveTracks());
        });
        
        revalidateActiveTracks();
        revalidateScale();
        layerVisibilityChanged();
    }

    private void updateSurveyVisibility(TrackLayerState trackLayerState) {
        showPrimary.set(trackLayerState.isCalibrationTracksVisible());
        showSecondary.set(trackLayerState.isTestingTracksVisible());
        revalidateActiveTracks();
    }

    private void revalidateActiveTracks() {
        // Builds one set of all tracks across every active survey, and each survey's data receives
        // this whole set.
        Set<ActiveTrackData> tracks = activeSurveySelection.getActiveSurveys().stream().flatMap(s -> 
            s.getTracksStream().map(t -> new ActiveTrackData(new SurveyTrack(s, t)))).collect(Collectors.toSet());

        Set<SurveyInspectorData> newSurveyData = activeSurveySelection.getActiveSurveys().stream()
            .map(s -> new SurveyInspectorData(s, tracks, false, showPrimary, showSecondary)).collect(Collectors.toSet());
        
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Clearing first makes every rebuild repeatable, so the several rebuilds run during
            // construction leave a single set of nodes. While the layer is hidden, the pane stays
            // empty.
            getPane().getChildren().clear();
            if (isLayerVisible()) {
                newSurveyData.forEach(s -> {
                    if (getMapModel().getMapId().equals(s.getMapId())) {
                        getPane().getChildren().add(new SurveyInspectorNode(s, scanningPointRadius).getNode());
                    }
                });
            }
        });
    }
    
    @Override
    public void layerVisibilityChanged() {
        SwingUtilitiesSellenia.runInAwtThread(() -> revalidateActiveTracks());
    }
    
    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double dpu = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        if (Double.isFinite(dpu) && Double.isFinite(mapScaleUnitsPerMeter)) {
            // With the 1.25 factor the three constants become 18.75, 0.125 and 1.875.
            double radiusInMapUnits = ScalingUtils.calculateScale(15 * 1.25, 0.1 * 1.25, 1.5 * 1.25, mapScaleUnitsPerMeter, dpu);
            scanningPointRadius.set(radiusInMapUnits);
        }
    }
}
