/*
 * Timer task that, when the timer fires, hands its runnable to JavaFXUtil to run later on the
 * JavaFX thread; the launcher argument is not kept.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ApplicationLauncher;

import java.util.TimerTask;

public class SiteSurveyGUIApplication$1 extends TimerTask {

    final /* synthetic */ Runnable val$run;

    public SiteSurveyGUIApplication$1(ApplicationLauncher launcher, Runnable runnable) {
        this.val$run = runnable;
    }

    @Override
    public void run() {
        JavaFXUtil.runLaterInJfxThread(this.val$run);
    }
}
