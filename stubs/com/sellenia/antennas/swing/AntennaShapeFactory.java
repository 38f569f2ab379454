/*
 * Stand-in for the antenna pattern drawing library (com.sellenia.antennas, which no part holds; 013's AntennaTiltView,
 * RadioEditView, MultipleSimulatedRadiosEditView and AccessPointAntennasNode call it). Written from those callers:
 * only the members they use. The patterns are plain polar plots of the gains of an antenna type's planes.
 */
package com.sellenia.antennas.swing;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.Plane;

import java.util.Comparator;
import java.util.List;

import javafx.geometry.Dimension2D;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * Draws antenna radiation patterns as JavaFX shapes. Gain angles are compass angles (0 up, 90 to
 * the right); a gain is drawn at a distance from the centre that grows linearly from the lowest
 * to the highest gain of the range.
 */
public final class AntennaShapeFactory {

    /** Colour of patterns and arrows of a disabled radio. */
    public static final Color DISABLED_COLOR = Color.LIGHTGRAY;

    private static final Color HORIZONTAL_PLANE_COLOR = Color.DODGERBLUE;
    private static final Color ELEVATION_PLANE_COLOR = Color.ORANGE;
    private static final Color FRAME_COLOR = Color.DARKGRAY;

    private AntennaShapeFactory() {
    }

    /**
     * Both planes of the antenna type in one graphic of the given size: the horizontal plane and
     * the elevation plane turned by the tilt angle (degrees, positive turns the lobe down). With
     * framed, a circle marks the outer edge; a disabled pattern is drawn in DISABLED_COLOR.
     */
    public static Node paintedGainsBothPlanes(Dimension2D size, double tiltAngle, AntennaType antennaType,
                                              boolean framed, boolean enabled) {
        double radius = Math.min(size.getWidth(), size.getHeight()) / 2;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Gain gain : antennaType.getHorizontalGains()) {
            min = Math.min(min, gain.getDBi());
            max = Math.max(max, gain.getDBi());
        }
        for (Gain gain : antennaType.getElevationGains()) {
            min = Math.min(min, gain.getDBi());
            max = Math.max(max, gain.getDBi());
        }

        Pane pane = new Pane();
        pane.setMinSize(size.getWidth(), size.getHeight());
        pane.setPrefSize(size.getWidth(), size.getHeight());
        pane.setMaxSize(size.getWidth(), size.getHeight());
        if (framed) {
            Circle frame = new Circle(size.getWidth() / 2, size.getHeight() / 2, radius);
            frame.setFill(null);
            frame.setStroke(FRAME_COLOR);
            pane.getChildren().add(frame);
        }
        Path horizontal = createDirectedJfxPattern(antennaType.getHorizontalPlane(),
                -alignment(antennaType.getHorizontalPlane()), min, max, size, true);
        Path elevation = createDirectedJfxPattern(antennaType.getElevationPlane(),
                tiltAngle - alignment(antennaType.getElevationPlane()), min, max, size, true);
        horizontal.setStroke(enabled ? HORIZONTAL_PLANE_COLOR : DISABLED_COLOR);
        elevation.setStroke(enabled ? ELEVATION_PLANE_COLOR : DISABLED_COLOR);
        for (Path path : new Path[]{horizontal, elevation}) {
            path.setFill(null);
            path.setLayoutX(size.getWidth() / 2);
            path.setLayoutY(size.getHeight() / 2);
            pane.getChildren().add(path);
        }
        return pane;
    }

    /**
     * The pattern of one plane, centred on (0, 0) and fitting a box of the given size. Each gain is
     * drawn at its angle plus rotation (degrees); minDbi is drawn at the centre and maxDbi at the
     * edge. A plane with one gain is a circle; close joins the last point to the first.
     */
    public static Path createDirectedJfxPattern(Plane plane, double rotation, double minDbi, double maxDbi,
                                                Dimension2D size, boolean close) {
        double radius = Math.min(size.getWidth(), size.getHeight()) / 2;
        List<Gain> gains = plane.getGains();
        gains.sort(Comparator.comparingDouble(Gain::getAngleInDegrees));
        Path path = new Path();
        if (gains.isEmpty()) {
            return path;
        }
        if (gains.size() == 1) {
            // A single gain holds for every direction.
            double r = distance(gains.get(0).getDBi(), minDbi, maxDbi, radius);
            for (int angle = 0; angle < 360; angle += 10) {
                addPoint(path, angle, r);
            }
        }
        else {
            for (Gain gain : gains) {
                addPoint(path, gain.getAngleInDegrees() + rotation, distance(gain.getDBi(), minDbi, maxDbi, radius));
            }
        }
        if (close) {
            path.getElements().add(new ClosePath());
        }
        return path;
    }

    private static double alignment(Plane plane) {
        return plane.getAlignment().isKnown() ? plane.getAlignment().toDegreeValue() : 0.0;
    }

    private static double distance(double dbi, double minDbi, double maxDbi, double radius) {
        if (!(maxDbi > minDbi)) {
            return radius;
        }
        double fraction = (dbi - minDbi) / (maxDbi - minDbi);
        return Math.max(0.0, Math.min(1.0, fraction)) * radius;
    }

    private static void addPoint(Path path, double compassDegrees, double distance) {
        double radians = Math.toRadians(compassDegrees);
        double x = Math.sin(radians) * distance;
        double y = -Math.cos(radians) * distance;
        if (path.getElements().isEmpty()) {
            path.getElements().add(new MoveTo(x, y));
        }
        else {
            path.getElements().add(new LineTo(x, y));
        }
    }
}
