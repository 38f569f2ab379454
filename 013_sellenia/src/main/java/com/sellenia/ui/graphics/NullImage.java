/*
 * Null-object version of Image: every query returns an empty or negative result, and drawing and
 * clearing do nothing. The methods that return an Image give back a new NullImage rather than
 * null, so chained calls keep working. getBufferedImage is the exception and returns null.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Null Image that does nothing and can be used when there would be no image.
 * 
 */
public class NullImage implements Image {

    /**
     * Always false, so no bounds check against this image ever passes.
     */
    public boolean contains(Rectangle bounds) {
        return false;
    }

    public Image create(Rectangle bounds) {
        return new NullImage();
    }

    public void draw(Image image, GraphicsElement element,
            AffineTransform transform, int clipWidth, int clipHeight) {
        // nothing to do
    }

    public Rectangle getBounds() {
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Null, unlike the other methods, so callers that need pixels must check the result.
     */
    public BufferedImage getBufferedImage() {
        return null;
    }

    public Image getSubImage(Rectangle bounds) {
        return new NullImage();
    }

    public Rectangle2D getTransformedBounds(ScaleTransform scaleTransForm) {
        return new Rectangle(0, 0, 0, 0);
    }

    public Rectangle getTransformedBounds(AffineTransform transform) {
        return new Rectangle(0, 0, 0, 0);
    }

    @Override
    public void clearBackGround(Color clearColor) {
        // Nothing is rendered, so ignored

    }

}
