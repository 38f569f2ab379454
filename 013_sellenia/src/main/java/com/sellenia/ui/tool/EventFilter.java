package com.sellenia.ui.tool;

import com.sellenia.ui.event.MouseEvent;

/**
 * Decides which mouse events on the map a tool gets.
 */
public interface EventFilter {

    boolean accepts(MouseEvent mouseEvent);
}
