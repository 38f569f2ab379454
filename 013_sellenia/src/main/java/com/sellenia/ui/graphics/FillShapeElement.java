/*
 * Paints a shape filled with a paint and reports the shape's geometric bounds.
 */
package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Fills a shape with a colour or gradient, without an outline.
 */
public class FillShapeElement extends AbstractGraphicsElement {

    private final Shape shape;
    private final Paint paint;

    public FillShapeElement(Shape shape, Paint paint) {
        this.shape = shape;
        this.paint = paint;
    }

    public void paint(Graphics2D graphics) {
        // The previous paint is restored after filling so later drawing on the same Graphics2D
        // keeps its own paint.
        Paint oldPaint = graphics.getPaint();
        graphics.setPaint(paint);
        graphics.fill(shape);
        graphics.setPaint(oldPaint);
    }

    public Rectangle2D getBounds() {
        // No outline is drawn, so no stroke width is added to the bounds.
        return shape.getBounds2D();
    }
}
