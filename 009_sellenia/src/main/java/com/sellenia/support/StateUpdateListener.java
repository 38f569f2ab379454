/*
 * Relays every command-history update to SurveyCommandTracker, which then drops mapped commands
 * that are on neither the undo nor the redo stack.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;

class StateUpdateListener implements UpdateListener {
    final SurveyCommandTracker manager;

    StateUpdateListener(SurveyCommandTracker manager) {
        this.manager = manager;
    }

    @Override
    public void stateUpdated() {
        manager.removeStaleCommands();
    }
}
