/*
 * Builds and paints a stroked outline of two triangles sharing a vertical spine at a centre point,
 * with two diagonal strokes reaching to the left, once as an AWT Shape and once as a JavaFX Path.
 * paintTwistedDoubleTriangle centres the AWT version in a rectangle and draws it with a thin
 * anti-aliased stroke; the JavaFX version is built around the origin and left to the caller to
 * position.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class ColoredLabelPainter {

    public static Shape createTwistedDoubleTriangle(Point2D ringCentroid, double edgeWidth) {
        double scale = 1.0;
        double rectSize = edgeWidth * scale;
        Ellipse2D.Double ellipse = new Ellipse2D.Double();
        double rbX = ringCentroid.getX();
        double rbY = ringCentroid.getY();
        ellipse.setFrameFromCenter(ringCentroid, new Point2D.Double(rbX + rectSize, rbY + rectSize));
        GeneralPath path = new GeneralPath();
        // Traced for centre (10, 10) and edgeWidth 4: the spine runs from (10, 6) to (10, 14), the
        // right tips sit at (12.4, 12) and (12.4, 8), and the left ends at (7.6, 8) and (7.6, 12).
        path.moveTo(rbX, rbY);
        path.lineTo(rbX, rbY + rectSize);
        path.lineTo(rbX + rectSize * .6, rbY + rectSize / 2);
        path.lineTo(rbX, rbY);
        path.lineTo(rbX, rbY - rectSize);
        path.lineTo(rbX + rectSize * .6, rbY - rectSize / 2);
        path.lineTo(rbX, rbY);
        path.lineTo(rbX - rectSize * .6, rbY - rectSize / 2);
        // moveTo starts a separate stroke so the last diagonal is not joined to the previous one.
        path.moveTo(rbX, rbY);
        path.lineTo(rbX - rectSize * .6, rbY + rectSize / 2);
        return path;
    }

    public static javafx.scene.shape.Shape createBluetoothIconShape(double edgeWidth, Color color) {
        double x = 0;
        double y = 0;
        double scale = 1.0;
        double rectSize = edgeWidth * scale;
        javafx.scene.shape.Path path = new javafx.scene.shape.Path();
        path.setStroke(color);
        path.getElements().add(new MoveTo(x, y));
        path.getElements().add(new LineTo(x, y + rectSize));
        path.getElements().add(new LineTo(x + rectSize * .6, y + rectSize / 2));
        path.getElements().add(new LineTo(x, y));
        path.getElements().add(new LineTo(x, y - rectSize));
        path.getElements().add(new LineTo(x + rectSize * .6, y - rectSize / 2));
        path.getElements().add(new LineTo(x, y));
        path.getElements().add(new LineTo(x - rectSize * .6, y - rectSize / 2));
        path.getElements().add(new MoveTo(x, y));
        path.getElements().add(new LineTo(x - rectSize * .6, y + rectSize / 2));
        return path;
    }

    public static void paintTwistedDoubleTriangle(Graphics2D g, Rectangle bounds) {
        double cx = bounds.getMaxX() - bounds.getWidth() * 0.5;
        double cy = bounds.getMaxY() - bounds.getHeight() * 0.5;
        // The centre is the rectangle's middle; edgeWidth of 0.35 of the height makes the figure
        // 0.7 of it tall, e.g. 14 pixels in a 20-pixel-high rectangle.
        Shape shape = ColoredLabelPainter.createTwistedDoubleTriangle(new Point2D.Double(cx, cy), 0.35 * bounds.getHeight());
        // The stroke and the antialiasing hint stay set on g after this call returns.
        g.setStroke(createContinuousStroke(1.1));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.draw(shape);
    }

    private static BasicStroke createContinuousStroke(double factor) {
        return new BasicStroke(1f * (float) factor, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f);
    }

}
