/*
 * A shared do-nothing image operation: an affine op with the identity transform and empty
 * rendering hints, for draw calls that need a BufferedImageOp.
 */
package com.sellenia.commons.graphics;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImageOp;

public class GraphicsUtil {
    public static final RenderingHints NO_HINTS = new RenderingHints(null);
    public static final AffineTransformOp NO_AFFINE_OP = new AffineTransformOp(new AffineTransform(), NO_HINTS);
    public static final BufferedImageOp NO_OP = NO_AFFINE_OP;
}
