/*
 * Adapts a Graphics2D to the GraphicsContext interface for drawing images and graphics elements at
 * pixel offsets. Images without a backing BufferedImage are skipped silently, and element drawing
 * changes the graphics state for the paint and puts it back afterwards.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.Transform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;

public class DefaultGraphicsContext implements GraphicsContext {

    /**
     * Identity transform op, so images are drawn unscaled at the given offset.
     */
    private static final AffineTransformOp NO_OP = new AffineTransformOp(new AffineTransform(), new RenderingHints(null));

    private final Graphics2D graphics;

    public DefaultGraphicsContext(Graphics2D graphics) {
        this.graphics = graphics;
    }

    @Override public Clip createClip(Transform transform) {
        return new Clip(graphics.getClipBounds(), transform.toAffineTransform());
    }

    @Override public void draw(Image img, int x, int y) {
        if (img.getBufferedImage() == null) {
            return;
        }
        graphics.drawImage(img.getBufferedImage(), NO_OP, x, y);
    }

    @Override public void draw(Image img, int x, int y, AffineTransform affineTransform) {
        if (img.getBufferedImage() == null) {
            return;
        }
        graphics.drawImage(img.getBufferedImage(), new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR), x, y);

    }

    @Override public void draw(GraphicsElement graphicsElement, int x, int y) {
        // Hints are cloned before antialiasing is forced on so the caller's hints can be restored
        // afterwards; the translate is undone by the matching negative translate for the same
        // reason.
        RenderingHints renderingHints = (RenderingHints) graphics.getRenderingHints().clone();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.translate(x, y);
        graphicsElement.paint(graphics);
        graphics.translate(-x, -y);
        graphics.setRenderingHints(renderingHints);

    }
}
