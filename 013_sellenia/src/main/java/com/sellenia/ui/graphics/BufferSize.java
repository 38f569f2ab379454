package com.sellenia.ui.graphics;

import com.sellenia.shared.util.Exceptions;
import com.sellenia.survey.image.ImageResource;

import java.awt.image.BufferedImage;

/**
 * This is just an integer tuple, similar to a {@link Dimension}, but just
 * containing integers.
 * <p>
 * The main benefit of using this instead of {@code int[width,height]} is that
 * one can make sure that the position of the integers.
 */
public class BufferSize {

    public final int width;
    public final int height;

    public BufferSize(int width, int height) {
        // Both sizes are positive afterwards, so getScaled can divide by either one.
        if (width <= 0 || height <= 0) {
            throw Exceptions.illegalArgument("Width (%d) and height (%d) cannot be <= 0", width, height);
        }
        this.width = width;
        this.height = height;
    }

    public BufferSize(BufferSize bufferSize) {
        this(bufferSize.width, bufferSize.height);
    }

    public BufferSize(BufferedImage bufferedImage) {
        this(bufferedImage.getWidth(), bufferedImage.getHeight());
    }

    public BufferSize(ImageResource imageResource) {
        this(imageResource.getWidth(), imageResource.getHeight());
    }

    /**
     * Fits the size into a maxWidth square and keeps the aspect ratio. For example, 400x200 with
     * maxWidth 100 gives 100x50.
     */
    public static BufferSize getScaled(BufferSize bufferSize, int maxWidth) {
        int scaledWidth = maxWidth;
        int scaledHeight = maxWidth;

        int originalWidth = bufferSize.width;
        int originalHeight = bufferSize.height;

        // Integer division truncates. For example, 1000x1 with maxWidth 100 gives a height of 0,
        // and the constructor then throws.
        if (originalWidth > originalHeight) {
            // wider than tall.
            scaledHeight = scaledWidth * originalHeight / originalWidth;
        } else {
            // taller than wide
            scaledWidth = scaledHeight * originalWidth / originalHeight;
        }

        return new BufferSize(scaledWidth, scaledHeight);
    }

}
