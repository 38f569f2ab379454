/*
 * Clears the shared closed flag by queuing the change onto the JavaFX thread, undoing what a close
 * request set.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.ui.javafx.JavaFXUtil;

public class ApplicationReOpenRequest {

    private final ApplicationClosedState applicationClosedState;

    public ApplicationReOpenRequest(ApplicationClosedState applicationClosedState) {
        this.applicationClosedState = applicationClosedState;
    }

    public void perform() {
        JavaFXUtil.runLaterInJfxThread(() -> applicationClosedState.setApplictionClosed(false));
    }

}
