/*
 * Wraps a BufferedImage together with a background colour and offers bounds, sub-images, blank
 * images of the same type, and a composed draw. createCompatibleImage copies any image onto one in
 * the default screen device's format over the background colour. draw repaints the whole buffer
 * from a transformed source image and then paints a graphics element on top. A null source or an
 * empty region yields a NullImage.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class DefaultImage implements Image {

    private static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;


    /**
     * The copy is drawn over the background, so transparent source pixels show backgroundColor in
     * the result.
     */
    public static Image createCompatibleImage(BufferedImage src, Color backgroundColor) {

        if (src == null) {
            return new NullImage();
        }

        GraphicsEnvironment local = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice defaultDevice = local.getDefaultScreenDevice();

        GraphicsConfiguration defaultConfiguration = defaultDevice.getDefaultConfiguration();

        int width = src.getWidth();
        int height = src.getHeight();
        BufferedImage bufferedImage = defaultConfiguration.createCompatibleImage(width, height);

        Graphics2D graphics = bufferedImage.createGraphics();
        graphics.setBackground(backgroundColor);
        graphics.clearRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
        graphics.drawImage(src, null, 0, 0);
        graphics.dispose();

        return new DefaultImage(bufferedImage, backgroundColor);

    }


    private final BufferedImage bufferedImage;
    private Color backgroundColor;

    public DefaultImage(int width, int height) {
        this(width, height, DEFAULT_BACKGROUND_COLOR);
    }

    /**
     * Builds a screen-compatible image, so it needs a local graphics environment with a default
     * screen device.
     */
    public DefaultImage(int width, int height, Color backgroundColor) {
        this(
            GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration()
                .createCompatibleImage(width, height), backgroundColor);
    }

    public DefaultImage(BufferedImage bufferedImage) {
        this(bufferedImage, DEFAULT_BACKGROUND_COLOR);
    }

    public DefaultImage(BufferedImage bufferedImage, Color backgroundColor) {
        this.bufferedImage = bufferedImage;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    @Override
    public Rectangle2D getTransformedBounds(ScaleTransform transform) {
        Rectangle2D.Double bounds = new Rectangle2D.Double();
        // setFrame takes x, y, width and height, so the last two are the transformed pixel sizes,
        // not far-corner coordinates.
        bounds.setFrame(
            transform.transform(0.0),
            transform.transform(0.0),
            transform.transform(bufferedImage.getWidth()),
            transform.transform(bufferedImage.getHeight()));
        return bounds;
    }

    public Rectangle getBounds() {
        return new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
    }

    public Image getSubImage(Rectangle rectangle) {

        Rectangle bounds = getBounds();
        // Clamps the request to the image. For a 100x80 image, (90, 70, 20, 20) gives a 10x10
        // sub-image at (90, 70), while a rectangle entirely outside gives a non-positive width or
        // height and a NullImage.
        Rectangle intersection = bounds.intersection(rectangle);

        if (intersection.width > 0 && intersection.height > 0) {
            // getSubimage shares pixel data with this image, so drawing into the sub-image changes
            // this one too.
            BufferedImage subimage = bufferedImage.getSubimage(intersection.x, intersection.y, intersection.width, intersection.height);
            return new DefaultImage(subimage, backgroundColor);
        }

        return new NullImage();
    }

    @Override
    public Rectangle getTransformedBounds(AffineTransform transform) {
        Rectangle bounds = getBounds();
        // Returns the axis-aligned integer box that encloses the transformed image rectangle, so
        // fractional edges widen it outward.
        return transform.createTransformedShape(bounds).getBounds();
    }

    @Override
    public boolean contains(Rectangle rectangle) {
        Rectangle bounds = getBounds();
        return bounds.contains(rectangle);
    }

    @Override
    public Image create(Rectangle rectangle) {
        // Only the size of the rectangle is used; the result is blank and takes this image's pixel
        // type and background colour.
        BufferedImage destination = new BufferedImage(rectangle.width, rectangle.height, bufferedImage.getType());
        return new DefaultImage(destination, backgroundColor);
    }

    public void draw(Image source, GraphicsElement element, AffineTransform affineTransform, int x, int y) {

        Graphics2D graphics = getBufferedImage().createGraphics();
        {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            graphics.setBackground(backgroundColor);
            // Clearing first means nothing from the earlier contents survives. The source then
            // goes in at the origin through a bicubic transform, and only after that is the origin
            // shifted by (x, y), so the element is painted last and lies on top without moving the
            // image.
            graphics.clearRect(0, 0, getBufferedImage().getWidth(), getBufferedImage().getHeight());

            graphics.drawImage(source.getBufferedImage(), new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BICUBIC), 0, 0);

            graphics.translate(x, y);
            element.paint(graphics);
        }
        graphics.dispose();
    }

    @Override
    public void clearBackGround(Color backgroundColor) {
        // Repaints only when the colour changes. With the same colour the current pixels are kept;
        // otherwise the whole image is filled, erasing everything drawn on it.
        if (!this.backgroundColor.equals(backgroundColor)) {
            this.backgroundColor = backgroundColor;
            Graphics2D graphics2D = bufferedImage.createGraphics();
            try {
                graphics2D.setColor(this.backgroundColor);
                graphics2D.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
            } finally {
                graphics2D.dispose();
            }
        }
    }
}
