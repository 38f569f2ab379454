package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class StrokeLineElement extends AbstractGraphicsElement {

    /**
     * Default stroke.
     */
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0f);

    /**
     * Default color.
     */
    public static final Color DEFAULT_COLOR = Color.BLACK;

    private final Paint paint;
    private final Color color;
    private final Stroke stroke;
    private final Point<Double> point1;
    private final Point<Double> point2;

    /**
     * Creates a new line element.
     *
     *
     * @param point1
     *            Point 1.
     * @param point2
     *            Point 2.
     * @param color
     *            Color.
     * @param stroke
     *
     * @param paint
     */
    public StrokeLineElement(Point<Double> point1, Point<Double> point2, Color color, Stroke stroke, Paint paint) {
        this.stroke = stroke;
        this.point1 = point1;
        this.point2 = point2;
        this.color = color;
        this.paint = paint;
    }

    public void paint(Graphics2D graphics) {
        Color oldColor = graphics.getColor();
        Stroke oldStroke = graphics.getStroke();

        // The line is drawn with paint when given, otherwise with the color when given,
        // otherwise with the paint already on the graphics.
        if (this.paint != null) {
            graphics.setPaint(this.paint);
        } else if (this.color != null) {
            graphics.setColor(this.color);
        }

        if (stroke != null) {
            graphics.setStroke(stroke);
        }

        // intValue truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
        graphics.drawLine(point1.getX().intValue(), point1.getY().intValue(), point2.getX().intValue(), point2.getY().intValue());
        graphics.setColor(Color.BLACK);

        graphics.setColor(oldColor);
        graphics.setStroke(oldStroke);
    }

    public Rectangle2D getBounds() {
        // Width and height are the absolute coordinate differences, placed at the smaller
        // coordinates. For example, (2, 3) to (7, 1) gives 5x2 at (2, 1).
        return new Rectangle((int)Math.min(point1.getX(), point2.getX()),
                (int)Math.min(point1.getY(), point2.getY()),
                (int)Math.abs(point1.getX() - point2.getX()),
                (int)Math.abs(point1.getY() - point2.getY()));
    }

    /**
     * Gets color.
     *
     * @return color.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Gets paint.
     *
     * @return paint.
     */
    public Paint getPaint() {
        return paint;
    }

    @Override
    public String toString() {
        // color must be non-null here.
        return "color: " + color.toString() + " paint: " + paint;
    }
}
