/*
 * Forwards each update from the floor source to the ThreeDeeModeController's own listeners by
 * calling its fireStateUpdated.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;

class ModeUpdateListener implements UpdateListener {

    final ThreeDeeModeController owner;

    ModeUpdateListener(ThreeDeeModeController owner) {
        this.owner = owner;
    }

    @Override
    public void stateUpdated() {
        owner.fireStateUpdated();
    }

}
