package com.sellenia.progress;

/**
 * Something whose tasks report their progress to the listeners added here.
 */
public interface MultiTaskProgressProvider {

    void addProgressListener(MultiTaskProgressListener listener);

    void removeProgressListener(MultiTaskProgressListener listener);
}
