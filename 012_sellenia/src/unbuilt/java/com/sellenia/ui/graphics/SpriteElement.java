/*
 * Immutable graphics element that paints a bitmap centred on a fixed point, with bounds matching
 * the drawn image.
 */
package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class SpriteElement extends AbstractGraphicsElement {

    private final double x;
    private final double y;
    private final BufferedImage image;

    public SpriteElement(double x, double y, BufferedImage image) {
        this.x = x;
        this.y = y;
        this.image = image;
    }

    @Override
    public Rectangle2D getBounds() {
        Rectangle2D r = new Rectangle2D.Double();
        // A 20x10 image at (100, 50) gives a frame from (90, 45) to (110, 55).
        r.setFrameFromCenter(x, y, x + image.getWidth() * 0.5, y + image.getHeight() * 0.5);
        return r;
    }

    @Override
    public void paint(Graphics2D graphics) {
        // Translates the image so its centre lands on (x, y). Bicubic interpolation smooths
        // fractional offsets such as 0.5 from odd image sizes.
        AffineTransformOp op = new AffineTransformOp(AffineTransform.getTranslateInstance(x - image.getWidth() * 0.5, y - image.getHeight() * 0.5), AffineTransformOp.TYPE_BICUBIC);
        graphics.drawImage(image, op, 0, 0);
    }

}
