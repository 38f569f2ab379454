/*
 * Holds a width and height in pixels, fixed at construction, and gives them back as ints or as a
 * fresh AWT Dimension on each asDimension call.
 */
package com.sellenia.image;

import java.awt.Dimension;

/**
 * A thumbnail size given in pixels.
 */
public class DefaultThumbnailSize implements ThumbnailSize {

    private final int width;
    private final int height;

    public DefaultThumbnailSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Dimension asDimension() {
        return new Dimension(width, height);
    }
}
