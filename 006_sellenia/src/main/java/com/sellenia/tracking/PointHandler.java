/*
 * Callback that receives an anchor for processing.
 */
package com.sellenia.tracking;

public interface PointHandler
{
    void handle(Anchor anchor);
}
