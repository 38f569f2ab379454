/*
 * Callback for a component telling it that a block it registered for has ended.
 */
package com.sellenia.synchronize;

public interface Synchronized {
    public void synchronizedBlockEnded(Synchronizer source, int endedLevel);
}
