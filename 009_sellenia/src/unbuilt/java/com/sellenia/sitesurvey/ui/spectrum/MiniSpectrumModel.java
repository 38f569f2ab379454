/*
 * Holds the context one mini spectrum display needs and relays spectra from one analyzer to any
 * number of sinks. At construction it registers a single listener with the global Sidekick. That
 * listener drops spectra from other analyzers and passes the rest to every sink added with
 * addSink. destroy must be called to unregister it, otherwise Sidekick keeps delivering to this
 * model.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzer;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiniSpectrumModel {

    private final TimeSource timeSource;
    private final SurveyRecorder surveyRecorder;
    private final SpectrumAnalyzer spectrumAnalyzer;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SpectrumListener mainSpectrumListener;
    /**
     * Copy-on-write, so addSink or destroy during a delivery does not disturb the loop, which
     * iterates over a snapshot.
     */
    final List<SpectrumListener> spectrumListeners;

    public MiniSpectrumModel(TimeSource timeSource, SurveyRecorder surveyRecorder,
                             EspSpectrumAnalyzer spectrumAnalyzer,
                             RegulatoryDomainSelection regulatoryDomainSelection) {
        this.timeSource = timeSource;
        this.surveyRecorder = surveyRecorder;
        this.spectrumAnalyzer = spectrumAnalyzer;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.spectrumListeners = new CopyOnWriteArrayList<>();
        this.mainSpectrumListener = new SpectrumListener() {
            @Override
            public void newSpectrum(EspSpectrumAnalyzer analyzer, Spectrum spectrum) {
                // Compares by identity: only the exact analyzer instance given to the constructor
                // passes.
                if (spectrumAnalyzer == analyzer) {
                    for (SpectrumListener listener : spectrumListeners) {
                        listener.newSpectrum(spectrumAnalyzer, spectrum);
                    }
                }
            }
        };
        Sidekick.SIDEKICK.addSpectrumListener(mainSpectrumListener);
    }

    public void addSink(SpectrumListener spectrumListener) {
        spectrumListeners.add(spectrumListener);
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    public SpectrumAnalyzer getSpectrumAnalyzer() {
        return spectrumAnalyzer;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    /**
     * Unregisters from Sidekick first, then drops all sinks so none are called again through this
     * model.
     */
    public void destroy() {
        Sidekick.SIDEKICK.removeSpectrumListener(mainSpectrumListener);
        spectrumListeners.clear();
    }

}
