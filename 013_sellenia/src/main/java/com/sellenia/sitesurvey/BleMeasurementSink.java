/*
 * Receives BLE scan results from a device manager and passes each adapter and scan pair to the
 * application's survey recorder.
 */
package com.sellenia.sitesurvey;

import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;

import javax.swing.SwingUtilities;

class BleMeasurementSink implements GenericDeviceMeasurementSink<BleAdapter, BleScanning> {

    final SiteSurveyApplication application;

    BleMeasurementSink(SiteSurveyApplication siteSurveyApplication) {
        this.application = siteSurveyApplication;
    }

    @Override
    public void newMeasurementSet(BleAdapter adapter, BleScanning bleScanning) {
        // invokeLater queues the hand-off on the Swing event thread, so the recorder is updated
        // there after this method has returned, not on the caller's thread.
        SwingUtilities.invokeLater(() -> application.surveyRecorder.newMeasurementSet(adapter, bleScanning));
    }
}
