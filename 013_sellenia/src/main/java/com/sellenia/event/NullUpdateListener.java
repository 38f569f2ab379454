/*
 * Update listener that ignores every state-change notification.
 */
package com.sellenia.event;

import com.sellenia.commons.event.UpdateListener;

public class NullUpdateListener implements UpdateListener {

    public void stateUpdated() {
    }

}
