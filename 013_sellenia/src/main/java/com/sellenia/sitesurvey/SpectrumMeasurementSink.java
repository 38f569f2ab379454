/*
 * Receives spectrum readings from a device manager and adds each analyzer and spectrum pair to the
 * recording builder given at construction.
 */
package com.sellenia.sitesurvey;

import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;

import javax.swing.SwingUtilities;

class SpectrumMeasurementSink implements GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> {
    final DefaultRecordingBuilder recordingBuilder;
    final SiteSurveyApplication application;

    SpectrumMeasurementSink(final SiteSurveyApplication siteSurveyApplication, DefaultRecordingBuilder recordingBuilder) {
        this.application = siteSurveyApplication;
        this.recordingBuilder = recordingBuilder;
    }

    @Override
    public void newMeasurementSet(SpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum) {
        // invokeLater moves the call onto the Swing event thread, so the builder is updated there
        // in the order the readings arrive rather than on the caller's thread.
        SwingUtilities.invokeLater(() -> recordingBuilder.newSpectrum(spectrumAnalyzer, spectrum));
    }

}
