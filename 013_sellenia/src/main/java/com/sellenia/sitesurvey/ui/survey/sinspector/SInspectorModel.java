/*
 * Declares the observable state of a spectrum and Wi-Fi inspector as JavaFX properties, observable
 * lists and observable sets, along with shared constants for frequency bands, zoom widths and
 * summary grid sizes. Many accessors take a FrequencyBand and so keep separate state for each
 * band. FREQUENCY_BANDS lists the two bands in use, and other classes loop over it to reach each
 * band's collections. Besides properties, it hands out update events, a UI scheduler and the WLAN
 * adapter selection. It also offers two methods that ask an implementation to recompute radio
 * signals and the interferers of one band.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.accesspoint.WlanAdapterSelection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

public interface SInspectorModel {

    /**
     * A fixed time point at 1:01:01 on January 1 of year 10000, GMT, which is later than any date
     * with a four-digit year.
     */
    TimePoint POSITIVE_INFINITY_TIME = TimePoint.at(10000, 1, 1, 1, 1, 1, TimeZone.getTimeZone("GMT"));

    /**
     * Holds exactly the two bands TWO and FIVE. As a HashSet it has no defined iteration order, so
     * code that loops over it must not depend on which band comes first.
     */
    Set<FrequencyBand> FREQUENCY_BANDS = new HashSet<>(Arrays.asList(FrequencyBand.TWO, FrequencyBand.FIVE));

    /**
     * Two zoom widths, 40 MHz and 100 MHz, given as Frequency values rather than raw numbers.
     */
    Frequency ZOOM_IN_INTERVAL_40 = Frequency.megaHertz(40);
    Frequency ZOOM_IN_INTERVAL_100 = Frequency.megaHertz(100);

    /**
     * Grid sizes as time bins by frequency bins. The long summary is 1000 by 200, or 200,000
     * cells. The short one is 500 by 500, or 250,000 cells, with 2.5 times the frequency
     * resolution of the long one.
     */
    int LONG_SPECTRUM_SUMMARY_TIME_BINS = 1000;
    int LONG_SPECTRUM_SUMMARY_FREQ_BINS = 200;
    int SHORT_SPECTRUM_SUMMARY_TIME_BINS = 500;
    int SHORT_SPECTRUM_SUMMARY_FREQ_BINS = 500;

    ObjectProperty<TimeSource> timeSourceProperty();

    ObjectProperty<TimeInterval> shortViewTimeIntervalProperty();

    ObjectProperty<TimeInterval> longViewTimeIntervalProperty();

    ObjectProperty<TimeInterval> maxTimeIntervalProperty();

    ObjectProperty<SInspectorReferenceTime> referenceTimeProperty();

    ObservableList<SInspectorFocusedSpectrum> focusedSpectrumsProperty(FrequencyBand band);

    ObjectProperty<SInspectorSpectrumSummary> longSpectrumSummaryProperty(FrequencyBand band);

    ObjectProperty<SInspectorSpectrumSummary> shortSpectrumSummaryProperty(FrequencyBand band);

    ObjectProperty<SInspectorFocus> focusTimeProperty();

    ObservableList<SInspectorScanning> scanningsProperty();

    ObservableList<SInspectorRadio> radiosProperty(FrequencyBand band);

    ObservableSet<SInspectorRadio> selectedRadiosProperty(FrequencyBand band);

    ObservableSet<SInspectorRadio> highlightedRadiosProperty(FrequencyBand band);

    ObjectProperty<Duration> configuredFocusDurationProperty();

    ObjectProperty<Duration> viewDurationProperty();

    ObservableList<SInspectorScanning> selectedScanningsProperty();

    ObservableList<SInspectorScanning> focusedScanningsProperty();

    ObjectProperty<Frequency> hoverFrequencyProperty();

    ObjectProperty<TimePoint> hoverTimeProperty();

    ObjectProperty<Power> hoverPowerProperty();

    ObjectProperty<RoundTripTime> hoverRttProperty();

    ObjectProperty<Double> hoverRateProperty();

    ObservableList<AssociationInterval> associationsProperty();

    ObjectProperty<Association> currentAssociationProperty();

    ObservableList<SInspectorPing> pingsProperty();

    ObservableList<SInspectorThroughput> throughputsProperty();

    ObjectProperty<RoundTripTime> pingRttScaleMaxProperty();

    ObjectProperty<Double> throughputRateScaleMaxProperty();

    ObjectProperty<InspectorActiveSurveyMode> activeSurveyModeProperty();

    ObservableSet<String> ssidsProperty();

    ObservableSet<String> filteredSsidsProperty();

    ObservableSet<Channel> filteredChannelsProperty();

    ObjectProperty<ChannelSet> scannedChannelsProperty();

    /**
     * Exposed as an IntegerProperty rather than a boolean, so it holds a number instead of a
     * single on/off flag, and listeners can observe each change.
     */
    IntegerProperty suspendUpdatesCtr();

    ObjectProperty<RegulatoryDomain> regulatoryDomainProperty();

    UpdateSupport getScanningSignalsUpdatedEvent();

    UpdateSupport getInterferersUpdatedEvent(FrequencyBand band);

    UiScheduler getUiScheduler();

    void updateRadioSignals();

    void updateInterferers(FrequencyBand band);

    ObservableSet<FrequencyBand> visibleBands();

    ObjectProperty<SInspectorMode.WifiMode> wifiMode();

    ObjectProperty<SInspectorMode.SpectrumOverviewMode> spectrumOverviewMode();

    ObjectProperty<SInspectorMode.SpectrumGraphMode> spectrumGraphMode();

    ObjectProperty<SInspectorMode.InterferenceMode> interferenceMode();

    ObservableList<SurveyBookmark> surveyBookmarks();

    ObjectProperty<FrequencyInterval> focusFrequencyIntervalProperty(FrequencyBand band);

    BooleanProperty zoomEnabledProperty();

    BooleanProperty lockedProperty();

    ObservableList<SInspectorInterfererSession> focusedInterfererSessionsProperty(FrequencyBand band);

    ObservableList<SInspectorInterfererSession> longInterfererSessionsProperty(FrequencyBand band);

    ObservableList<SInspectorInterfererSession> shortInterfererSessionsProperty(FrequencyBand band);

    BooleanProperty interferenceDetectionEnabledProperty();

    WlanAdapterSelection getWlanAdapterSelection();
}
