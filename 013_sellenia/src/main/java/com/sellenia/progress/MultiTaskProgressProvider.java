package com.sellenia.progress;

/**
 * Tells registered listeners how its tasks progress.
 */
public interface MultiTaskProgressProvider {

    void addProgressListener(MultiTaskProgressListener listener);

    void removeProgressListener(MultiTaskProgressListener listener);
}
