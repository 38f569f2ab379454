package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.control.ToggleButton;

/**
 * Hides map selection and the statistics button while recording and shows them again when
 * recording stops.
 */
class StatisticsViewRecordingListener implements SurveyRecordingListener {

    final ToggleButton statisticsViewButton;
    final SiteSurveyUI siteSurveyUI;

    StatisticsViewRecordingListener(SiteSurveyUI siteSurveyUI,
                                    ToggleButton statisticsViewButton) {
        this.siteSurveyUI = siteSurveyUI;
        this.statisticsViewButton = statisticsViewButton;
    }

    @Override
    public void recordingStopped() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            siteSurveyUI.mapSelectionPane.setVisible(true);
            statisticsViewButton.setVisible(true);
        });
    }

    @Override
    public void recordingStarted() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            siteSurveyUI.mapSelectionPane.setVisible(false);
            statisticsViewButton.setVisible(false);
        });
        // Runs on the caller's thread, not in the queued block. The statistics view can therefore
        // be hidden before the pane and button are.
        siteSurveyUI.visualizationStatisticsController.hideView();
    }

}
