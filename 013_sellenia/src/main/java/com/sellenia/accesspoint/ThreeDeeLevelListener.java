/*
 * Relays each update from the floor manager to its controller, which then notifies its own
 * listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class ThreeDeeLevelListener implements UpdateListener {
    final ThreeDeeController owner;

    ThreeDeeLevelListener(ThreeDeeController owner) {
        this.owner = owner;
    }

    @Override
    public void stateUpdated() {
        this.owner.notifyUpdated();
    }
}
