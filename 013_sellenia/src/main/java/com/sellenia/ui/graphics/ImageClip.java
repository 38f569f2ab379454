package com.sellenia.ui.graphics;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;

/**
 * Immutable class that represents clipping of an image. 
 */
public class ImageClip {
    
    /**
     * Clip bounds are in real-world units and the transform maps world to image. Both are
     * non-null, checked in the constructor, and together they define equality.
     */
    private final Rectangle clipBounds;
    private final AffineTransform transform;

    /**
     * Creates a new image clip with given clip bounds and transform.
     * 
     * @param clipBounds
     *            Clipping bounds in real world.
     * @param transform
     *            World to image coordinate transformation.
     */
    public ImageClip(Rectangle clipBounds,
            AffineTransform transform) {
        if (clipBounds == null) {
            throw new IllegalArgumentException("clipBounds == null");
        }
        if (transform == null) {
            throw new IllegalArgumentException("transform == null");
        }

        this.clipBounds = clipBounds;
        this.transform = transform;
    }

    /**
     * Gets width of image clip.
     * 
     * @return width
     */
    public int getWidth() {
        return clipBounds.width;
    }

    /**
     * Gets height of image clip.
     * 
     * @return height
     */
    public int getHeight() {
        return clipBounds.height;
    }

    /**
     * Gets clip bounds in real world coordinates.
     * 
     * @return clip bounds.
     */
    public Rectangle getClipBounds() {
        return clipBounds;
    }

    /**
     * Gets transform from real world coordinates to image coordinates. Note
     * that this transform could be different than the image transform.
     * 
     * @return transform from real world coordinates to image coordinates.
     */
    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * Clips image.
     * 
     * @param image
     *            <code>BufferedImage</code>
     * @return sub-<code>BufferedImage</code>clip
     */
    public BufferedImage clip(BufferedImage image) {
        // Transform clip bounds with the inverse transform
        AffineTransform imageToRealWorld;
        try {
            // A transform that cannot be inverted surfaces as an unchecked RuntimeException
            // carrying the original cause.
            imageToRealWorld = getTransform().createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new RuntimeException(e);
        }
        // Example: with a transform scaling by 0.5, the inverse scales by 2, so clip bounds (10,
        // 10, 20, 20) become (20, 20, 40, 40). On a 30x30 image the intersection is (20, 20, 10,
        // 10).
        Rectangle bounds = imageToRealWorld.createTransformedShape(clipBounds)
                .getBounds();

        // Get intersection of transformed clip bounds and actual image bounds
        Rectangle imageBounds = new Rectangle(0, 0, image.getWidth(),
                image.getHeight());
        Rectangle subBounds = imageBounds.intersection(bounds);

        // Return appropriate sub-image; null if the sub-image dimensions
        // are rejected by the raster.
        try {
            return image.getSubimage(subBounds.x, subBounds.y, subBounds.width,
                    subBounds.height);
        } catch (RasterFormatException e) {
            return null;
        }
    }

    /**
     * Every instance hashes to the same bucket, so hashed collections of clips fall back to equals
     * on every lookup.
     */
    @Override
    public int hashCode() {
        // Constant hash code; consistent with equals.
        return 0;
    }

    @Override
    public boolean equals(Object thatObject) {
        if (thatObject == this) {
            return true;
        }
        if (thatObject == null) {
            return false;
        }
        // Exact class comparison: a subclass instance never equals an ImageClip, which keeps
        // equals symmetric.
        if (!thatObject.getClass().equals(this.getClass())) {
            return false;
        }

        final ImageClip that = (ImageClip) thatObject;
        return that.clipBounds.equals(this.clipBounds)
                && that.transform.equals(this.transform);
    }

    @Override
    public String toString() {
        return "ImageClip<bounds: " + clipBounds + ", transform: " + transform
                + ">";
    }

    /**
     * Gets starting point of clip. If minimum x or y of clip bounds is negative
     * they are limited to 0.
     * 
     * @return point.
     */
    public Point getStartingPoint() {
        // Rectangle coordinates are whole numbers, so the cast loses nothing. For example, bounds
        // starting at (-5, 7) give (0, 7).
        int x = Math.max(0, (int) clipBounds.getMinX());
        int y = Math.max(0, (int) clipBounds.getMinY());
        return new Point(x, y);
    }
}
