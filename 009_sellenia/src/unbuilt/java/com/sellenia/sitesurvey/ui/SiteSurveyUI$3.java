/*
 * Recording listener that disables the AWT popup menu while a survey is recording and enables it
 * again once recording stops; saving the survey leaves the menu unchanged.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;

import java.awt.PopupMenu;

class SiteSurveyUI$3
        implements SurveyRecordingListener {

    final /* synthetic */ PopupMenu val$menuBar;

    SiteSurveyUI$3(SiteSurveyUI siteSurveyUI, PopupMenu popupMenu) {
        this.val$menuBar = popupMenu;
    }

    @Override
    public void recordingStarted() {
        this.val$menuBar.setEnabled(false);
    }

    @Override
    public void recordingStopped() {
        this.val$menuBar.setEnabled(true);
    }

    @Override
    public void surveySaved() {
    }
}
