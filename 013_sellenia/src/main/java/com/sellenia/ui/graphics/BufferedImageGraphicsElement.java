/*
 * Paints a BufferedImage under a ScaleTransform, drawing directly for strong magnification and
 * going through ImageRenderer otherwise.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.ScaleTransform;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class BufferedImageGraphicsElement extends ImageGraphicsElement {
    private final BufferedImage bufferedImage;

    private static final double INTERPOLATION_PIXEL_RATIO_THRESHOLD = 0.5;

    public BufferedImageGraphicsElement(BufferedImage bufferedImage, ScaleTransform transform) {
        super(transform, new BufferSize(bufferedImage));
        this.bufferedImage = bufferedImage;
    }

    @Override
    protected void drawImage(Graphics2D g2d) {

        // This reads the inherited transform field; from the next line on, the local
        // AffineTransform named transform shadows it.
        double scale = transform.getScale();
        AffineTransform transform = new AffineTransform(g2d.getTransform());
        transform.scale(scale, scale);
        g2d.setTransform(transform);

        // pixelRatio is source pixels per device pixel. Scale 4 gives 0.25, below the 0.5
        // threshold, so the image is drawn directly, while scale 2 gives exactly 0.5 and goes
        // through ImageRenderer. A non-positive scale leaves the ratio at 1.
        double pixelRatio = 1.0 ;
        if (scale > 0) {
            pixelRatio /= scale ;
        }

        if (pixelRatio < INTERPOLATION_PIXEL_RATIO_THRESHOLD) {
            g2d.drawImage(bufferedImage, null, null);
        } else {
            ImageRenderer.render(g2d, bufferedImage);
        }
    }
}
