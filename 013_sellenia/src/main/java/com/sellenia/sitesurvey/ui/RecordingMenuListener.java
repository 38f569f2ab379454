/*
 * Ties an AWT popup menu to the survey recording state. The menu is disabled while recording runs
 * and enabled again when recording stops.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;

import java.awt.PopupMenu;

class RecordingMenuListener implements SurveyRecordingListener {

    final PopupMenu menuBar;
    final SiteSurveyUI siteSurveyUI;

    RecordingMenuListener(SiteSurveyUI siteSurveyUI, PopupMenu menuBar) {
        this.siteSurveyUI = siteSurveyUI;
        this.menuBar = menuBar;
    }

    @Override
    public void recordingStopped() {
        // Calls setEnabled directly on whatever thread reports the recording change.
        menuBar.setEnabled(true);
    }

    @Override
    public void recordingStarted() {
        menuBar.setEnabled(false);
    }

}
