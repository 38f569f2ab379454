package com.sellenia.ui.tool;

import com.sellenia.ui.event.MouseEvent;

/**
 * Lets every mouse event through: the whole map is valid.
 */
public class AcceptingEventFilter implements EventFilter {

    @Override
    public boolean accepts(MouseEvent mouseEvent) {
        return true;
    }
}
