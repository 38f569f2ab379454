package com.sellenia.ui.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.apache.batik.gvt.GraphicsNode;

/**
 * Renders Batik {@link GraphicsNode} and {@link BufferedImage}.
 * 
 */
public abstract class ImageRenderer {

    /**
     * Fills from the origin in the current user space, then restores the previous color.
     */
    private static void fillWithWhite(Graphics2D graphics, BufferSize size) {
        Color oldColor = graphics.getColor();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, size.width, size.height);
        graphics.setColor(oldColor);
    }

    /**
     * Renders Batik {@link GraphicsNode}.
     * 
     * @param graphics
     *            Graphics.
     * @param node
     *            Graphics node.
     * @param size
     *            Image size.
     */
    public static void render(Graphics2D graphics, GraphicsNode node,
            BufferSize size) {
        // The previous antialiasing hint is read first so it can be put back after painting. The
        // node is antialiased and painted over a white background of the given size.
        Object oldAnti = graphics.getRenderingHints().get(
                RenderingHints.KEY_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        fillWithWhite(graphics, size);
        node.paint(graphics);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAnti);
    }

    /**
     * Renders {@link BufferedImage}.
     * 
     * @param graphics
     *            Graphics.
     * @param image
     *            Buffered image.
     */
    public static void render(Graphics2D graphics, BufferedImage image) {
        // A null transform is passed straight through to Graphics2D.drawImage.
        render(graphics, image, null);
    }

    /**
     * Renders {@link BufferedImage} with given transform.
     * 
     * @param graphics
     *            Graphics.
     * @param image
     *            Buffered image.
     * @param transform
     *            Transform.
     */
    public static void render(Graphics2D graphics, BufferedImage image,
            AffineTransform transform) {
        Object oldInt = graphics.getRenderingHints().get(
                RenderingHints.KEY_INTERPOLATION);
        // Bilinear interpolation applies only to this draw; the caller's previous interpolation
        // hint is restored afterwards.
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        graphics.drawImage(image, transform, null);

        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInt);
    }
}
