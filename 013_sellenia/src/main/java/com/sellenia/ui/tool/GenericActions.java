package com.sellenia.ui.tool;

/**
 * What a tool does to its model when it is switched on or off; onComplete is run each time the
 * tool finishes a piece of work.
 */
public interface GenericActions {

    void activate();

    void deactivate();

    void onComplete(Runnable runnable);
}
