package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Implementations include NullImage, whose buffered image is null and whose bounds are all empty,
 * so callers of this interface must allow for both.
 */
public interface Image {

    /**
     * Gets the {@link BufferedImage}.
     * 
     * @return the {@link BufferedImage}.
     */
    public BufferedImage getBufferedImage();

    /**
     * Gets the area between Scale Transform
     * 
     * @return {@code Rectangle2D}
     */
    public Rectangle2D getTransformedBounds(ScaleTransform scaleTransForm);

    /**
     * Gets the bounds of the wrapped image.
     * 
     * @return <code>Rectangle</code>
     * @see #getTransformedBounds(java.awt.geom.AffineTransform)
     */
    public Rectangle getBounds();

    /**
     * NullImage answers with a fresh NullImage rather than null.
     */
    public Image getSubImage(Rectangle bounds);

    /**
     * Gets the area between.
     * 
     * @param transform
     *            {@code Affine Transform}
     * 
     * @return {@code Rectangle}
     */
    public Rectangle getTransformedBounds(AffineTransform transform);

    /**
     * Checks if the image bounds contain the given bounds.
     * 
     * @param bounds
     *            <code>Rectangle</code>
     * @return true if bounds contains the given bounds, otherwise false.
     */
    public boolean contains(Rectangle bounds);

    /**
     * As with getSubImage, NullImage returns a new NullImage here.
     */
    public Image create(Rectangle bounds);

    /**
     * Draw the given source drawing element.
     * 
     * @param image
     *            Image.
     * @param element
     *            Element
     * @param transform
     *            Transformation
     * @param clipWidth
     * 
     * @param clipHeight
     */
    public void draw(Image image, GraphicsElement element,
            AffineTransform transform, int clipWidth, int clipHeight);

    /**
     * NullImage ignores this call.
     */
    public void clearBackGround(Color clearColor);

}
