package com.sellenia.accesspoint;

/**
 * What wall detection is asked to work on: the map image, its format and the map scale (meters
 * per pixel).
 */
public class WallDetectionInput {

    private final byte[] imageData;
    private final ImageFormat imageFormat;
    private final double scale;

    public WallDetectionInput(byte[] imageData, ImageFormat imageFormat, double scale) {
        this.imageData = imageData;
        this.imageFormat = imageFormat;
        this.scale = scale;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public double getScale() {
        return scale;
    }
}
