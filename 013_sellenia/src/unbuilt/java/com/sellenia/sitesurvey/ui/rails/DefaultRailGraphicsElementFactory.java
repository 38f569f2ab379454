/*
 * Builds the drawable elements for the rail editor: rail segments with a dashed stripe, rail point
 * markers, snap and split highlights, ghost rails, open-space polygons with a gradient fill, link
 * focus markers and inter-map markers. Every builder first maps model positions through the shared
 * scale transform, so all widths and radii below apply in transformed space. Each result is a
 * CompositeGraphicsElement filled with fill, detail and outline elements in a fixed order. The
 * shape factory supplies circles and discs, and the mask clips open-space fills.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.accesspoint.ColorPalette;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.ui.mask.Mask;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.FillShapeElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.StrokeShapeElement;
import com.sellenia.ui.graphics.awtgeom.DefaultShapeFactory;
import com.sellenia.ui.graphics.awtgeom.ShapeFactory;
import com.sellenia.ui.graphics.geom.VectorRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class DefaultRailGraphicsElementFactory implements RailGraphicsElementFactory {

    /**
     * The light end has alpha 0 and the dark end alpha 120, so a normal open-space fill fades from
     * transparent to translucent orange across its bounds.
     */
    private static final Color OPEN_SPACE_GRADIENT_DARK_COLOR = new Color(0xFF, 0x66, 0x00, 120);

    private static final Color OPEN_SPACE_GRADIENT_LIGHT_COLOR = new Color(0xFF, 0x99, 0x33, 0);

    /**
     * Both problem colours are the same opaque red, so an open space with colliding rails gets a
     * flat red fill even though a gradient paint is used.
     */
    private static final Color OPEN_SPACE_PROBLEM_DARK_COLOR = new Color(0xFF, 0x00, 0, 255);

    private static final Color OPEN_SPACE_PROBLEM_LIGHT_COLOR = new Color(0xFF, 0x00, 0, 255);

    /**
     * The dark end of the rail-point gradient is also the colour of the point's small centre dot.
     */
    private static final Color RAIL_POINT_CENTER_GRADIENT_DARK_COLOR = new Color(0x66, 0x66, 0x66);

    private static final Color RAIL_POINT_CENTER_GRADIENT_LIGHT_COLOR = new Color(0xFA, 0xFA, 0xFA);

    private final static Color RAIL_DASH_COLOR = ColorPalette.LIGHT_ORANGE;

    private final static Color RAIL_BASE_COLOR = Color.WHITE;

    /**
     * Applied to every position before any shape is built.
     */
    private final ScaleTransform transform;

    private final static BasicStroke BROAD_STROKE = new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    private final Mask mask;

    /**
     * Set to the shared DefaultShapeFactory instance in the constructor and used for every circle
     * and disc.
     */
    private ShapeFactory geomFactory;

    public DefaultRailGraphicsElementFactory(ScaleTransform transform, Mask mask) {
        this.transform = transform;
        this.mask = mask;
        this.geomFactory = DefaultShapeFactory.getInstance();
    }

    /**
     * Default rail look: white base, light-orange dashes, black outline.
     */
    public GraphicsElement createRailSegmentGraphicsElement(Position startPosition, Position endPosition) {
        return createRailSegmentGraphicsElement(startPosition, endPosition, RAIL_BASE_COLOR, RAIL_DASH_COLOR, Color.BLACK);
    }

    /**
     * Draws three layers between the transformed ends: a filled base rectangle 2 wide, the dashes
     * on top of it, and last the outline of the same base path. Drawing the outline last keeps it
     * visible over the dashes.
     */
    private GraphicsElement createRailSegmentGraphicsElement(Position startPosition, Position endPosition, Color baseColor, Color dashColor, Color outlineColor) {
        Point scaledStart = transform.transform(startPosition.getPoint());
        Point scaledEnd = transform.transform(endPosition.getPoint());

        Vector2D a = scaledStart.toVector();
        Vector2D b = scaledEnd.toVector();

        GeneralPath basePath = new VectorRectangle(a, b, 2, transform).toPath();

        CompositeGraphicsElement segmentElement = new CompositeGraphicsElement();

        segmentElement.add(new FillShapeElement(basePath, baseColor));
        segmentElement.add(createDashLineWithRectangles(a, b, 15, dashColor, 2));
        segmentElement.add(new StrokeShapeElement(basePath, outlineColor));

        return segmentElement;
    }

    /**
     * Cuts the line from a to b into slots of dashSizeInPixels and fills every other slot,
     * starting with a dash at a. Example: a length of 40 with size 15 gives ceil(40/15) = 3 slots.
     * i=0 draws 0 to 15, and i=2 draws 30 to 45, clipped to 40. A zero-length line gives 0 slots
     * and an empty composite.
     */
    private CompositeGraphicsElement createDashLineWithRectangles(Vector2D a, Vector2D b, double dashSizeInPixels, Color dashColor, double width) {
        CompositeGraphicsElement linesParent = new CompositeGraphicsElement();
        Vector2D substract = Vector2D.fromTo(a, b);
        int totalNumberOfDashes = (int) Math.ceil(substract.getLength() / dashSizeInPixels);
        for (int i = 0; i < totalNumberOfDashes; i += 2) {

            Vector2D u = a.plus(substract.toLength(i * dashSizeInPixels));
            Vector2D v = a.plus(substract.toLength((i + 1) * dashSizeInPixels));

            // The dash end is measured from a. When it lies beyond the full length, it is pulled
            // back to b so no dash sticks out past the rail end.
            double length = Vector2D.fromTo(a, v).getLength();
            if (length > substract.getLength()) { // Last dash would pass the end point
                v = b;
            }

            GeneralPath shape = new VectorRectangle(u, v, width, transform).toPath();
            FillShapeElement elementShape = new FillShapeElement(shape, dashColor);
            linesParent.add(elementShape);
        }
        return linesParent;
    }

    /**
     * Default rail point: black back disc, light-to-dark gradient ring, dark centre dot.
     */
    public GraphicsElement createRailPointGraphicsElement(Position position) {
        return createRailPointGraphicsElement(position, Color.BLACK, RAIL_POINT_CENTER_GRADIENT_LIGHT_COLOR, RAIL_POINT_CENTER_GRADIENT_DARK_COLOR);
    }

    /**
     * Stacks three concentric circles of radius 4, 3 and 2 around the transformed centre. The
     * solid centerColor disc shows only as a 1-unit rim. The radius-3 circle carries a diagonal
     * gradient from gradientLight at its frame's top-left to gradientDark at its bottom-right. The
     * radius-2 dot is solid gradientDark.
     */
    private GraphicsElement createRailPointGraphicsElement(Position position, Color centerColor, Color gradientLight, Color gradientDark) {
        Point scaledCenter = transform.transform(position.getPoint());
        CompositeGraphicsElement compositionElement = new CompositeGraphicsElement();
        Ellipse2D backgroundCircle = createCircle(scaledCenter, 4);
        FillShapeElement backgroundElement = new FillShapeElement(backgroundCircle, centerColor);
        compositionElement.add(backgroundElement);

        Ellipse2D elipse = createCircle(scaledCenter, 3);
        Rectangle2D bounds = elipse.getFrame();
        double x1 = bounds.getX();
        double y1 = bounds.getY();
        double x2 = x1 + bounds.getWidth();
        double y2 = y1 + bounds.getHeight();

        Paint gradient = new GradientPaint((float) x1, (float) y1, gradientLight, (float) x2, (float) y2, gradientDark);
        FillShapeElement centerCircle = new FillShapeElement(elipse, gradient);
        compositionElement.add(centerCircle);

        Ellipse2D middleCircle = createCircle(scaledCenter, 2);
        FillShapeElement blackMiddleCircleElement = new FillShapeElement(middleCircle, gradientDark);
        compositionElement.add(blackMiddleCircleElement);
        return compositionElement;
    }

    private Ellipse2D createCircle(Point scaledCenter, double radius) {
        return this.geomFactory.createCircle(scaledCenter.toAwtPoint(), radius);
    }

    /**
     * Snap-to-point look: a rail point whose dark gradient end is a lighter grey (0xC8 instead of
     * 0x66), under the highlight disc.
     */
    public GraphicsElement createSnapToPointIndication(Position position) {
        CompositeGraphicsElement compositeGraphicsElement = new CompositeGraphicsElement();

        GraphicsElement shadowElements = createRailPointGraphicsElement(position, Color.BLACK, RAIL_POINT_CENTER_GRADIENT_LIGHT_COLOR, new Color(0xC8, 0xC8, 0xC8));
        compositeGraphicsElement.add(shadowElements);

        GraphicsElement highlightCircle = createHighlightCircle(position);
        compositeGraphicsElement.add(highlightCircle);

        return compositeGraphicsElement;
    }

    /**
     * Split look: the rail point drawn with half-transparent gradient colours (alpha 128), with
     * the highlight disc on top.
     */
    public GraphicsElement createSplitIndication(Position position) {
        GraphicsElement split = createRailPointGraphicsElement(position, Color.BLACK, new Color(0xFA, 0xFA, 0xFA, 128), new Color(0x66, 0x66, 0x66, 128));
        CompositeGraphicsElement parent = new CompositeGraphicsElement();
        parent.add(split);
        parent.add(createHighlightCircle(position));
        return parent;
    }

    /**
     * The disc comes from the shape factory with the values 10 and 6. It is filled in
     * half-transparent grey and then stroked in dark grey.
     */
    private GraphicsElement createHighlightCircle(Position position) {
        Point2D scaledCenter = transform.transform(position.getPoint()).toAwtPoint();
        Area circle = this.geomFactory.createDisc(scaledCenter, 10, 6);
        CompositeGraphicsElement compositeGraphicsElement = new CompositeGraphicsElement();
        FillShapeElement fillShapeElement = new FillShapeElement(circle, ColorPalette.withHalfAlpha(ColorPalette.GRAY));
        StrokeShapeElement strokeShapeElement = new StrokeShapeElement(circle, ColorPalette.GRAY_DARK);
        compositeGraphicsElement.add(fillShapeElement);
        compositeGraphicsElement.add(strokeShapeElement);
        return compositeGraphicsElement;
    }

    /**
     * Ghost rail: a translucent white base (alpha 64) with half-transparent orange dashes. Normal
     * rail point markers on both ends are added after the segment, so they sit over it.
     */
    public GraphicsElement createGhostRailGraphics(Position startPosition, Position endPosition) {
        GraphicsElement ghostRail = createRailSegmentGraphicsElement(startPosition, endPosition, new Color(0xff, 0xff, 0xff, 64), new Color(0xFF, 0x99, 0x33, 128), Color.BLACK);
        CompositeGraphicsElement parent = new CompositeGraphicsElement();
        parent.add(ghostRail);
        parent.add(createRailPointGraphicsElement(startPosition));
        parent.add(createRailPointGraphicsElement(endPosition));
        return parent;
    }

    /**
     * Snapping to a rail reuses exactly the split indication.
     */
    public GraphicsElement createSnapToRailIndication(Position position) {
        return createSplitIndication(position);
    }

    public GraphicsElement createOpenSpaceGraphics(OpenSpace openSpace, boolean hasCollidingRails) {
        return createOpenSpaceGraphics(openSpace.getArea().pointIterator(), hasCollidingRails);
    }

    /**
     * The fill uses the masked version of the path. The gradient is computed from the unmasked
     * path's bounds, so it spans the whole polygon even where parts are masked. The 2-wide black
     * outline follows the unmasked path.
     */
    public GraphicsElement createOpenSpaceGraphics(Iterator<Point<Double>> points, boolean hasCollidingRails) {
        GeneralPath path = createPolygonPath(points);
        CompositeGraphicsElement compositeOpenSpace = new CompositeGraphicsElement();
        compositeOpenSpace.add(new FillShapeElement(mask.createMaskedArea(path, transform), createOpenSpaceGradient(path, hasCollidingRails)));
        compositeOpenSpace.add(new StrokeShapeElement(path, Color.BLACK, new BasicStroke(2)));
        return compositeOpenSpace;
    }

    /**
     * The gradient runs diagonally from the bounds' top-left (light colour) to bottom-right (dark
     * colour).
     */
    private Paint createOpenSpaceGradient(GeneralPath path, boolean hasCollidingRails) {
        Rectangle2D bounds = path.getBounds2D();
        float x1 = (float) bounds.getX();
        float y1 = (float) bounds.getY();
        float x2 = x1 + (float) bounds.getWidth();
        float y2 = y1 + (float) bounds.getHeight();
        Color startColor = hasCollidingRails ? OPEN_SPACE_PROBLEM_LIGHT_COLOR : OPEN_SPACE_GRADIENT_LIGHT_COLOR;
        Color endColor = hasCollidingRails ? OPEN_SPACE_PROBLEM_DARK_COLOR : OPEN_SPACE_GRADIENT_DARK_COLOR;
        return new GradientPaint(x1, y1, startColor, x2, y2, endColor);
    }

    /**
     * Transforms each point in iteration order, joins them with straight lines and closes back to
     * the first point. An empty iterator yields only a move to (0,0) and a close, so callers get
     * an empty shape rather than an exception.
     */
    private GeneralPath createPolygonPath(Iterator<Point<Double>> points) {
        GeneralPath path = new GeneralPath();
        if (points.hasNext()) {
            Point start = transform.transform(points.next());
            // The raw Point type returns untyped coordinates, so each is cast to Double before
            // narrowing to float.
            path.moveTo(((Double) start.getX()).floatValue(), ((Double) start.getY()).floatValue());
            while (points.hasNext()) {
                Point point = transform.transform(points.next());
				path.lineTo(((Double) point.getX()).floatValue(), ((Double) point.getY()).floatValue());
            }
        } else {
            path.moveTo(0, 0);
        }
        path.closePath();
        return path;
    }

    /**
     * Builds a radius-5 circle at the transformed focus position and subtracts the open-space
     * polygon from it. Only the part outside the polygon is filled orange and outlined. Example: a
     * focus lying exactly on a polygon edge keeps roughly the outer half of the circle.
     */
    public GraphicsElement createLinkGraphics(Position focusPosition, Polygon openSpace) {
        Ellipse2D unmaskedFocusElement = createCircle(transform.transform(focusPosition.getPoint()), 5);
        GeneralPath openSpacePath = createPolygonPath(openSpace.iterator());
        Area maskedFocusElement = new Area(unmaskedFocusElement);
        maskedFocusElement.subtract(new Area(openSpacePath));
        FillShapeElement fillShapeElement = new FillShapeElement(maskedFocusElement, RAIL_DASH_COLOR);
        StrokeShapeElement strokeShapeElement = new StrokeShapeElement(maskedFocusElement, Color.BLACK);
        CompositeGraphicsElement parent = new CompositeGraphicsElement();
        parent.add(fillShapeElement);
        parent.add(strokeShapeElement);
        return parent;
    }

    /**
     * Inter-map marker: the ring between radii 10 and 7, made by subtracting the inner circle area
     * from the outer, filled light blue and outlined black.
     */
    @Override
    public GraphicsElement createInterMapRailGraphics(Point<Double> point) {
        Point scaledPoint = transform.transform(point);
        Area outerCircle = new Area(createCircle(scaledPoint, 10));
        Area innerCircle = new Area(createCircle(scaledPoint, 7));
        outerCircle.subtract(innerCircle);
        FillShapeElement fillShapeElement = new FillShapeElement(outerCircle, ColorPalette.BLUE_LIGHT);
        StrokeShapeElement strokeShapeElement = new StrokeShapeElement(outerCircle, Color.BLACK);
        CompositeGraphicsElement parent = new CompositeGraphicsElement();
        parent.add(fillShapeElement);
        parent.add(strokeShapeElement);
        return parent;
    }

    /**
     * Rectangles reuse the open-space look with the collision flag off, through the same
     * closed-path builder.
     */
    @Override
    public GraphicsElement createRectangleGraphics(Iterator<Point<Double>> pointIterator) {
	    return createOpenSpaceGraphics(pointIterator, false);
    }

}
