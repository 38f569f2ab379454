/*
 * Base for the wall tool's input states, which handle mouse presses and moves; cancel does nothing
 * unless a state overrides it.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.ui.event.MouseEvent;

abstract class State {

    final WallTool tool;

    State(WallTool tool) {
        this.tool = tool;
    }

    abstract void handleMousePressed(MouseEvent event);

    abstract void handleMouseMoved(MouseEvent event);

    void cancel() {
    }
}
