/*
 * Draws the assisted-planning debug map on a JavaFX canvas in up to seven layers: planning area
 * outlines, requirement fulfilment markers, access point positions, the AP neighbor graph,
 * add/remove actions, per-AP score and weight labels, and location RF quality cells. The data
 * comes from the shared AssistedPlanningDebugViewData properties. Static toggle properties on
 * AssistedPlanningDebugView decide which layers draw. draw clears the canvas, builds one
 * map-to-canvas transform from the map bounding box and the current size, and calls each enabled
 * layer in a fixed order, so later layers paint over earlier ones. Width or height changes redraw
 * through listeners, and refresh redraws on demand.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showAPNeighborsProperty;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showAPsProperty;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showActionsProperty;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showLocationRFQuality;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showLocationRFQualityAtFrequencyBand;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showPlanningAreasProperty;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showRequirementDensityWeightsProperty;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.AssistedPlanningDebugView.showRequirementFulfillment;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.Edge2DTransformer;
import com.sellenia.geometry2d.util.MultiPolygon2DTransformer;
import com.sellenia.planning.api.environment.PlanningAreas;
import com.sellenia.planning.api.model.AccessPointID;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.positioning.model.projection.MapFloorID;
import com.sellenia.sitesurvey.heatmap.type.rf.LocationRFMetricHeatmapType;
import com.sellenia.util.collections.ObjectTrio;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.rf.LocationRFMetricState;
import com.sellenia.wifi.FrequencyBand;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

class ResizableMapCanvas extends Canvas {
    /**
     * Assigned only in the constructor. It is read again on every draw, so each redraw shows the
     * latest property values.
     */
    private AssistedPlanningDebugViewData assistedPlanningDebugViewControls;

    public ResizableMapCanvas(AssistedPlanningDebugViewData assistedPlanningDebugViewControls, double initWidth, double initHeight) {
        super(initWidth, initHeight);
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;

        // Any width or height change, including changes coming from a parent pane's bindings,
        // triggers a full redraw.
        widthProperty().addListener(evt -> draw());
        heightProperty().addListener(evt -> draw());
    }

    public void refresh() {
        final double w = getWidth();
        final double h = getHeight();
        GraphicsContext gc = getGraphicsContext2D();
        // This clear matters when draw returns early because no bounding box is set: the canvas is
        // still blanked instead of keeping a stale image.
        gc.clearRect(0, 0, w, h);
        draw();
    }

    private void draw() {
        final double w = getWidth();
        final double h = getHeight();
        Rectangle2D mapBbox = assistedPlanningDebugViewControls.mapBoundingBoxProperty.get();

        // Without a bounding box no transform can be built, so no layer draws.
        if (mapBbox == null)
            return;

        // One transform is built per draw from the current size, so every layer maps points the
        // same way.
        final Function<Point2D, Point2D> transform = getTransform(mapBbox, w, h);
        final GraphicsContext gc = getGraphicsContext2D();
        gc.clearRect(0, 0, w, h);

        // The order of these checks sets the paint order: planning areas at the bottom, RF quality
        // cells last, and those cells can cover markers drawn earlier.
        if (showPlanningAreasProperty.get()) {
            drawPlanningAreas(gc, transform);
        }
        if (showRequirementFulfillment.get()) {
            drawRequirementFulfilment(gc, transform);
        }
        if (showAPsProperty.get()) {
            drawAPPositions(gc, transform);
        }
        if (showAPNeighborsProperty.get()) {
            drawAPNeighborGraph(gc, transform);
        }
        if (showActionsProperty.get()) {
            drawActions(gc, transform);
        }
        if (showRequirementDensityWeightsProperty.get()) {
            drawRequirementDensityWeights(gc, transform);
        }
        if (showLocationRFQuality.get()) {
            // The selected frequency band decides which band's RF quality map is drawn.
            drawLocationRFQuality(gc, transform, showLocationRFQualityAtFrequencyBand.get());
        }
    }

    // Scales map coordinates inside the bounding box to canvas coordinates.
    private Function<Point2D, Point2D> getTransform(Rectangle2D mapBbox, double w, double h) {
        // Each axis is scaled on its own, with no aspect ratio kept and no y flip. For example,
        // with minX 10, width 50 and w 500, x 35 maps to 500 * 25 / 50 = 250.
        return point -> new Point2D((w * (point.getX() - mapBbox.getMinX())) / mapBbox.getWidth(),
                (h * (point.getY() - mapBbox.getMinY())) / mapBbox.getHeight());
    }

    private void drawPlanningAreas(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        PlanningAreas planningAreas = assistedPlanningDebugViewControls.planningAreasProperty.get();
        MapFloorID mapFloorID = assistedPlanningDebugViewControls.mapFloorIDProperty.get();

        // The floor is needed because only the deployment areas of the current floor are drawn.
        if (planningAreas == null || mapFloorID == null)
            return;

        // Each area polygon is transformed as a whole, then every edge of every ring is stroked in
        // red at width 2.
        planningAreas.getApDeploymentAreas().getAreasForFloor(mapFloorID.getFloorId()).forEach(polygon -> {
            final MultiPolygon2D trPoly = MultiPolygon2DTransformer.transform(polygon, transform::apply);

            gc.setStroke(Color.RED);
            gc.setLineWidth(2);

            trPoly.getRings().forEach(ring -> ring.getEdges().forEach(edge -> {
                gc.strokeLine(edge.getBegin().getX(), edge.getBegin().getY(), edge.getEnd().getX(), edge.getEnd().getY());
            }));
        });
    }

    private void drawAPPositions(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        Map<AccessPointID, Point2D> apLocations = assistedPlanningDebugViewControls.apLocationsProperty.get();

        if (apLocations == null)
            return;

        apLocations.forEach((apId, point) -> {
            Point2D trPoint = transform.apply(point);
            gc.setFill(Color.BLUE);
            // The dot spans from 3 pixels before to 4 pixels after the point on each axis, which
            // roughly centres a 7-pixel circle on the AP.
            gc.fillOval(trPoint.getX() - 3, trPoint.getY() - 3, 7, 7);
        });
    }

    private void drawActions(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        // Action markers are 20 pixels across and centred on the point: green filled circles for
        // AP additions and red X crosses for removals.
        double sizeX = 20, sizeY = sizeX;
        List<Point2D> addAPToList = assistedPlanningDebugViewControls.addApProperty.get();

        // A null or empty list simply skips that marker kind; removals are checked on their own
        // below.
        if (addAPToList != null && !addAPToList.isEmpty()) {
            addAPToList.forEach(point -> {
                Point2D trPoint = transform.apply(point);
                gc.setFill(Color.GREEN);
                gc.fillOval(trPoint.getX() - sizeX / 2, trPoint.getY() - sizeY / 2, sizeX, sizeY);
            });
        }

        List<Point2D> removeAPFromList = assistedPlanningDebugViewControls.removeApProperty.get();

        if (removeAPFromList != null && !removeAPFromList.isEmpty()) {
            removeAPFromList.forEach(point -> {
                Point2D trPoint = transform.apply(point);
                gc.setStroke(Color.RED);
                gc.setLineWidth(2);
                // The two diagonals of the 20-pixel square around the point form the X.
                gc.strokeLine(trPoint.getX() - sizeX / 2, trPoint.getY() - sizeY / 2, trPoint.getX() + sizeX / 2, trPoint.getY() + sizeY / 2);
                gc.strokeLine(trPoint.getX() - sizeX / 2, trPoint.getY() + sizeY / 2, trPoint.getX() + sizeX / 2, trPoint.getY() - sizeY / 2);
            });
        }
    }

    private void drawAPNeighborGraph(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        List<Edge2D> neighborGraphEdges = assistedPlanningDebugViewControls.apNeighborGraphProperty.get();

        if (neighborGraphEdges == null)
            return;

        neighborGraphEdges.forEach(edge -> {
            // Edge endpoints go through the same transform as points, so the edges line up with
            // the AP dots.
            final Edge2D trEdge = Edge2DTransformer.transform(edge, transform::apply);

            gc.setStroke(Color.BLUE);
            gc.setLineWidth(2);
            gc.strokeLine(trEdge.getBegin().getX(), trEdge.getBegin().getY(), trEdge.getEnd().getX(), trEdge.getEnd().getY());
        });
    }

    private void drawRequirementFulfilment(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        // Client location requirements draw first as 10-pixel squares, then final location
        // requirements draw on top as 7-pixel outlined circles. Red means failed, green ok and
        // orange plus-one ok. Within each group, a later list paints over an earlier one where
        // points overlap.
        double sizeStep0 = 7, sizeStep1 = 10;
        drawListRectangle(gc, assistedPlanningDebugViewControls.clientLocRequirementsFailedProperty.get(), transform, sizeStep1, Color.RED);
        drawListRectangle(gc, assistedPlanningDebugViewControls.clientLocRequirementsOkProperty.get(), transform, sizeStep1, Color.GREEN);
        drawListRectangle(gc, assistedPlanningDebugViewControls.clientLocRequirementsPlusOneOkProperty.get(), transform, sizeStep1, Color.ORANGE);
        drawListOval(gc, assistedPlanningDebugViewControls.finalLocRequirementsOkProperty.get(), transform, sizeStep0, Color.GREEN);
        drawListOval(gc, assistedPlanningDebugViewControls.finalLocRequirementsFailedProperty.get(), transform, sizeStep0, Color.RED);
        drawListOval(gc, assistedPlanningDebugViewControls.finalLocRequirementsPlusOneOkProperty.get(), transform, sizeStep0, Color.ORANGE);
    }

    private void drawLocationRFQuality(GraphicsContext gc, Function<Point2D, Point2D> transform, FrequencyBand fbAtLevel) {
        double sizeStep0 = 7;
        final MapFloorID mapFloorID = assistedPlanningDebugViewControls.mapFloorIDProperty.get();
        final Map<FrequencyBand, Map<MapFloorID, Map<Point2D, LocationRFMetricState>>> locRFQualityView = assistedPlanningDebugViewControls.locLocationRFQualityProperty.get();
        // Missing RF data, for the whole map or for the selected band, skips the layer.
        final Map<MapFloorID, Map<Point2D, LocationRFMetricState>> locRFQualityLevelView = locRFQualityView != null ? locRFQualityView.get(fbAtLevel) : null;

        if (locRFQualityLevelView == null)
            return;

        // Only the points stored for the current floor are drawn.
        final Map<Point2D, LocationRFMetricState> floorPointsView = locRFQualityLevelView.get(mapFloorID);

        if (floorPointsView == null)
            return;

        drawLocationRFMetricInfoListRectangle(gc, floorPointsView, transform, sizeStep0, state -> {
            // States with no entry in HEALTH_COLORS draw black; the AWT colour is converted to a
            // JavaFX colour for the graphics context.
            java.awt.Color awtColor = LocationRFMetricHeatmapType.HEALTH_COLORS.getOrDefault(state, java.awt.Color.BLACK);
            return ColorUtils.convertAwtColorToJavaFXColor(awtColor);
        });
    }

    private void drawLocationRFMetricInfoListRectangle(GraphicsContext gc, Map<Point2D, LocationRFMetricState> list, Function<Point2D, Point2D> transform, double size, Function<LocationRFMetricState, Color> createColorFunction) {
        if (list == null)
            return;

        list.forEach((point, state) -> {
            Point2D p = transform.apply(point);
            gc.setFill(createColorFunction.apply(state));
            // Squares are size + 1 pixels wide and start half a size up and left of the point. For
            // size 7, that is an 8-pixel square from point - 3.5.
            gc.fillRect(p.getX() - size / 2, p.getY() - size / 2, size + 1, size + 1);
        });
    }

    private void drawListOval(GraphicsContext gc, List<Point2D> list, Function<Point2D, Point2D> transform, double size, Color fillColor) {
        if (list == null)
            return;

        list.forEach(point -> {
            Point2D p = transform.apply(point);
            gc.setFill(fillColor);
            gc.setStroke(Color.BLACK);
            gc.setLineWidth(0.3);
            // The circle is filled first, then outlined in thin black over the same bounds, so the
            // outline stays visible.
            gc.fillOval(p.getX() - size / 2, p.getY() - size / 2, size + 1, size + 1);
            gc.strokeOval(p.getX() - size / 2, p.getY() - size / 2, size + 1, size + 1);
        });
    }

    private void drawListRectangle(GraphicsContext gc, List<Point2D> list, Function<Point2D, Point2D> transform, double size, Color fillColor) {
        if (list == null)
            return;

        list.forEach(point -> {
            Point2D p = transform.apply(point);
            gc.setFill(fillColor);
            // Same geometry as the RF quality squares: size + 1 pixels wide, starting half a size
            // from the point.
            gc.fillRect(p.getX() - size / 2, p.getY() - size / 2, size + 1, size + 1);
        });
    }

    /**
     * Labels each AP with its score trio on the AP's row and its weight 15 pixels lower, both
     * starting 5 pixels right of the AP. All three maps must be present or nothing draws. IDs with
     * no known location are skipped.
     */
    public void drawRequirementDensityWeights(GraphicsContext gc, Function<Point2D, Point2D> transform) {
        final Map<AccessPointID, Point2D> apLocations = assistedPlanningDebugViewControls.apLocationsProperty.get();
        final Map<AccessPointID, ObjectTrio<Double, Double, Double>> scoreMap = assistedPlanningDebugViewControls.apRequirementScoreMapProperty.get();
        final Map<AccessPointID, Double> weightMap = assistedPlanningDebugViewControls.apWeightMapProperty.get();

        if (scoreMap == null || weightMap == null || apLocations == null)
            return;

        // Returning inside the lambda skips only the current AP, not the rest of the map.
        scoreMap.forEach((apId, score) -> {
            final Point2D apLoc = apLocations.get(apId);

            if (apLoc == null)
                return;

            Point2D trPoint = transform.apply(apLoc);

            if (score != null) {
                gc.setTextAlign(TextAlignment.LEFT);
                gc.setTextBaseline(VPos.CENTER);
                gc.setFill(Color.BLACK);
                gc.fillText(scoresToLabel(score), trPoint.getX() + 5, trPoint.getY());
            }
        });

        // Weights are drawn in a second pass. An AP with a weight but no score still gets its
        // weight label.
        weightMap.forEach((apId, weight) -> {
            final Point2D apLoc = apLocations.get(apId);

            if (apLoc == null)
                return;

            Point2D trPoint = transform.apply(apLoc);

            if (weight != null) {
                gc.setTextAlign(TextAlignment.LEFT);
                gc.setTextBaseline(VPos.CENTER);
                gc.setFill(Color.BLACK);
                gc.fillText("w:" + TextUtil.getDecimalFormat(2).format(weight), trPoint.getX() + 5, trPoint.getY() + 15);
            }
        });
    }

    /**
     * Shows all three values as first/second/third when the second is finite; otherwise it shows
     * only the third. A null trio gives "?". For example, (1.2, NaN, 3.4) becomes "s:" followed by
     * the formatted 3.4 alone.
     */
    private String scoresToLabel(ObjectTrio<Double, Double, Double> score) {
        if (score != null) {
            DecimalFormat decFormat = TextUtil.getDecimalFormat(1);

            if (Double.isFinite(score.getSecond()))
                return "s:" + decFormat.format(score.getFirst()) + "/" + decFormat.format(score.getSecond()) + "/" + decFormat.format(score.getThird());

            return "s:" + decFormat.format(score.getThird());
        }
        return "?";
    }

    @Override
    public boolean isResizable() {
        // Canvas is not resizable by default; returning true lets parent layouts resize it.
        return true;
    }

    @Override
    public double prefWidth(double height) {
        // Both preferred-size overrides report the current size rather than a fixed value.
        return getWidth();
    }

    @Override
    public double prefHeight(double width) {
        return getHeight();
    }
}
