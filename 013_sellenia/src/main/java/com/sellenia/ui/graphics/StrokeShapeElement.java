package com.sellenia.ui.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * {@link Shape} as {@link GraphicsElement} using callers stroke.
 *
 */
public class StrokeShapeElement extends AbstractGraphicsElement {

    private final Shape shape;
    private final Color color;
    private final Stroke stroke;


    /**
     * Creates a new shape element with null stroke
     *
     * @param shape
     *            Shape.
     * @param color
     *            Color of shape.
     */
    public StrokeShapeElement(Shape shape, Color color) {
        this(shape, color, null);
    }


    /**
     * Creates a new shape element using callers stroke
     *
     * @param shape
     *            Shape.
     * @param color
     *            Color.
     * @param stroke
     *            Stroke.
     */
    public StrokeShapeElement(Shape shape, Color color, Stroke stroke) {
        this.shape = shape;
        this.color = color;
        this.stroke = stroke;
    }


    public Rectangle2D getBounds() {
        // These are geometric bounds only; stroke width is not included.
        return shape.getBounds2D();
    }

    public void paint(Graphics2D graphics) {
        // Only the stroke is restored, so the color set here stays on the graphics after painting.
        // A null stroke draws with the caller's stroke.
        Stroke oldStroke = graphics.getStroke();
        graphics.setColor(color);
        if (stroke != null) {
            graphics.setStroke(stroke);
        }
        graphics.draw(shape);
        graphics.setStroke(oldStroke);
    }

    /**
     * Gets color.
     *
     * @return color.
     */
    public Color getColor() {
        return color;
    }

}
