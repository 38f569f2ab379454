/*
 * Forwards every command history update to the tracker, which prunes mappings for commands that
 * have left the undo and redo history.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class CommandUpdateListener implements UpdateListener {


    final CommandSurveyTracker tracker;

    CommandUpdateListener(CommandSurveyTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void stateUpdated() {
        tracker.pruneCommands();
    }


}
