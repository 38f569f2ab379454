/*
 * Reports the width and height given at construction while holding no pixels: getSize gives 0, the
 * stream comes from EmptyInputStream, and painting and visiting do nothing, so callers can lay out
 * space for an image with no content.
 */
package com.sellenia.sitesurvey.model.map;

import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.ImageResourceVisitor;

import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link ImageResource} that only has width and height, but doesn't actual contain image pixel data.
 */
public class EmptyImageResource implements ImageResource {

    private final int width;
    private final int height;

    /**
     * Both values are stored as given with no check, so zero or negative sizes are accepted.
     */
    public EmptyImageResource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new EmptyInputStream();
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getImageFormatSuffix() {
        return "empty";
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        // Nothing to do.
    }

    /**
     * The target buffer is left exactly as passed in.
     */
    @Override
    public void paintTo(BufferedImage buffer) {
        // Nothing to do
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        // Nothing to do
    }

}
