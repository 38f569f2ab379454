/*
 * Builds drawable elements for rails, rail points, snap and split indications, ghost rails and
 * open spaces. Each method maps model positions through the shared scale transform into screen
 * coordinates. It then wraps AWT shapes in graphics elements with fixed colours and strokes. Ghost
 * rails pair a broad black dashed line with a thin white dashed one, and rectangles reuse the
 * open-space drawing. Links to another area and inter-map rails yield the shared null element.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.FillShapeElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.NullGraphicsElement;
import com.sellenia.ui.graphics.ShapeElement;
import com.sellenia.ui.graphics.StrokeShapeElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Creates {@link GraphicsElement}s for rails and open spaces.
 */
public class SimplisticRailGraphicsElementFactory implements
    RailGraphicsElementFactory {

    private final ScaleTransform transform;
    /**
     * Six-unit round-capped, round-joined stroke used for the indication rings and open space
     * outlines.
     */
    BasicStroke broadStroke = new BasicStroke(6, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND);
    /**
     * One-element dash array: the single value is used for both the dash and the gap, giving ten
     * on and ten off for both dashed strokes.
     */
    float[] dash = { 10.0f };
    BasicStroke broadDashStroke = new BasicStroke(6, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND, 10.0f, dash, 0.0f);
    BasicStroke thinDashStroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND, 10.0f, dash, 0.0f);

    public SimplisticRailGraphicsElementFactory(
            ScaleTransform transform) {
        this.transform = transform;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createRailSegmentGraphicsElement(Position p1,
            Position p2) {
        Point<Double> p1t = transform.transform(p1.getPoint());
        Point<Double> p2t = transform.transform(p2.getPoint());
        return new StrokeShapeElement(new Line2D.Double(p1t.getX(), p1t.getY(),
                p2t.getX(), p2t.getY()), Color.BLACK);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createRailPointGraphicsElement(Position position) {
        Rectangle2D r = new Rectangle2D.Double();
        Point<Double> p = transform.transform(position.getPoint());
        // Offsetting the corner by 3 from the centre frames a 6 by 6 square; for example, centre
        // (20, 30) gives the frame (17, 27) to (23, 33).
        r.setFrameFromCenter(p.getX(), p.getY(), p.getX() + 3.0,
                p.getY() + 3.0);
        return new FillShapeElement(r, Color.BLACK);
    }

    private GraphicsElement createRailSegmentElement(Point<Double> p,
            Point<Double> q, Color color, BasicStroke stroke) {
        Line2D.Double line = new Line2D.Double(p.getX(), p.getY(), q.getX(),
                        q.getY());
        return new ShapeElement(line, color, stroke);
    }

    private Shape createCircle(Point<Double> p, double radius) {
        Ellipse2D.Double shape = new Ellipse2D.Double();
        Point2D point = p.toAwtPoint();
        // The same offset on both axes makes the ellipse a circle of the given radius; radius 10
        // at (0, 0) frames (-10, -10) to (10, 10).
        shape.setFrameFromCenter(
                point,
                new Point2D.Double(point.getX() + radius, point.getY() + radius));
        return shape;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createSnapToPointIndication(Position position) {
        Point p = transform.transform(position.getPoint());
        // Radius 10 here, against 6 for the snap-to-rail ring and 5 for the split ring.
        return new ShapeElement(createCircle(p, 10.0), Color.YELLOW, broadStroke);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createSplitIndication(Position position) {
        Point p = transform.transform(position.getPoint());
        return new ShapeElement(createCircle(p, 5.0), Color.GREEN, broadStroke);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createGhostRailGraphics(Position position,
            Position mouse) {
        Point p = transform.transform(position.getPoint());
        Point q = transform.transform(mouse.getPoint());
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        // The broad black dashed line is added before the thin white one, with both sharing the
        // same endpoints and dash pattern.
        result.add(createRailSegmentElement(p, q, Color.BLACK, broadDashStroke));
        result.add(createRailSegmentElement(p, q, Color.WHITE, thinDashStroke));
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createSnapToRailIndication(Position p) {
        Point pos = transform.transform(p.getPoint());
        return new ShapeElement(createCircle(pos, 6.0), Color.BLUE, broadStroke);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createOpenSpaceGraphics(OpenSpace openSpace, boolean markAsGhost) {
      return createOpenSpaceGraphics(
       openSpace.getArea().pointIterator(), markAsGhost);
    }
    
    @Override
    public GraphicsElement createOpenSpaceGraphics(Iterator<Point<Double>> point, boolean markAsGhost) {
      // Both colours have alpha 100 of 255, so the fill is translucent. The gradient runs from
      // light blue at (1, 1) to white at (1000, 1000) in screen coordinates, not relative to the
      // shape. Beyond those points the end colours hold.
      Color c1 = new Color(100, 100, 255, 100);
      Color c2 = new Color(255, 255, 255, 100);
      GradientPaint fill = new GradientPaint(1, 1, c1, 1000, 1000, c2);
      return new ShapeElement(createPolygonPath(point), Color.BLACK,
              broadStroke, fill);
    }

    /**
     * Transforms each point and joins the points with straight lines, then closes the path back to
     * the first point; three points make a closed triangle. An empty iterator leaves only a move
     * to the origin, which encloses no area. Coordinates are narrowed to float.
     */
    private GeneralPath createPolygonPath(Iterator<Point<Double>> iterator) {
        GeneralPath path = new GeneralPath();
        if (iterator.hasNext()){
            Point<Double> point = transform.transform(iterator.next());
            path.moveTo(point.getX().floatValue(), point.getY().floatValue());
            while (iterator.hasNext()){
                point = transform.transform(iterator.next());
                path.lineTo(point.getX().floatValue(), point.getY().floatValue());
            }
        } else {
            path.moveTo(0.0f, 0.0f);
        }
        path.closePath();
        return path;
    }

    public GraphicsElement createLinkGraphics(Position current) {
        Point p1 = transform.transform(current.getPoint());
        // Red ring of radius 10, the same size as the snap-to-point ring.
        return new ShapeElement(createCircle(p1, 10.0),
                Color.RED, broadStroke);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createLinkGraphics(Position other,
            Polygon otherArea) {
        return NullGraphicsElement.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicsElement createInterMapRailGraphics(
            Point<Double> ghostEnd) {
      return NullGraphicsElement.getInstance();
    }
    
    @Override
    public GraphicsElement createRectangleGraphics(Iterator<Point<Double>> points) {
        // Rectangle previews are drawn exactly like open spaces, with markAsGhost passed as false.
        return createOpenSpaceGraphics(points, false);
    }

}
