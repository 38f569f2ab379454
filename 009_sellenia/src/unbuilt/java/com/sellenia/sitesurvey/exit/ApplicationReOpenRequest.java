/*
 * Resets the closed flag to false in a task queued on the JavaFX thread. Right after perform
 * returns, isApplicationClosed can therefore still report true.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.ui.javafx.JavaFXUtil;

public class ApplicationReOpenRequest {
    private final ApplicationClosedState applicationClosedState;

    public ApplicationReOpenRequest(ApplicationClosedState applicationClosedState) {
        this.applicationClosedState = applicationClosedState;
    }


    public void perform(){
        JavaFXUtil.runLaterInJfxThread(() -> applicationClosedState.setApplicationClosed(false));
    }
}
