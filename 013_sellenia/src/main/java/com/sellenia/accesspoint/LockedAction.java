package com.sellenia.accesspoint;

import java.io.IOException;

/**
 * Action that withLock runs while the lock is held; it may throw IOException.
 */
public interface LockedAction {
    void run() throws IOException;
}
