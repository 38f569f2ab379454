/*
 * Builds a map marker for an access point distance. When linked to an access point, it draws a
 * pink line between two points with a centred, zoom-scaled distance label at the line's midpoint.
 * Otherwise it draws only a label with a default range prefixed by ">", offset from the start
 * point in the wall direction. The constructor creates the line before the label because the
 * label's position is read from that line. Equality ignores point order, so a marker from A to B
 * equals one from B to A.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.DecimalFormat;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

import org.jetbrains.annotations.NotNull;

public class AccessPointDistanceLineMarker extends Group {

    private static final double MARKER_LINE_WIDTH = 2.0;

    /**
     * Never null: the constructor replaces a null direction with WEST, and equals relies on that.
     */
    private final ApDistancesLayer.WallDirection direction;
    private final Point<Double> endPoint;
    private final Point<Double> startPoint;
    private final LengthUnit lengthUnit;

    /**
     * Set only by getMarkerLine, which the constructor calls only when linked to an access point;
     * getMarkerLabel reads it only in that same case.
     */
    private Line lineBetweenAps;

    AccessPointDistanceLineMarker(final ApDistancesLayer.WallDirection direction, final DoubleProperty scaleBinding, final Point<Double> startPoint, final Point<Double> endPoint, final double distance, final LengthUnit lengthUnit, final boolean linkedToAp, final boolean apRange) {
        this.direction = (direction == null) ? ApDistancesLayer.WallDirection.WEST : direction;
        this.endPoint = endPoint;
        this.startPoint = startPoint;
        this.lengthUnit = lengthUnit;
        // Order matters: the line must exist before getMarkerLabel places the label at its
        // midpoint.
        if(linkedToAp) { getChildren().add(getMarkerLine(endPoint, startPoint, apRange)); }
        getChildren().add(getMarkerLabel(scaleBinding, distance, linkedToAp, apRange));
    }

    @NotNull
    private Line getMarkerLine(final Point<Double> endPoint, final Point<Double> startPoint, boolean apRange) {
        lineBetweenAps = new Line(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY());
        lineBetweenAps.setStrokeWidth(MARKER_LINE_WIDTH);
        lineBetweenAps.setStroke(Color.HOTPINK);
        lineBetweenAps.setStrokeLineCap(StrokeLineCap.BUTT);
        // Range markers get a dash pattern of 5 on and 10 off; other lines stay solid.
        if(apRange) lineBetweenAps.getStrokeDashArray().addAll(5.0, 10.0);
        // Picking uses the line's shape instead of its bounding box, so clicks beside the line
        // reach the nodes below.
        lineBetweenAps.setPickOnBounds(false);
        return lineBetweenAps;
    }

    @NotNull
    private Label getMarkerLabel(final DoubleProperty scaleBinding, double distance, final boolean linkedToAp, final boolean apRange) {

        final Label label = new Label();
        label.getStyleClass().add("map-ap-info-label");

        final Translate translate = new Translate();
        // Shifting by minus half the width and height centres the label on its layout point, and
        // the binding keeps it centred when the text size changes.
        translate.xProperty().bind(label.widthProperty().divide(2.0).negate());
        translate.yProperty().bind(label.heightProperty().divide(2.0).negate());

        final Scale scale = new Scale();
        // The label grows with scaleBinding: a value of 40 gives a scale factor of 2 on both axes.
        scale.xProperty().bind(scaleBinding.divide(20));
        scale.yProperty().bind(scaleBinding.divide(20));

        String format = "%s%s";

        if(!linkedToAp) {
            format = ">" + format;
            Length length = apRange? ApDistancesLayer.AP_RANGE_DEFAULT : ApDistancesLayer.WALLS_RANGE_DEFAULT;
            // The distance argument is discarded here and replaced by the default range, AP or
            // wall, converted to the marker's unit; any unit other than METERS is shown in feet.
            distance = LengthUnit.METERS.equals(this.lengthUnit) ? length.toMetres() : length.toFeet();
        }

        // Up to two fraction digits, none forced: 3.14159 becomes "3.14" and 7.5 stays "7.5".
        String d = new DecimalFormat("##.##").format(distance);
        label.setText(String.format(format, d, this.lengthUnit.getAbbrev()));
        // The translate is applied to the label before the scale, so the centring offset is scaled
        // too and the label stays centred at any zoom.
        label.getTransforms().setAll(scale, translate);

        if(linkedToAp) {
            // Summing both ends and multiplying by 0.5 gives the midpoint: a line from (0,0) to
            // (10,4) puts the label at (5,2).
            label.setLayoutX((lineBetweenAps.getStartX() + lineBetweenAps.getEndX()) * COORDINATE_CONSTANT);
            label.setLayoutY((lineBetweenAps.getStartY() + lineBetweenAps.getEndY()) * COORDINATE_CONSTANT);
        } else {
            switch (this.direction){
                case NORTH:
                    label.setLayoutX(this.startPoint.getX());
                    // Bound, so the offset follows zoom: with scaleBinding 40 the label sits 120
                    // units above the start point; SOUTH mirrors this below it.
                    label.layoutYProperty().bind(scaleBinding.multiply(3).multiply(-1).add(this.startPoint.getY()));
                    break;
                case SOUTH:
                    label.setLayoutX(this.startPoint.getX());
                    label.layoutYProperty().bind(scaleBinding.multiply(3).add(this.startPoint.getY()));
                    break;
                case EAST:
                    // EAST and the default branch (WEST) shift horizontally by four times
                    // scaleBinding, to the right or to the left of the start point.
                    label.layoutXProperty().bind(scaleBinding.multiply(4).add(this.startPoint.getX()));
                    label.setLayoutY(this.startPoint.getY());
                    break;
                default:
                    label.layoutXProperty().bind(scaleBinding.multiply(-1).multiply(4).add(this.startPoint.getX()));
                    label.setLayoutY(this.startPoint.getY());
                    break;
            }
        }

        return label;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
        // The point hashes are added rather than chained, so swapping start and end gives the same
        // hash; this keeps hashCode consistent with the order-free equals.
        result = prime * result + ((startPoint == null) ? 0 : startPoint.hashCode())
                + ((endPoint == null) ? 0 : endPoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AccessPointDistanceLineMarker other = (AccessPointDistanceLineMarker) obj;
        if (!direction.equals(other.direction))
            return false;

        // Same direction plus the same two points in either order counts as equal.
        if (startPoint.equals(other.startPoint) && endPoint.equals(other.endPoint))
            return true;
        if (startPoint.equals(other.endPoint) && endPoint.equals(other.startPoint))
            return true;

        return false;
    }

    public static final double COORDINATE_CONSTANT = 0.5;
}
