package com.sellenia.ui.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Colored {@link Shape} as {@link GraphicsElement}.
 */
public class ShapeElement extends AbstractGraphicsElement {

    /**
     * Default stroke.
     */
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0f);

    /**
     * Default color.
     */
    public static final Color DEFAULT_COLOR = Color.BLACK;

    private final Shape shape;
    private final Paint paint;
    private final Color color;
    private final Stroke stroke;

    /**
     * Creates a new shape element with default color.
     * 
     * @param shape
     *            Shape.
     */
    public ShapeElement(Shape shape) {
        this(shape, DEFAULT_COLOR);
    }

    /**
     * Creates a new shape element with default stroke.
     * 
     * @param shape
     *            Shape.
     * @param color
     *            Color of shape.
     */
    public ShapeElement(Shape shape, Color color) {
        this(shape, color, DEFAULT_STROKE);
    }

    public ShapeElement(Shape shape, Color color, Stroke stroke) {
        this(shape, color, stroke, null);
    }

        /**
         * Creates a new shape element with given arguments.
         *
         * @param shape
         *            Shape.
         * @param color
         *            Color.
         * @param stroke
         *            Stroke.
         * @param paint
         *            Fill paint, or null for no fill.
         */
    public ShapeElement(Shape shape, Color color, Stroke stroke, Paint paint) {
        this.stroke = stroke;
        this.shape = shape;
        this.color = color;
        this.paint = paint;
    }

    /**
     * Only color and stroke are saved and restored. The fill uses paint first; setColor then
     * replaces it, so the outline is drawn in color on top of the fill.
     */
    public void paint(Graphics2D graphics) {
        Color oldColor = graphics.getColor();
        Stroke oldStroke = graphics.getStroke();

        // A null stroke leaves the caller's stroke in effect.
        if (stroke != null) {
            graphics.setStroke(stroke);
        }

        if (this.paint != null) {
            graphics.setPaint(this.paint);
            graphics.fill(shape);
        }


        graphics.setColor(color);
        graphics.draw(shape);

        graphics.setColor(oldColor);
        graphics.setStroke(oldStroke);
    }

    public Rectangle2D getBounds() {
        // These are the geometric bounds of the shape only. The stroke is not included, so a 1.0
        // stroke draws half a unit beyond them.
        return shape.getBounds2D();
    }
    
    /**
     * Gets shape.
     * 
     * @return shape.
     */
    public Shape getShape() {
        return shape;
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
        // color and shape must be non-null here.
        return "color: " + color.toString() + " shape: " + shape.toString() + " paint: " + paint;
    }
}
