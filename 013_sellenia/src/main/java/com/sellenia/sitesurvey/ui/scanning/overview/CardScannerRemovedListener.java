/*
 * Handles the removal of a card scanner that has no scan-device information. It reports the
 * disconnect and stops the survey recording if one is running. It then plays a warning sound and
 * has the manager grey out views of adapters that have vanished. A scheduled DevicesUpdatedTask
 * later reads this listener's manager field and removes the views of adapters that are no longer
 * active. Views therefore show a disconnected state during that delay before they disappear.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.javafx.JavaFXUtil;

import org.apache.log4j.Logger;

class CardScannerRemovedListener implements CardScannerUpdateListener {
    final SurveyRecorder surveyRecorder;
    final EssNotificationService essNotificationService;
    final MiniLiveSignalsManager manager;

    CardScannerRemovedListener(MiniLiveSignalsManager miniLiveSignalsManager, SurveyRecorder surveyRecorder,
                               EssNotificationService essNotificationService) {
        this.manager = miniLiveSignalsManager;
        this.surveyRecorder = surveyRecorder;
        this.essNotificationService = essNotificationService;
    }

    @Override
    public void stateUpdated(CardScanner scanner)
    {
        if (scanner.getScanDeviceInformation().isPresent()) {
            return;
        }
        if (surveyRecorder.isRecording()) {
            // The stop is only queued on the JavaFX thread inside an atomic operation, so the
            // recording can still be running when the notification below is added.
            JavaFXUtil.runLaterInJfxThread(() -> AtomicOperation.execute(surveyRecorder::stop));
            essNotificationService.addNotification(new EssNotificationBuilder(
                    Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                    scanner.getScanningInterface().getScanningUnit().getFormattedDeviceName() + "\n"
                            + Messages.getString("EssNotifications.SurveyHasBeenStopped"))
                                    .setNotificationType(NotificationType.SURVEY_STOPPED).createEssNotification());
            Logger.getLogger(MiniLiveSignalsManager.class)
                    .error(Messages.getString("MiniLiveSignalsManager.DeviceDisconnectedMessage"));
        }
        else {
            // When no recording was running, the notice has the ERROR type and makes no mention of
            // the survey.
            essNotificationService
                    .addNotification(new EssNotificationBuilder(
                            Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                            scanner.getScanningInterface().getScanningUnit().getFormattedDeviceName())
                                    .setNotificationType(NotificationType.ERROR).createEssNotification());
        }
        SoundPlayer.playWarningSound(2);
        // This only greys views out; removal happens in the scheduled task below.
        manager.showWarningForInactiveDevices();
        // The delay has the same value as the manager's DEVICE_DISCONNECTED_WARNING, and the task
        // is scheduled under a fixed key name.
        DefaultUiScheduler.getInstance().schedule("MiniScanningOverviewManager.DevicesUpdated",
                new DevicesUpdatedTask(this),
                15_000L);
    }
}
