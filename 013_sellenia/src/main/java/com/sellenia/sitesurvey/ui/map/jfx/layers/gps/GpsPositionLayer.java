/*
 * Draws the current GPS fix as a dot on the map pane, built from three stacked circles that share
 * one radius tracking the map zoom. GPS updates and visibility changes recompute the projected
 * position and rebuild the circles on the JavaFX thread. Transform and scale changes only set the
 * radius property the circles are bound to, so the dot resizes without being rebuilt.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.gps;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.survey.application.gps.GpsService;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.transform.TransformChangedEvent;

public class GpsPositionLayer extends AbstractMapDependentPaneLayer {

    /**
     * Sizing inputs for ScalingUtils.calculateScale, in the order that call takes them.
     */
    private static final double POSITION_POINT_RADIUS_IN_PIXELS = 12;
    private static final double MAX_POSITION_POINT_RADIUS_IN_METERS = 5;
    private static final double MIN_POSITION_POINT_RADIUS_IN_PIXELS = 5;

    /**
     * Base radius shared by all three circles; each circle binds to a multiple of it, so setting
     * it resizes the dot in place.
     */
    private final DoubleProperty positionPointRadius = new SimpleDoubleProperty();

    private final ActiveMapSelection activeMapSelection;

    private final GpsService gpsService;

    public GpsPositionLayer(MapModel mapModel, ActiveMapSelection activeMapSelection, GpsService gpsService) {
        super(mapModel, true);

        this.activeMapSelection = activeMapSelection;
        this.gpsService = gpsService;

        gpsService.addUpdateListener(() -> revalidateGpsPosition());
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale());

        // Call for initial repaint
        revalidateGpsPosition();
        revalidateScale();
    }

    /**
     * Reads the latest observation, projects it onto the selected map and redraws. The
     * NullPosition instance's point is used instead when there is no observation or GPS point,
     * when the point lies outside the map, or when projection throws IllegalArgumentException.
     */
    private void revalidateGpsPosition() {
        var maybeObs = gpsService.getLatestGpsObservation();
        var maybeGpsPoint = maybeObs == null ? null : maybeObs.getGpsPoint();

        var currentMap = activeMapSelection.getSelectedObject();
        Position position = NullPosition.INSTANCE;

        if (maybeGpsPoint != null) {
            try {
                if (currentMap.includes(maybeGpsPoint)) {
                    position = currentMap.getProjectedPosition(maybeGpsPoint);
                }
            } catch (IllegalArgumentException e) {
                // Can't project on this map
            }
        }

        // This copy is needed because the lambda below can only capture an effectively final
        // variable.
        final var finalPosition = position;

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Clearing first keeps a single dot on the pane; when the layer is hidden the pane is
            // left empty.
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }

            // The largest circle is added first so the smaller ones sit on top. Factors 1.0, 0.9
            // and 0.8 at a base radius of 12 give a black ring from 10.8 to 12, a white ring from
            // 9.6 to 10.8 and a dark blue core of radius 9.6.
            getPane().getChildren().add(createPoint(finalPosition.getPoint().getX(), finalPosition.getPoint().getY(), Color.BLACK, 1.0));
            getPane().getChildren().add(createPoint(finalPosition.getPoint().getX(), finalPosition.getPoint().getY(), Color.WHITE, 0.9));
            getPane().getChildren().add(createPoint(finalPosition.getPoint().getX(), finalPosition.getPoint().getY(), Color.DARKBLUE, 0.8));
        });
    }

    /**
     * The radius argument is a factor on positionPointRadius, not an absolute size.
     */
    private Ellipse createPoint(double x, double y, Color color, double radius) {
        Ellipse ellipse = new Ellipse();
        ellipse.setCenterX(x);
        ellipse.setCenterY(y);
        ellipse.radiusXProperty().bind(positionPointRadius.multiply(radius));
        ellipse.radiusYProperty().bind(positionPointRadius.multiply(radius));
        ellipse.setFill(color);
        return ellipse;
    }

    @Override
    public void layerVisibilityChanged() {
        // Recomputes on the AWT thread; revalidateGpsPosition still posts the pane update to the
        // JavaFX thread itself.
        SwingUtilitiesSellenia.runInAwtThread(() -> revalidateGpsPosition());
    }

    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        // The Mxx element of the world-to-view transform is taken as the current zoom factor.
        double scaleFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Non-finite inputs are skipped and the radius keeps its previous value, which is zero
        // before any valid scale.
        if (Double.isFinite(scaleFactor) && Double.isFinite(mapScaleUnitsPerMeter)) {
            positionPointRadius.set(ScalingUtils.calculateScale(POSITION_POINT_RADIUS_IN_PIXELS, MAX_POSITION_POINT_RADIUS_IN_METERS, MIN_POSITION_POINT_RADIUS_IN_PIXELS, mapScaleUnitsPerMeter, scaleFactor));
        }
    }
}
