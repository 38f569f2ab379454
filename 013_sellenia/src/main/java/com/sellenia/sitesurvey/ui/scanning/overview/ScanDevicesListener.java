/*
 * Watches the list of scan devices and turns each change into user notifications. Removed devices
 * produce an "adapter disconnected" notice and added ones an "adapter added" notice. Any change,
 * whether an addition or a removal, stops a running survey recording. In that case, removal
 * notices also say the survey has been stopped. The recording state is read once before the change
 * is walked, and the stop is queued on the JavaFX thread inside an atomic operation.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.collections.ListChangeListener;

class ScanDevicesListener implements ListChangeListener<ScanDevice> {
    final SurveyRecorder surveyRecorder;
    final EssNotificationService essNotificationService;
    final MiniLiveSignalsManager manager;

    ScanDevicesListener(MiniLiveSignalsManager miniLiveSignalsManager, SurveyRecorder surveyRecorder,
                        EssNotificationService essNotificationService) {
        this.manager = miniLiveSignalsManager;
        this.surveyRecorder = surveyRecorder;
        this.essNotificationService = essNotificationService;
    }

    @Override
    public void onChanged(Change<? extends ScanDevice> c) {
        // Captured up front because the stop below is only queued, so a later isRecording call
        // could return either value.
        boolean isRecordingNow = false;
        if (this.surveyRecorder.isRecording()) {
            isRecordingNow = true;
            JavaFXUtil.runLaterInJfxThread(() -> AtomicOperation.execute(surveyRecorder::stop));
        }
        // A Change can hold several sub-changes, and next() steps through them. A replacement
        // reports both wasRemoved and wasAdded, so it yields one notice of each kind.
        while (c.next()) {
            if (c.wasRemoved()) {
                for (ScanDevice removedDevice : c.getRemoved()) {
                    // Removal notices have the SURVEY_STOPPED type when recording was running, and
                    // the ERROR type otherwise.
                    if (isRecordingNow) {
                        essNotificationService.addNotification(new EssNotificationBuilder(
                                Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                                removedDevice.getDisplayName() + "\n"
                                        + Messages.getString("EssNotifications.SurveyHasBeenStopped"))
                                        .setNotificationType(NotificationType.SURVEY_STOPPED)
                                        .createEssNotification());
                    } else {
                        essNotificationService.addNotification(new EssNotificationBuilder(
                                Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                                removedDevice.getDisplayName()).setNotificationType(NotificationType.ERROR)
                                        .createEssNotification());
                    }
                }
            }
            // Added devices get a notification with no type set and no further effect beyond the
            // recording stop above.
            if (c.wasAdded()) {
                for (ScanDevice scanDevice : c.getAddedSubList()) {
                    essNotificationService.addNotification(new EssNotificationBuilder(
                            Messages.getString("EssNotifications.AdapterAddedTitle"),
                            scanDevice.getDisplayName()).createEssNotification());
                }
            }
        }
    }
}
