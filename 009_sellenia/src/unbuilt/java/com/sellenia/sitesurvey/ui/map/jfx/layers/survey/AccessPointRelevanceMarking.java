/*
 * Draws a curved line from the inspect position toward an access point, stopping short of the
 * access point so the line does not cover the markers. The start stays fixed at the inspect point.
 * The end and the curve's bend are worked out from the owning layer's current marker radius, and
 * refreshPoints recomputes them when that radius changes. The marking also reports its access
 * point as relevant, or no longer relevant, to the layer's access point layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNode;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.QuadCurve;
import javafx.scene.shape.StrokeLineCap;

class AccessPointRelevanceMarking extends Group {

    private final AccessPoint markingAccessPoint;
    private final Point<Double> inspectPoint;
    private final Point<Double> apPoint;

    private final QuadCurve relevanceQuadCurve;

    /**
     * The owning layer supplies the current marker radius and the optional access point layer.
     */
    final InspectorMarkerLayer inspectorLayer;

    public AccessPointRelevanceMarking(final InspectorMarkerLayer layer,
                                       final Point<Double> inspectPoint,
                                       final Point<Double> apPoint,
                                       final AccessPoint markingAccessPoint) {
        super();

        this.inspectorLayer = layer;

        this.markingAccessPoint = markingAccessPoint;
        this.inspectPoint = inspectPoint;
        this.apPoint = apPoint;

        Point<Double> endPoint = calculateEndPoint(inspectPoint, apPoint);

        Point<Double> controlPoint = calculateCurvePoint(inspectPoint, endPoint);

        // The curve starts exactly at the inspect point; only its end and control point depend on
        // the marker size.
        relevanceQuadCurve = new QuadCurve(inspectPoint.getX(), inspectPoint.getY(), controlPoint.getX(), controlPoint.getY(), endPoint.getX(), endPoint.getY());

        relevanceQuadCurve.setFill(Color.TRANSPARENT);
        relevanceQuadCurve.setStroke(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        relevanceQuadCurve.setStrokeLineCap(StrokeLineCap.BUTT);
        relevanceQuadCurve.setPickOnBounds(false);
        getChildren().add(relevanceQuadCurve);
    }

    /**
     * Moves the end back toward the start by offsetAmount, measured along the straight segment.
     * Example: radius 16 gives an end radius of 1.2 and an offset of 25.6 + 2.4 + 2 = 30. With a
     * distance of 100 the fraction is 0.7, so the end lands 70 units from the start.
     */
    private Point<Double> calculateEndPoint(Point<Double> startPoint, Point<Double> endPoint) {
        // offset marking curve to avoid overlapping marker
        double distance = startPoint.distance(endPoint);
        double startMarkerRadius = inspectorLayer.markerPointRadius.get();
        double endMarkerRadius = startMarkerRadius * 0.075;

        double offsetAmount = startMarkerRadius * 2 * 0.8 + endMarkerRadius * 2 + 2;

        return startPoint.interpolate(endPoint, (distance - offsetAmount) / distance);
    }

    /**
     * If the end is lower on screen (greater y), the control point is placed halfway across in x
     * but only 15% down in y. Otherwise the 15% and halfway are swapped. Example: start (0,0) and
     * end (100,100) go down and give a control point of (50,15).
     */
    private Point<Double> calculateCurvePoint(final Point<Double> start, final Point<Double> end) {
        // Draw simple "smile" for bottom markers
        boolean goesDown = start.getY() < end.getY();

        double x = goesDown ? start.getX() - (start.getX() - end.getX()) * 0.5 : start.getX() - (start.getX() - end.getX()) * 0.15;
        double y = goesDown ? start.getY() - (start.getY() - end.getY()) * 0.15 : start.getY() - (start.getY() - end.getY()) * 0.5;
        return new Point<>(x, y);
    }

    /**
     * Recomputes the end before the control point, because the control point is derived from the
     * shortened end. The start point never moves.
     */
    public void refreshPoints() {
        // depends on current scaling.
        final Point<Double> endPoint = calculateEndPoint(inspectPoint, apPoint);
        relevanceQuadCurve.setEndX(endPoint.getX());
        relevanceQuadCurve.setEndY(endPoint.getY());

        final Point<Double> curvePoint = calculateCurvePoint(inspectPoint, endPoint);
        relevanceQuadCurve.setControlX(curvePoint.getX());
        relevanceQuadCurve.setControlY(curvePoint.getY());
    }

    /**
     * Does nothing when the layer has no AccessPointLayer.
     */
    public void setAccessPointRelevant(boolean relevant) {
        if (inspectorLayer.accessPointLayer != null) {
            inspectorLayer.accessPointLayer.updateAccessPointInspectRelevant(markingAccessPoint, relevant);
        }
    }
}
