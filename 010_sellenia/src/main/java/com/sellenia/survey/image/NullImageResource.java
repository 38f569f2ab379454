/*
 * Stands in for an absent image as an ImageResource with zero width, height and size, an empty
 * format suffix and no data. Painting leaves the target buffer unchanged. The private constructor
 * keeps INSTANCE as the only object, which is shared by all callers.
 */
package com.sellenia.survey.image;

import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The image of something that has none: no pixels, no data, nothing painted.
 */
public final class NullImageResource implements ImageResource {

    public static final NullImageResource INSTANCE = new NullImageResource();

    public static NullImageResource getInstance() {
        return INSTANCE;
    }

    private NullImageResource() {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getImageFormatSuffix() {
        return "";
    }

    @Override
    public InputStream openInputStream() {
        // A new empty stream on each call, so every caller hits end-of-stream at once and closing
        // one stream does not affect another.
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        // The static type of this is NullImageResource, so Java picks the visitor's most specific
        // visit overload for that type.
        visitor.visit(this);
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public void paintTo(BufferedImage image) {
        // nothing
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        // nothing
    }

    @Override
    public String toString() {
        return "NullImageResource";
    }
}
