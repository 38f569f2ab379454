/*
 * Callback contract for being told that some observed state has changed.
 */
package com.sellenia.commons.event;

public interface UpdateListener
{
    void stateUpdated();
}
