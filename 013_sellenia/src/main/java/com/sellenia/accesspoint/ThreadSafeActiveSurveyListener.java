package com.sellenia.accesspoint;

import com.sellenia.ui.javafx.JavaFXUtil;

/**
 * Hands every active survey event to its listener on the JavaFX thread, one after the other, so
 * the listener may touch the user interface and needs no locking.
 */
class ThreadSafeActiveSurveyListener extends ActiveSurveyListenerDispatcher {

    ThreadSafeActiveSurveyListener(ActiveSurveyListener delegate) {
        super(delegate);
    }

    @Override
    protected void dispatch(Runnable runnable) {
        JavaFXUtil.runLaterInJfxThread(runnable);
    }
}
