/*
 * Highlights, as one circle, the position of the scanning currently selected in the survey
 * inspector. selectedScanningChanged first decides on the calling thread whether a point should
 * show. That needs an active selection, an active inspector, and the scanning's unit in a track
 * whose kind is enabled. On the JavaFX thread it then clears the pane and adds the point if the
 * layer is visible and the position lies on the displayed map. Inspector updates, visibility-state
 * changes, map switches and layer visibility all lead back to that method, while revalidateScale
 * keeps a shared radius property in step with zoom.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyInspectorActiveScanningLayer extends AbstractMapDependentPaneLayer {
    private static final Color ACTIVE_POINT_BORDER_COLOR = Color.valueOf("#3bb1f2");
    private static final Color ACTIVE_POINT_FILL_COLOR = Color.valueOf("#83c7e5");
    private static final double IDEAL_IN_PIXELS_ACTIVE_SURVEYPOINT_FACTOR = 3.5;
    private static final double MAX_METERS_ACTIVE_SURVEYPOINT_FACTOR = 2;
    private static final double MIN_IN_PIXELS_ACTIVE_SURVEYPOINT_FACTOR = 3;
    private static final double STROKE_WIDTH_FACTOR = 0.12;
    private static final double SCANNING_POINT_RADIUS_IN_PIXELS = 65.625;
    private static final double MAX_SCANNING_POINT_RADIUS_IN_METERS = 0.25;
    private static final double MIN_SCANNING_POINT_RADIUS_IN_PIXELS = 5.625;
    private final SurveyInspector surveyInspector;
    private final DoubleProperty scanningPointRadius;
    /**
     * Atomic because visibility-state callbacks write them while selectedScanningChanged, which
     * may run on the AWT or the JavaFX thread, reads them.
     */
    private final AtomicBoolean showPrimary;
    private final AtomicBoolean showSecondary;

    public SurveyInspectorActiveScanningLayer(MapModel model, SurveyInspector surveyInspector,
            LayerVisibilityState visibilityState) {
        super(model, true);
        // Fields are set before any listener is registered, since those listeners call
        // selectedScanningChanged, which reads them.
        scanningPointRadius = new SimpleDoubleProperty();
        showPrimary = new AtomicBoolean(false);
        showSecondary = new AtomicBoolean(false);
        this.surveyInspector = surveyInspector;
        this.surveyInspector.addUpdateListener(this::selectedScanningChanged);
        visibilityState.addUpdateListener((UpdateListener) () -> updateSurveyVisibility(visibilityState));

        updateSurveyVisibility(visibilityState);
        model.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                event -> {
            revalidateScale();
        });
        model.mapScaleProperty().addListener((obs, oldV, newV) -> {
            revalidateScale();
        });
        // A map switch re-runs the selection check, so a point on the old map is removed or one on
        // the new map appears.
        model.mapIdProperty().addListener((obs, oldV, newV) -> {
            SwingUtilitiesSellenia.runInAwtThread(this::selectedScanningChanged);
        });

        revalidateScale();
        selectedScanningChanged();
    }

    private void updateSurveyVisibility(LayerVisibilityState state) {
        showPrimary.set(state.isCalibrationTracksEnabled());
        showSecondary.set(state.isTestingTracksEnabled());
        // The flags are set first, so the re-check posted here sees the new values.
        JavaFXUtil.runLaterInJfxThread(this::selectedScanningChanged);
    }

    private void selectedScanningChanged() {
        Optional<Position> position = Optional.empty();
        if (surveyInspector != null && surveyInspector.hasActiveSelection() && surveyInspector.activeProperty().get()) {
            if (isActiveScanningInVisibleTrack()) {
                position = Optional.ofNullable(surveyInspector.selectedRecordingScanning().position());
            }

        }
        final Optional<Position> finalPosition = position;
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Clearing first keeps at most one point on the pane and removes it even when the
            // layer is hidden.
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }
            // A position on a map other than the displayed one draws nothing.
            if (finalPosition.isPresent() && finalPosition.get().getMap().getId().equals(getMapModel().getMapId())) {
                getPane().getChildren().add(createPoint(finalPosition.get().getPoint().getX(), finalPosition.get().getPoint().getY()));
            }
        });
    }

    private boolean isActiveScanningInVisibleTrack() {
        Survey survey = surveyInspector.selectedSurvey();
        Scanning scanning = surveyInspector.selectedScanning();
        if (survey != null && scanning != null) {
            Iterator<Track> tracks = survey.getRecording().trackIterator();
            while (tracks.hasNext()) {
                Track track = tracks.next();
                if (track.getScanningUnit().equals(scanning.getScanningUnit())) {
                    // Only the first track with the selection's scanning unit decides. Because &&
                    // binds tighter than ||, a calibration track shows when showPrimary is set and
                    // a testing track when showSecondary is set.
                    return showPrimary.get() && track.isCalibrationData() || showSecondary.get() && track.isTestingData();
                }
            }
            return false;
        }
        return false;
    }

    private void revalidateScale() {
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Non-finite inputs leave the radius at its previous value, which is zero before the first
        // valid update.
        if (Double.isFinite(scale) && Double.isFinite(unitsPerMeter)) {
            double scaleValue = ScalingUtils.calculateScale(SCANNING_POINT_RADIUS_IN_PIXELS, MAX_SCANNING_POINT_RADIUS_IN_METERS,
                    MIN_SCANNING_POINT_RADIUS_IN_PIXELS, unitsPerMeter, scale);
            scanningPointRadius.set(scaleValue);
        }
    }

    @Override
    public void layerVisibilityChanged() {
        SwingUtilitiesSellenia.runInAwtThread(this::selectedScanningChanged);
    }

    private Ellipse createPoint(double x, double y) {
        Ellipse scanningPoint = new Ellipse();
        scanningPoint.setCenterX(x);
        scanningPoint.setCenterY(y);
        // Binding to the shared radius lets an existing point resize on zoom without being
        // rebuilt. The stroke is 12 percent of the radius, so a radius of 10 gives a stroke of
        // 1.2.
        scanningPoint.radiusXProperty().bind(scanningPointRadius);
        scanningPoint.radiusYProperty().bind(scanningPointRadius);
        scanningPoint.strokeWidthProperty().bind(scanningPointRadius.multiply(STROKE_WIDTH_FACTOR));
        scanningPoint.setFill(ACTIVE_POINT_FILL_COLOR);
        scanningPoint.setStroke(ACTIVE_POINT_BORDER_COLOR);
        return scanningPoint;
    }
}
