/*
 * Shows a pulsing ring marker at the inspected position on the map, plus curved markings from it
 * to the access points that own relevant radios, but only when those positions lie on the map
 * currently shown. Listeners on the inspector model and the track state schedule work on the
 * JavaFX thread. refreshMarkerPosition decides whether a marker position exists and sets
 * markerPosition, whose listener then adds, moves or removes the marker pane. markerPointRadius is
 * recomputed from map scale and zoom and is bound into the marker's circles. Its listener resizes
 * the pulse, refreshes every marking and recenters the marker. The marking list and the two
 * visibility flags are shared state, rewritten by these listeners.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNode;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.TrackLayerState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.transform.TransformChangedEvent;

/**
 * Layer that shows marker around the inspect position.
 */
public class InspectorMarkerLayer extends AbstractMapDependentPaneLayer {

    // Constants

    public static final int MARKER_SIZE = 32;

    /**
     * Determines how large ring on ring marker ring width relative to the size of the marker
     */
    private static final double MARKER_RING_WIDTH_FACTOR = 0.3; // 30% of marker point radius


    // Instance Fields

    private final SurveyInspector surveyInspector;
    /**
     * When true, the marker and markings follow the survey-specific rules and survey-relevant
     * radios; when false, they always use the inspect position and the general relevant radios.
     */
    private final BooleanProperty inspectingSurveyProperty;
    private final ObjectProperty<Position> inspectPositionProperty;
    private final Set<Radio> relevantRadiosSet;
    private final Set<Radio> surveyRelevantRadiosSet;
    private final List<AccessPointRelevanceMarking> relevantAccessPointMarkings;
    /**
     * Shared with the markings, which read it to size their offsets. It starts at 16 (half of
     * MARKER_SIZE) and changes with revalidateScale.
     */
    final DoubleProperty markerPointRadius = new SimpleDoubleProperty(MARKER_SIZE / 2.0);

    // marker states
    private final AtomicBoolean showPrimary = new AtomicBoolean(false);
    /**
     * Mirror the calibration and testing track visibility from TrackLayerState.
     * isActiveTrackVisible reads them.
     */
    private final AtomicBoolean showSecondary = new AtomicBoolean(false);

    private final AnchorPane markerPane;
    /**
     * Null means no marker is shown. Its listener attaches or detaches markerPane to match.
     */
    private final SimpleObjectProperty<Position> markerPosition = new SimpleObjectProperty<>(null);

    /**
     * Stays null unless the given layer is an AccessPointLayer. Markings check for null before
     * using it.
     */
    AccessPointLayer accessPointLayer;
    /**
     * Created in createMarkerPane, which must run before addMarkerListeners, because the radius
     * and position listeners use it.
     */
    private MarkerPulsingTransition pulsingTransition;

    public InspectorMarkerLayer(MapModel mapModel,
                                SurveyInspector surveyInspector,
                                TrackLayerState trackLayerState,
                                InspectorMarkerModel model,
                                final Layer accessPointLayer) {

        super(mapModel, true);

        if (accessPointLayer != null && accessPointLayer instanceof AccessPointLayer) {
            this.accessPointLayer = (AccessPointLayer) accessPointLayer;
        }

        this.surveyInspector = surveyInspector;
        this.inspectingSurveyProperty = model.getInspectingSurveyProperty();
        this.inspectPositionProperty = model.getInspectPositionProperty();

        inspectPositionProperty.addListener(
                (observable, oldValue, newValue) -> JavaFXUtil.runLaterInJfxThread(() -> refreshMarkerPosition()));

        this.relevantRadiosSet = model.getRelevantRadios();
        this.surveyRelevantRadiosSet = model.getSurveyRelevantRadios();
        this.relevantAccessPointMarkings = new ArrayList<>();

        model.addInspectorRefreshUpdateListener(
                () -> JavaFXUtil.runLaterInJfxThread(this::refreshRelevantAccessPointsMarkings));

        model.addInspectorSurveyPathRefreshUpdateListener(
                () -> JavaFXUtil.runLaterInJfxThread(this::refreshRelevantAccessPointsMarkings));

        // Track visibility changes feed showPrimary and showSecondary, and then trigger a marker
        // refresh.
        trackLayerState.addUpdateListener(() -> updateSurveyVisibility(trackLayerState));

        updateSurveyVisibility(trackLayerState);

        // markerPane contains the whole marker for inspector
        markerPane = createMarkerPane();

        addMarkerListeners();

        // Both pan/zoom transform changes and map scale changes can change the marker radius.
        mapModel.getMapTransformModel()
                .getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());

        mapModel.mapScaleProperty().addListener((o, oldScale, newScale) -> revalidateScale());

        // update the scale of the marker
        revalidateScale();

