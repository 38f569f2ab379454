/*
 * Filters spectrum measurements from a shared device manager down to one analyzer and passes them
 * on to the sinks registered here, while also carrying the services the mini spectrum view reads
 * through its getters. The constructor registers one internal listener with the manager. Each
 * measurement whose device equals the held analyzer is re-delivered to every sink in a
 * copy-on-write list, so sinks can be added or removed while a delivery is running. Calling
 * destroy unregisters that listener and drops all sinks. Until then the manager keeps the internal
 * listener, which reaches this model's sink list.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.device.generic.GenericDeviceMeasurementSource;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiniSpectrumModel implements GenericDeviceMeasurementSource {

    private final GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager;
    private final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
    private final TimeSource timeSource;
    private final SurveyRecorder surveyRecorder;
    private final SpectrumAnalyzer spectrumAnalyzer;
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    private final GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> mainSpectrumLlistener;
    /**
     * Package-private so code in the same package can read it. Because it is a
     * CopyOnWriteArrayList, each delivery loop iterates a snapshot and never throws
     * ConcurrentModificationException when a sink is added or removed mid-delivery.
     */
    final List<GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum>> spectrumListeners;

    public MiniSpectrumModel(
            GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager,
            SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager,
            TimeSource timeSource,
            SurveyRecorder surveyRecorder,
            SpectrumAnalyzer spectrumAnalyzer,
            RegulatoryDomainSelection regulatoryDomainSelection) {
        this.spectrumAnalyzerManager = spectrumAnalyzerManager;
        this.spectrumAnalyzerConfigurationManager = spectrumAnalyzerConfigurationManager;
        this.timeSource = timeSource;
        this.surveyRecorder = surveyRecorder;
        this.spectrumAnalyzer = spectrumAnalyzer;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.spectrumListeners = new CopyOnWriteArrayList<>();
        // The only listener this model registers with the manager. Every sink is fed through it
        // rather than being registered with the manager directly.
        mainSpectrumLlistener = new GenericDeviceMeasurementSink<>() {
            @Override
            public void newMeasurementSet(SpectrumAnalyzer device, Spectrum measuredItem) {
                // Here spectrumAnalyzer is the constructor parameter, the same object as the
                // field. Measurements from any other analyzer the manager handles are dropped, and
                // sinks receive the held analyzer rather than the reported device instance.
                if (spectrumAnalyzer.equals(device)) {
                    for (GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener : spectrumListeners) {
                        listener.newMeasurementSet(spectrumAnalyzer, measuredItem);
                    }
                }
            }
        };
        // Registration happens at construction, before any sink exists. Measurements that arrive
        // while the list is empty are not buffered, so no later sink ever sees them.
        spectrumAnalyzerManager.addMeasurementDeviceListener(mainSpectrumLlistener);
    }

    /**
     * The list accepts duplicates. A sink added twice receives each spectrum twice.
     */
    public void addSink(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
        spectrumListeners.add(listener);
    }

    /**
     * List.remove drops only the first matching occurrence. A sink that was added twice stays
     * registered once.
     */
    public void removeSink(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
        spectrumListeners.remove(listener);
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    public SpectrumAnalyzer getSpectrumAnalyzer() {
        return spectrumAnalyzer;
    }

    public SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
        return spectrumAnalyzerConfigurationManager;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    public void destroy() {
        // Unregistering comes before clearing. A delivery that already took a snapshot can still
        // reach sinks after clear returns.
        spectrumAnalyzerManager.removeMeasurementDeviceListener(mainSpectrumLlistener);
        spectrumListeners.clear();
    }
}
