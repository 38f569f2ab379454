/*
 * Paints a delegate once into an offscreen translucent image the size of the clip, keeps that
 * image, and from then on draws only the cached image at the origin. Bounds and flattening are
 * forwarded to the delegate unchanged. Nothing here clears the cache, so changes to the delegate
 * do not show once the buffer exists.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.image.ImageUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.log4j.Logger;

public class DoubleBufferedImageElement implements GraphicsElement {
    private static final Logger LOGGER = Logger.getLogger(DoubleBufferedImageElement.class);

    private final GraphicsElement graphicsDelegate;
    private BufferedImage buffer;

    public DoubleBufferedImageElement(GraphicsElement delegate) {
        graphicsDelegate = delegate;
        buffer = null;
    }

    @Override
    public Rectangle2D addBounds(Rectangle2D bds) {
        return graphicsDelegate.addBounds(bds);
    }

    @Override
    public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
        return graphicsDelegate.flattenTo(list);
    }

    @Override
    public List<GraphicsElement> flattenToList() {
        return graphicsDelegate.flattenToList();
    }

    @Override
    public Rectangle2D getBounds() {
        return graphicsDelegate.getBounds();
    }

    @Override
    public void paint(Graphics2D g2d) {
        // The bounds matter only until the buffer is made. A delegate of zero width or height
        // paints nothing and creates no buffer, so it is checked again on the next paint.
        Rectangle2D bds = graphicsDelegate.getBounds();
        if (buffer != null) {
            // just draw buffer
            g2d.drawImage(buffer, 0, 0, null);
        } else if (bds.getWidth() == 0d || bds.getHeight() == 0d) {
            return;
        } else {
            // create buffer and draw
            Rectangle clip = g2d.getClipBounds();
            if (clip == null) {
                // Without a clip there is no size for the buffer, so paint the delegate directly.
                graphicsDelegate.paint(g2d);
                return;
            }
            LOGGER.debug("creating new buffer, clip: " + clip);
            // The clip sets only the buffer's size: the delegate paints into it with an
            // untranslated transform, and the buffer is drawn at (0, 0) of g2d. Clip sizes are
            // truncated to int.
            BufferedImage img = ImageUtil.getDefaultConfiguration().createCompatibleImage(
                (int) clip.getWidth(),
                (int) clip.getHeight(),
                java.awt.Transparency.TRANSLUCENT);
            LOGGER.debug("buffer size: " + img.getWidth() + "," + img.getHeight());
            Graphics2D graphics2D = img.createGraphics();
            graphicsDelegate.paint(graphics2D);
            graphics2D.dispose();
            if (buffer != null) {
                buffer.flush();
                buffer = null;
            }
            buffer = img;
            g2d.drawImage(buffer, 0, 0, null);
        }
    }
}
