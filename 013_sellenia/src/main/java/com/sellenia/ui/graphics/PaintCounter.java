/*
 * Collects paint timing as a PaintListener. Each paintStarted and paintCompleted pair adds its
 * elapsed milliseconds and one paint, and the totals give an average frame rate.
 */
package com.sellenia.ui.graphics;

public class PaintCounter implements PaintListener {

    private long startTime;
    private long paints;
    private long totalTimeForAllPaints;
    
    public void paintStarted() {
        startTime = System.currentTimeMillis();
    }
    
    public void paintCompleted() {
        long paintTime = System.currentTimeMillis() - startTime;
        totalTimeForAllPaints += paintTime;
        paints++;
    }
    
    /**
     * Leaves startTime untouched, so a paint already in progress still counts when it completes.
     */
    public void reset() {
        paints = 0;
        totalTimeForAllPaints = 0;
    }
    
    /**
     * For example, 30 paints taking 1500 ms in total give 1.5 seconds and 20 frames per second.
     * With no paints the result is NaN.
     */
    public float calculateFramesPerSecond() {
        float seconds = (float)totalTimeForAllPaints / 1000f;
        return (float)paints / seconds;
    }
}
