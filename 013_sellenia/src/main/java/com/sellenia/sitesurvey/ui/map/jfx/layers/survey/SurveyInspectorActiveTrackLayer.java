/*
 * Draws the scanning points of the currently active survey tracks on the map. It rebuilds the pane
 * contents from scratch whenever the active-track list, the visibility settings, the map id or the
 * layer visibility changes. revalidateActiveTracks takes a snapshot of the selection as
 * SurveyInspectorData objects on the calling thread, then replaces the pane children on the JavaFX
 * thread, keeping only data whose map id matches the map currently shown. The two AtomicBoolean
 * flags are shared with every data object, so track filtering reads the latest settings.
 * revalidateScale recomputes one radius property that is handed to each node created here.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.settings.SurveyVisibilitySettings;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.transform.TransformChangedEvent;

/**
 * A layer that shows the scanning points of the active tracks
 */
public class SurveyInspectorActiveTrackLayer extends AbstractMapDependentPaneLayer {

    /**
     * Passed to every node this layer creates; revalidateScale is its only writer in this class.
     */
    private final DoubleProperty scanningPointRadius = new SimpleDoubleProperty();
    private final ActiveTrackSelection activeTrackSelection;
    /**
     * Handed by reference to each SurveyInspectorData, so updateSurveyVisibility changes what
     * already built tracks report from shouldShow.
     */
    private final AtomicBoolean showPrimary = new AtomicBoolean(false);
    private final AtomicBoolean showSecondary = new AtomicBoolean(false);

    public SurveyInspectorActiveTrackLayer(MapModel mapModel, ActiveTrackSelection activeTrackSelection, SurveyVisibilitySettings visibilitySettings) {
        super(mapModel, true);

        this.activeTrackSelection = activeTrackSelection;
        visibilitySettings.addUpdateListener(() -> updateSurveyVisibility(visibilitySettings));
        updateSurveyVisibility(visibilitySettings);

        // Any change to the active list triggers a full rebuild; nothing is updated incrementally.
        activeTrackSelection.getActiveTracks().addListener((ListChangeListener<SurveyTrack>) (c -> revalidateActiveTracks()));

        mapModel.getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale());
        // Map id changes are routed to the AWT thread before the rebuild.
        mapModel.mapIdProperty().addListener((observable, oldValue, newValue) -> SwingUtilitiesSellenia.runInAwtThread(this::revalidateActiveTracks));

        revalidateActiveTracks();
        revalidateScale();
        layerVisibilityChanged();
    }

    private void updateSurveyVisibility(SurveyVisibilitySettings visibilitySettings) {
        showPrimary.set(visibilitySettings.isCalibrationTracksEnabled());
        showSecondary.set(visibilitySettings.isTestingTracksEnabled());
        revalidateActiveTracks();
    }

    private void revalidateActiveTracks() {
        // Both sets are built on the calling thread, so the JavaFX task works on a fixed snapshot
        // rather than the live list. SurveyInspectorData equality is by survey id, so two active
        // tracks of one survey yield one entry. Because each entry is built against the full
        // activeTracksByIds set, the surviving entry still marks both tracks as selected.
        Set<ActiveTrackData> activeTracksByIds = activeTrackSelection.getActiveTracks().stream().map(ActiveTrackData::new).collect(Collectors.toSet());
        Set<SurveyInspectorData> updatedSurveyInspectorDatas = activeTrackSelection.getActiveTracks().stream()
                .map(track -> new SurveyInspectorData(track.getSurvey(), activeTracksByIds, false, showPrimary, showSecondary))
                .collect(Collectors.toSet());

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Children are always cleared first, so a hidden layer ends with an empty pane and
            // every visible rebuild creates fresh nodes.
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }
            updatedSurveyInspectorDatas.forEach(data -> {
                if (getMapModel().getMapId().equals(data.getMapId())) {
                    getPane().getChildren().add(new SurveyInspectorNode(data, scanningPointRadius).getNode());
                }
            });
        });
    }

    @Override
    public void layerVisibilityChanged() {
        SwingUtilitiesSellenia.runInAwtThread(this::revalidateActiveTracks);
    }

    private void revalidateScale() {
        double currentMapPixelsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double zoomLevel = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        // A NaN or infinite scale or zoom leaves the last radius unchanged.
        if (!Double.isFinite(zoomLevel) || !Double.isFinite(currentMapPixelsPerMeter)) {
            return;
        }

        scanningPointRadius.set(ScalingUtils.calculateScale(SurveyInspectorLayer.SCANNING_POINT_RADIUS_IN_PIXELS,
                SurveyInspectorLayer.MAX_SCANNING_POINT_RADIUS_IN_METERS,
                SurveyInspectorLayer.MIN_SCANNING_POINT_RADIUS_IN_PIXELS,
                currentMapPixelsPerMeter, zoomLevel));
    }
}
