/*
 * Paints an SVG resource through a cached off-screen image sized to the current clip. paint asks
 * shouldUpdateBackBuffer whether the cache is stale; if so, updateBackBuffer re-renders the
 * resource's GVT tree under the element's transform, and otherwise the existing buffer is drawn at
 * the position it was rendered for. The cache is keyed on the last clip rectangle and the last
 * affine transform, so a repaint whose clip stays inside the old clip reuses it. Setting the
 * svg_debug system property opens a window showing the buffer and outlines each clip in red.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.commons.graphics.GraphicsUtil;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.survey.image.SvgImageResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class SvgGraphicsElement extends AbstractGraphicsElement {

    private static final Logger LOGGER = Logger.getLogger(SvgGraphicsElement.class.getSimpleName());
    private final SvgImageResource resource;
    private final Transform transform;
    private DebugComponent debugComponent;
    private JFrame debugFrame;
    /**
     * Rendered pixels for backBufferClipBounds; buffer pixel (0, 0) corresponds to the top-left
     * device pixel of that clip.
     */
    private BufferedImage backBuffer;
    private Rectangle backBufferClipBounds;
    private AffineTransform backBufferTransform;

    private final class DebugComponent extends JComponent {
        private static final long serialVersionUID = 1L;

        @Override
        public void paintComponent(Graphics g) {
            if (backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, null);
            }
        }

        @Override public Dimension getPreferredSize() {
            if (backBuffer != null) {
                return new Dimension(backBuffer.getWidth(), backBuffer.getHeight());
            } else {
                return super.getPreferredSize();
            }
        }
    }

    public SvgGraphicsElement(SvgImageResource resource, Transform transform) {
        this.resource = resource;
        this.transform = transform;
        if (Boolean.getBoolean("svg_debug")) {
            this.debugComponent = new DebugComponent();
            this.debugFrame = new JFrame("SVG backbuffer debug");
            debugFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            debugFrame.getContentPane().add(debugComponent);
            debugFrame.pack();
            debugFrame.setVisible(true);
        }
    }

    @Override
    public Rectangle2D getBounds() {
        // Size is the resource's width and height mapped through the transform, anchored at the
        // origin.
        return new Rectangle2D.Double(0, 0, transform.transformX(resource.getWidth()), transform.transformY(resource.getHeight()));
    }

    @Override
    public void paint(Graphics2D graphics) {
        Rectangle clipBounds = graphics.getClip().getBounds();
        if (shouldUpdateBackBuffer(clipBounds)) {
            updateBackBuffer(clipBounds);
            graphics.drawImage(backBuffer, GraphicsUtil.NO_OP, clipBounds.x, clipBounds.y);
        } else if (backBufferClipBounds != null) {
            // The translation below works out to the old clip's origin: with an old clip at (100,
            // 50) and a new one at (120, 60), diff is (20, 10) and the buffer lands at (100, 50),
            // where it was rendered.
            int diffX = clipBounds.x - backBufferClipBounds.x;
            int diffY = clipBounds.y - backBufferClipBounds.y;
            LOGGER.debug(String.format("using backbuffer with clipBounds: %s, diff the previous clip, x: %d, y: %d", stringFrom(clipBounds), diffX, diffY));
            AffineTransform transform = AffineTransform.getTranslateInstance(clipBounds.x - diffX, clipBounds.y - diffY);
            AffineTransformOp op = new AffineTransformOp(transform, GraphicsUtil.NO_HINTS);
            graphics.drawImage(backBuffer, op, 0, 0);
        }
        if (Boolean.getBoolean("svg_debug")) {
            Color color = graphics.getColor();
            graphics.setColor(Color.RED);
            graphics.drawRect(clipBounds.x + 1, clipBounds.y + 1, clipBounds.width - 2, clipBounds.height - 2);
            graphics.setColor(color);
        }
    }

    private void updateBackBuffer(Rectangle clipBounds) {
        LOGGER.debug("creating backbuffer with clipBounds: " + stringFrom(clipBounds));
        // Clip and transform are recorded so shouldUpdateBackBuffer can later tell whether this
        // buffer still fits.
        backBufferClipBounds = clipBounds;
        backBufferTransform = transform.toAffineTransform();
        backBuffer = ImageUtil.createCompatibleBufferedImage(clipBounds.width, clipBounds.height, Transparency.TRANSLUCENT);
        Graphics2D bufferGraphics = org.apache.batik.ext.awt.image.GraphicsUtil.createGraphics(backBuffer);
        try {
            // The white fill happens before the SVG is painted, so transparent areas of the
            // drawing come out white rather than see-through.
            fillWithWhite(bufferGraphics, backBuffer.getWidth(), backBuffer.getHeight());
            bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Concatenation applies the element's transform first and then shifts by minus the
            // clip origin, so the part of the drawing under the clip lands at buffer (0, 0).
            AffineTransform translateInstance = AffineTransform.getTranslateInstance(-clipBounds.x, -clipBounds.y);
            translateInstance.concatenate(transform.toAffineTransform());
            bufferGraphics.setTransform(translateInstance);
            resource.getGvtRoot().paint(bufferGraphics);
        } finally {
            bufferGraphics.dispose();
        }
        if (Boolean.getBoolean("svg_debug")) {
            debugComponent.repaint();
        }
    }

    private void fillWithWhite(Graphics2D bufferGraphics, int width, int height) {
        Color color = bufferGraphics.getColor();
        bufferGraphics.setColor(Color.WHITE);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.setColor(color);
    }

    private boolean shouldUpdateBackBuffer(Rectangle clipBounds) {
        // An empty clip never triggers a re-render; paint then falls back to the old buffer if one
        // exists.
        if (clipBounds.width <= 0 || clipBounds.height <= 0) {
            LOGGER.debug("Clip has no area: w: " + clipBounds.width + ", h: " +  clipBounds.height);
            return false;
        } else if (backBuffer == null || backBufferClipBounds == null || backBufferTransform == null) {
            return true;
        } else if (!backBufferTransform.equals(transform.toAffineTransform())) {
            return true;
        } else {
            // With the same transform, re-render only when the new clip reaches outside the
            // buffered area.
            return !backBufferClipBounds.contains(clipBounds);
        }
    }

    public void clearBackBuffer() {
        if (Boolean.getBoolean("svg_debug")) {
            debugFrame.setVisible(false);
            debugFrame.dispose();
        }
    }

    private String stringFrom(Rectangle rect) {
        return String.format("[x: %d, y: %d, w: %d, h: %d]", rect.x, rect.y, rect.width, rect.height);
    }
}
