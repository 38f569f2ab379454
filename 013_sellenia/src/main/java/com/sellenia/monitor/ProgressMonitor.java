package com.sellenia.monitor;

/**
 * Progress is an integer between a settable minimum and maximum, with a text note describing the
 * work.
 */
public interface ProgressMonitor {
    /**
     * Sets the minimum value for the progress.
     *
     * @param min The minimum value for the progress
     */
    void setMinimum(int min);

    /**
     * Sets the maximum value for the progress.
     *
     * @param max The maximum value for the progress
     */
    void setMaximum(int max);

    /**
     * Sets the current value of the progress.
     *
     * @param val The current value of the progress
     */
    void setProgress(int val);

    /**
     * Sets a message indicating what the progress is taking place on.
     *
     * @param note The message to set
     */
    void setNote(String note);

    void close();
}
