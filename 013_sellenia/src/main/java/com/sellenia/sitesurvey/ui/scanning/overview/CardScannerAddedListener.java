/*
 * Reacts when a card scanner is added. Scanners that carry scan-device information are skipped.
 * Any other scanner raises an "adapter added" notification naming its scanning unit, and a running
 * survey recording is stopped. The manager creates this listener and registers it with the
 * scanning system.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;

class CardScannerAddedListener implements CardScannerUpdateListener {
    final EssNotificationService essNotificationService;
    final SurveyRecorder surveyRecorder;
    final MiniLiveSignalsManager manager;

    CardScannerAddedListener(MiniLiveSignalsManager miniLiveSignalsManager,
                             EssNotificationService essNotificationService, SurveyRecorder surveyRecorder) {
        this.manager = miniLiveSignalsManager;
        this.essNotificationService = essNotificationService;
        this.surveyRecorder = surveyRecorder;
    }

    @Override
    public void stateUpdated(CardScanner scanner) {
        // Scanners with scan-device information get no notification from this listener, and the
        // manager gives them no view either.
        if (scanner.getScanDeviceInformation().isPresent()) {
            return;
        }
        essNotificationService.addNotification(new EssNotificationBuilder(
                Messages.getString("EssNotifications.AdapterAddedTitle"),
                scanner.getScanningInterface().getScanningUnit().getFormattedDeviceName()).createEssNotification());

        // Unlike the removed listener, stop is called directly on the calling thread rather than
        // queued on the JavaFX thread.
        if (surveyRecorder.isRecording()) {
            surveyRecorder.stop();
        }
    }
}
