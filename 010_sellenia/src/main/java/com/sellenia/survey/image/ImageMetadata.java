/*
 * Carries an image's width, height and ImageIO format name, and decides whether its decoded pixels
 * would fit a fixed memory budget. createFromStream fills an instance by running an
 * ImageMetadataReader over a stream. It initializes the reader, reads the format and then the size
 * of the first image, and disposes the reader after those reads, even when one of them fails.
 */
package com.sellenia.survey.image;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

public class ImageMetadata {

    public static final int FOUR_BYTES_PER_PIXEL = 4;
    public static final int MAX_IMAGE_SIZE_IN_PIXELS = 50_000_000;
    /**
     * 200,000,000 bytes: fifty million pixels at four bytes each, a value that still fits in an
     * int.
     */
    public static final int MAX_IMAGE_BYTES = FOUR_BYTES_PER_PIXEL * MAX_IMAGE_SIZE_IN_PIXELS;

    private final int width;
    private final int height;
    private final String formatName;

    public static ImageMetadata createFromStream(InputStream inputStream) throws UnknownImageFormatException, IOException {
        ImageMetadataReader reader = new ImageMetadataReader();
        reader.initialize(inputStream);
        try {
            String formatName = reader.readFormatName();
            Dimension imageSize = reader.readImageSize();
            return new ImageMetadata(imageSize.width, imageSize.height, formatName);
        } finally {
            reader.dispose();
        }
    }


    public ImageMetadata(int width, int height, String formatName) {
        this.width = width;
        this.height = height;
        this.formatName = formatName;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getFormatName() {
        return this.formatName;
    }

    public Dimension getImageSize() {
        return new Dimension(this.width, this.height);
    }

    public boolean isWithinSizeLimits() {
        Dimension imageSize = getImageSize();
        // The product is computed in double so that large sides cannot overflow int. For 10,000 x
        // 5,000 it is 200,000,000 bytes, exactly the limit, so the result is true; 10,000 x 5,001
        // goes over the limit.
        double bytes = imageSize.getHeight() * imageSize.getWidth() * (double) FOUR_BYTES_PER_PIXEL;
        return bytes <= (double) MAX_IMAGE_BYTES;
    }
}
