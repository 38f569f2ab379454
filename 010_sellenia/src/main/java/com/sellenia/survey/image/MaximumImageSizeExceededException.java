/*
 * Reports an image whose dimensions exceed the allowed pixel budget, keeping both the limit and
 * the offending size for callers and for its toString text.
 */
package com.sellenia.survey.image;

import java.awt.Dimension;

public class MaximumImageSizeExceededException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * The limit is counted in pixels, not bytes; DefaultImageManager passes
     * ImageMetadata.MAX_IMAGE_SIZE_IN_PIXELS here.
     */
    private final int maxAmount;
    private final Dimension size;

    public MaximumImageSizeExceededException(int maxImageSizeInPixels, Dimension size, String message) {
        super(message);
        this.maxAmount = maxImageSizeInPixels;
        this.size = size;
    }

    public int getMaxAmount() {
        return this.maxAmount;
    }

    public Dimension getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        return String.format("MaximumImageSizeExceededException<max allowed size in pixels: %d, requested dimension: width=%d, height=%d>", this.maxAmount, this.size.width, this.size.height);
    }

}