        JavaFXUtil.runLaterInJfxThread(this::refreshMarkerPosition);
    }

    private void updateSurveyVisibility(final TrackLayerState trackLayerState) {
        showPrimary.set(trackLayerState.isCalibrationTracksVisible());
        showSecondary.set(trackLayerState.isTestingTracksVisible());

        JavaFXUtil.runLaterInJfxThread(this::refreshMarkerPosition);
    }

    private void refreshMarkerPosition() {
        final Optional<Position> position;
        // Java precedence groups this as (selection && track visible) || not inspecting a survey.
        // Outside survey inspection the inspect position is always used. During survey inspection
        // it is used only when something is selected and that selection's track is visible.
        if (surveyInspector.hasActiveSelection() && isActiveTrackVisible() || !inspectingSurveyProperty.get()) {
            position = Optional.ofNullable(inspectPositionProperty.get());
        } else {
            position = Optional.ofNullable(null);
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            // The marker is shown only when the position belongs to the current map. Otherwise
            // null is set, which clears the marker.
            if (position.isPresent() &&
                    position.get().getMap().getId().equals(getMapModel().getMapId())) {

                updateMarkerPosition(position.get());
            } else {
                updateMarkerPosition(null);
            }
        });
    }

    /**
     * Finds the first track recorded with the selected scanning's scanning unit. The track counts
     * as visible if it is calibration data with calibration tracks shown, or testing data with
     * testing tracks shown. Returns false when nothing is selected or no track matches.
     */
    private boolean isActiveTrackVisible() {
        final Survey survey = surveyInspector.selectedSurvey();
        final Scanning scanning = surveyInspector.selectedScanning();
        if (survey == null || scanning == null) {
            return false;
        }

        final Iterator<Track> trackIterator = survey.getRecording().trackIterator();
        while (trackIterator.hasNext()) {
            final Track track = trackIterator.next();
            if (track.getScanningUnit().equals(scanning.getScanningUnit())) {
                return (showPrimary.get() && track.isCalibrationData()) || (showSecondary.get() && track.isTestingData());
            }
        }

        return false;
    }

    private void clearRelevantAccessPointMapLines() {
        for (AccessPointRelevanceMarking components : relevantAccessPointMarkings) {
            // Each access point is marked not relevant before its marking leaves the pane, so the
            // access point layer does not keep stale flags.
            components.setAccessPointRelevant(false);
            getPane().getChildren().remove(components);
        }

        relevantAccessPointMarkings.clear();
    }

    /**
     * Rebuilds every marking from scratch. Radios are mapped to their owning access points and
     * collected into a Set, so an access point with several relevant radios gets only one marking.
     */
    private void refreshRelevantAccessPointsMarkings() {
        clearRelevantAccessPointMapLines();

        final Set<AccessPoint> relevantAccessPointSet;

        if (inspectingSurveyProperty.get()) {
            relevantAccessPointSet = surveyRelevantRadiosSet
                    .stream()
                    .map(Radio::getOwner)
                    .collect(Collectors.toSet());
        } else {
            relevantAccessPointSet = relevantRadiosSet.stream()
                    .map(Radio::getOwner)
                    .collect(Collectors.toSet());
        }

        for (final AccessPoint ap : relevantAccessPointSet) {
            addRelevanceLine(ap);
        }
    }

    private void addRelevanceLine(final AccessPoint accessPoint) {

        final Optional<Position> insPos = Optional.ofNullable(inspectPositionProperty.get());
        final Optional<Position> apPos = Optional.ofNullable(accessPoint.getPosition());
        final ID currentMapId = getMapModel().getMapId();

        // A line is drawn only when both the inspect position and the access point position are on
        // the current map. Otherwise the access point is skipped silently.
        if (insPos.isPresent() && insPos.get().getMap().getId().equals(currentMapId) &&
                apPos.isPresent() && apPos.get().getMap().getId().equals(currentMapId)) {
            JavaFXUtil.runLaterInJfxThread( () -> {
                // Created inside the deferred block, so the marking reads the marker radius that
                // is current when it runs.
                final AccessPointRelevanceMarking markingItem = new AccessPointRelevanceMarking(
                        this,
                        insPos.get().getPoint(),
                        apPos.get().getPoint(),
                        accessPoint);
                relevantAccessPointMarkings.add(markingItem);

                getPane().getChildren().add(markingItem);

                // markings stay behind the other children of the pane
                markingItem.toBack();

                // The marking is added to the list before its pane insertion, so later radius
                // changes and clears reach it.
                markingItem.setAccessPointRelevant(true);
            });

        }
    }

    /**
     * The zoom factor is the world-to-view transform's x scale. The new radius is applied only
     * when both inputs are finite, so NaN or infinite values during map setup leave the previous
     * radius in place.
     */
    private void revalidateScale() {
        final double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        final double zoomFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        if (Double.isFinite(zoomFactor) && Double.isFinite(unitsPerMeter)) {
            markerPointRadius.set(ScalingUtils.calculateScale(
                    30,
                    0.65,
                    7.5,
                    unitsPerMeter,
                    zoomFactor));
        }
    }

    @Override
    public void layerVisibilityChanged() {
        // Starts the refresh on the AWT thread. refreshMarkerPosition then posts its UI update to
        // the JavaFX thread.
        SwingUtilitiesSellenia.runInAwtThread(this::refreshMarkerPosition);
    }

    /**
     * The pane's size is fixed at twice the radius. Every circle is centered at (radius, radius),
     * which is the pane's center, so resizing keeps the circles centered.
     */
    private AnchorPane createMarkerPane() {
        final AnchorPane markerPane = new AnchorPane();
        markerPane.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        markerPane.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);

        markerPane.prefWidthProperty().bind(markerPointRadius.multiply(2));
        markerPane.prefHeightProperty().bind(markerPointRadius.multiply(2));

        // Circles for pulsing animation
        final Circle pulsingCircleOne = createPulsingCircle();
        final Circle pulsingCircleTwo = createPulsingCircle();
        // Added first, so the pulsing circles draw beneath the white point and the ring.
        markerPane.getChildren().addAll(pulsingCircleOne, pulsingCircleTwo);

        // Marker point
        final Circle markerPointCircle = new Circle(markerPointRadius.get(), Color.WHITE);
        markerPointCircle.radiusProperty().bind(markerPointRadius);
        markerPointCircle.centerXProperty().bind(markerPointRadius);
        markerPointCircle.centerYProperty().bind(markerPointRadius);
        markerPane.getChildren().add(markerPointCircle);

        // Marker ring
        final Circle markerRingCircle = new Circle(markerPointRadius.get() - 4, Color.TRANSPARENT);
        markerRingCircle.radiusProperty().bind(markerPointRadius.subtract(markerPointRadius.multiply(MARKER_RING_WIDTH_FACTOR)));
        markerRingCircle.centerXProperty().bind(markerPointRadius);
        markerRingCircle.centerYProperty().bind(markerPointRadius);
        markerRingCircle.strokeWidthProperty().bind(markerPointRadius.multiply(MARKER_RING_WIDTH_FACTOR));
        markerRingCircle.setStroke(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        markerPane.getChildren().add(markerRingCircle);

        // Gets the radius at creation time. Later changes reach it through the radius listener.
        pulsingTransition = new MarkerPulsingTransition(this, pulsingCircleOne, pulsingCircleTwo, markerPointRadius.get());

        return markerPane;
    }

    private Circle createPulsingCircle() {
        Circle pulsingCircle = new Circle(markerPointRadius.get(), Color.LIGHTBLUE);
        pulsingCircle.centerXProperty().bind(markerPointRadius);
        pulsingCircle.centerYProperty().bind(markerPointRadius);
        return pulsingCircle;
    }

    private void addMarkerListeners() {

        markerPointRadius.addListener((observable, oldValue, newValue) -> {
            if (oldValue != newValue) {
                // Order matters: the pane's size has already followed the bound radius, so the
                // markings are refreshed and the pane is recentered for the new size.
                pulsingTransition.setPulseCircleRadius(newValue.doubleValue());

                for (AccessPointRelevanceMarking markingItem : relevantAccessPointMarkings) {
                    markingItem.refreshPoints();
                }

                markerToPosition();
            }
        });

        markerPosition.addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                clearMarker();
            } else {
                // addMarker only attaches the pane if it is missing. markerToPosition runs on
                // every change, so moving between positions just relocates the pane.
                addMarker();
                markerToPosition();
            }
        });
    }

    /**
     * Moves marker image to the current marker position
     */
    private void markerToPosition() {
        // Marker need to be centered to the position
        if (markerPosition.get() != null) {
            final Point<Double> markerPoint = markerPosition.get().getPoint();
            // Shifts by half the preferred size so the pane's center sits on the point. Example:
            // radius 16 and point (100,50) place the pane at (84,34).
            markerPane.relocate(markerPoint.getX() - markerPane.getPrefWidth() / 2, markerPoint.getY() - markerPane.getPrefHeight() / 2);
        }
    }


    /**
     * removes individual survey marker that indicates inspection point
     */
    private void clearMarker() {
        getPane().getChildren().remove(markerPane);
        pulsingTransition.stop();
    }

    /**
     * adds marker that indicates inspection point
     */
    private void addMarker() {
        // The contains check prevents adding the pane twice and restarting the pulse when the
        // marker only moves.
        if (!getPane().getChildren().contains(markerPane)) {
            pulsingTransition.play();
            getPane().getChildren().add(markerPane);
        }
    }

    private void updateMarkerPosition(Position newPosition) {
        markerPosition.set(newPosition);
    }
}
