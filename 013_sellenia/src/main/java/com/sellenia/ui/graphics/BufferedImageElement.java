package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * Draws a BufferedImage scaled uniformly with nearest-neighbour sampling, at an optional position.
 */
public class BufferedImageElement extends AbstractGraphicsElement {

    private final BufferedImage image;
    private final Point2D position;
    private final double scale;

    /**
     * Only the image is required; a null position draws at the origin.
     */
    public BufferedImageElement(BufferedImage image, Point2D position, double scale) {
        if (image == null) {
            throw new IllegalArgumentException("image: null");
        }
        this.image = image;
        this.position = position;
        this.scale = scale;
    }

    @Override
    public void paint(Graphics2D g2d) {
        AffineTransform tx = AffineTransform.getScaleInstance(scale, scale);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        if (position == null) {
            g2d.drawImage(image, op, 0, 0);
        } else {
            // Coordinates are truncated to int, so a position of (10.7, 3.2) draws at (10, 3).
            g2d.drawImage(image, op, (int) position.getX(), (int) position.getY());
        }
    }

    @Override
    public Rectangle2D getBounds() {
        Rectangle2D.Double bounds = new Rectangle2D.Double();
        // The bounds always start at the origin and ignore position; a 100x50 image at scale 2
        // gives a 200x100 frame.
        bounds.setFrame(0, 0, image.getWidth() * scale, image.getHeight() * scale);
        return bounds;
    }
}
