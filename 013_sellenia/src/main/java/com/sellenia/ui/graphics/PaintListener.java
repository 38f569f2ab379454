package com.sellenia.ui.graphics;

/**
 * Told when a paint starts and when it is completed.
 */
public interface PaintListener {

    void paintStarted();

    void paintCompleted();
}
