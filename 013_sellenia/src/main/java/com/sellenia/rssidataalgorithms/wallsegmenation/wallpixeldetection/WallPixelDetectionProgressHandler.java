package com.sellenia.rssidataalgorithms.wallsegmenation.wallpixeldetection;

/**
 * Told how far wall detection has come: percentage complete (0-100) and the current step.
 */
public interface WallPixelDetectionProgressHandler {

    void updateProgress(double percentageComplete, String message);
}
