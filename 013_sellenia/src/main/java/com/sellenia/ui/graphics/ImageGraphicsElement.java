package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Represents an image graphics element.
 * 
 */
public abstract class ImageGraphicsElement extends AbstractGraphicsElement {

    /**
     * Transform.
     */
    protected final ScaleTransform transform;

    /**
     * The image size in pixels.
     */
    protected final BufferSize size;

    /**
     * Creates a new image element with given size and transform.
     * 
     * @param transform
     *            Transform (world to image).
     * @param width
     *            Width in pixels.
     * @param height
     *            Height in pixels.
     */
    protected ImageGraphicsElement(ScaleTransform transform, int width,
            int height) {
        this(transform, new BufferSize(width, height));
    }

    /**
     * Creates a new image element with given size and transform.
     * 
     * @param transform
     *            Transform (world to image).
     * @param size
     *            Size in pixels.
     */
    protected ImageGraphicsElement(ScaleTransform transform, BufferSize size) {
        this.transform = transform;
        this.size = size;
    }

    /**
     * Only the transform is saved and restored around drawImage, so subclasses may change it
     * freely. Any other graphics state they change persists for later elements.
     */
    public void paint(Graphics2D graphics) {
        AffineTransform oldTransform = graphics.getTransform();
        drawImage(graphics);
        graphics.setTransform(oldTransform);
    }

    public Rectangle2D getBounds() {
        // Each pixel dimension is passed through the scale transform separately, and the bounds
        // always start at the origin.
        double distance1 = transform.transform(size.width);
        double distance2 = transform.transform(size.height);
        return new Rectangle2D.Double(0.0, 0.0, distance1, distance2);
    }

    /**
     * Draw the image.
     * 
     * @param graphics
     *            Graphics.
     */
    protected abstract void drawImage(Graphics2D graphics);
}
