package com.sellenia.accesspoint;

/**
 * How a map image is sent to wall detection: a raster image or an SVG drawing.
 */
public enum ImageFormat {
    RASTER,
    SVG
}
