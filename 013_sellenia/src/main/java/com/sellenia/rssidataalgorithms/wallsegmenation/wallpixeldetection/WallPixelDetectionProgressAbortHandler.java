package com.sellenia.rssidataalgorithms.wallsegmenation.wallpixeldetection;

/**
 * Lets one thread ask a running wall detection to stop; the detection checks {@link #isAborted()}
 * between its steps.
 */
public class WallPixelDetectionProgressAbortHandler {

    private volatile boolean aborted;

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
