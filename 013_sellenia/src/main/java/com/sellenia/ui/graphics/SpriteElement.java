package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.Point;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * Represents a sprite.
 * 
 */
public class SpriteElement extends AbstractGraphicsElement {

    private final double x;
    private final double y;
    private final BufferedImage image;
    private final int interpolationType;

    /**
     * Creates a new sprite element with given location, image and bicubic
     * interpolation.
     * 
     * @param location
     *            Center of sprite image.
     * @param image
     *            Image.
     */
    public SpriteElement(Point<Double> location, BufferedImage image) {
        this(location.getX(), location.getY(), image);
    }

    /**
     * Creates a new sprite element with given location, image and interpolation
     * type.
     * 
     * @param location
     *            Center of sprite image.
     * @param image
     *            Image.
     * @param interpolationType
     *            Interpolation type.
     */
    public SpriteElement(Point<Double> location, BufferedImage image,
            int interpolationType) {
        this(location.getX(), location.getY(), image, interpolationType);
    }

    /**
     * Creates a new sprite element with given location, image and bicubic
     * interpolation.
     * 
     * @param x
     *            Center of sprite image.
     * @param y
     *            Center of sprite image.
     * @param image
     *            Image.
     */
    public SpriteElement(double x, double y, BufferedImage image) {
        // Bicubic is the default interpolation.
        this(x, y, image, AffineTransformOp.TYPE_BICUBIC);
    }

    /**
     * Creates a new sprite element with given location, image and interpolation
     * type.
     * 
     * @param x
     *            Center of sprite image.
     * @param y
     *            Center of sprite image.
     * @param image
     *            Image.
     * @param interpolationType
     *            Interpolation type.
     */
    public SpriteElement(double x, double y, BufferedImage image,
            int interpolationType) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.interpolationType = interpolationType;
    }

    public Rectangle2D getBounds() {
        Rectangle2D bounds = new Rectangle2D.Double();
        // x2, y2 is a corner half an image away from the center. For example, center (10, 10) with
        // a 6x4 image gives the frame (7, 8, 6, 4).
        double x2 = x + image.getWidth() * 0.5;
        double y2 = y + image.getHeight() * 0.5;
        bounds.setFrameFromCenter(x, y, x2, y2);
        return bounds;
    }

    public void paint(Graphics2D graphics) {
        // Translates so the image center lands on (x, y); fractional offsets are resampled with
        // the chosen interpolation.
        AffineTransform transform = AffineTransform.getTranslateInstance(x
                - image.getWidth() * 0.5, y - image.getHeight() * 0.5);
        // A new op is built on each paint. An interpolation type other than the AffineTransformOp
        // TYPE_ constants throws IllegalArgumentException here.
        AffineTransformOp operation = new AffineTransformOp(transform,
                interpolationType);
        graphics.drawImage(image, operation, 0, 0);
    }

}
