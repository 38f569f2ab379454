/*
 * Declares the observable state behind an inspector view. This covers time windows and a reference
 * time, per-band spectrum summaries and focused spectrums, radios with their selected and
 * highlighted subsets, scannings, hover readouts, associations, pings, throughputs and the display
 * modes from InspectorMode. Almost everything is exposed as a JavaFX property, observable list or
 * observable set, so views bind to it and react to changes. State that depends on the band is
 * reached through methods that take a FrequencyBand. Radio signals and interferers are recomputed
 * when callers invoke the update methods, and completion is announced through UpdateSupport
 * events.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorMode.InterferenceMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorMode.SpectrumGraphMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorMode.SpectrumOverviewMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorMode.WifiMode;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.WlanAdapterSelection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

public interface InspectorModel {

    /**
     * Localized names for the live and the recorded inspector, resolved once when the interface is
     * initialized.
     */
    public static final String LIVE_INSPECTOR_NAME = Messages.getString("SurveyInspectorLiveToggleButtonModel.Live");
    public static final String SURVEY_INSPECTOR_NAME = Messages
            .getString("SurveyInspectorLiveToggleButtonModel.Recorded");

    /**
     * A point in year 10000 in the GMT zone, later than any real timestamp, so it can serve as an
     * open end for a time interval.
     */
    public static final TimePoint POSITIVE_INFINITY_TIME = TimePoint.at(10000, 1, 1, 1, 1, 1,
            TimeZone.getTimeZone("GMT"));

    /**
     * Names the TWO, FIVE and SIX bands. A HashSet has no defined iteration order, so code that
     * needs the bands in a fixed order must sort them itself.
     */
    public static final Set<FrequencyBand> FREQUENCY_BANDS = new HashSet<>(
            Arrays.asList(FrequencyBand.TWO, FrequencyBand.FIVE, FrequencyBand.SIX));

    /**
     * Four zoom widths, in megahertz: 40, 60, 100 and 180.
     */
    public static final Frequency ZOOM_IN_INTERVAL_40 = Frequency.megaHertz(40.0);
    public static final Frequency ZOOM_IN_INTERVAL_60 = Frequency.megaHertz(60.0);
    public static final Frequency ZOOM_IN_INTERVAL_100 = Frequency.megaHertz(100.0);
    public static final Frequency ZOOM_IN_INTERVAL_180 = Frequency.megaHertz(180.0);

    /**
     * The long summary grid is 1000 time bins by 200 frequency bins, which is 200,000 cells. The
     * short one is 500 by 500, which is 250,000 cells. The long view gives up frequency detail to
     * cover more time bins.
     */
    public static final int LONG_SPECTRUM_SUMMARY_TIME_BINS = 1000;
    public static final int LONG_SPECTRUM_SUMMARY_FREQ_BINS = 200;
    public static final int SHORT_SPECTRUM_SUMMARY_TIME_BINS = 500;
    public static final int SHORT_SPECTRUM_SUMMARY_FREQ_BINS = 500;

    public ObjectProperty<TimeSource> timeSourceProperty();

    public ObjectProperty<TimeInterval> shortViewTimeIntervalProperty();

    public ObjectProperty<TimeInterval> longViewTimeIntervalProperty();

    public ObjectProperty<TimeInterval> maxTimeIntervalProperty();

    public ObjectProperty<InspectorReferenceTime> referenceTimeProperty();

    public ObservableList<InspectorFocusedSpectrum> focusedSpectrumsProperty(FrequencyBand band);

    public ObjectProperty<InspectorSpectrumSummary> longSpectrumSummaryProperty(FrequencyBand band);

    public ObjectProperty<InspectorSpectrumSummary> shortSpectrumSummaryProperty(FrequencyBand band);

    public ObjectProperty<InspectorFocus> focusTimeProperty();

    public ObservableList<InspectorScanning> scanningsProperty();

    public ObservableList<InspectorRadio> radiosProperty(FrequencyBand band);

    public ObservableSet<InspectorRadio> selectedRadiosProperty(FrequencyBand band);

    public ObservableSet<InspectorRadio> highlightedRadiosProperty(FrequencyBand band);

    public ObjectProperty<Duration> configuredFocusDurationProperty();

    public ObjectProperty<Duration> viewDurationProperty();

    public ObservableList<InspectorScanning> selectedScanningsProperty();

    public ObservableList<InspectorScanning> focusedScanningsProperty();

    public ObjectProperty<Frequency> hoverFrequencyProperty();

    public ObjectProperty<TimePoint> hoverTimeProperty();

    public ObjectProperty<Power> hoverPowerProperty();

    public ObjectProperty<RoundTripTime> hoverRttProperty();

    public ObjectProperty<Double> hoverRateProperty();

    public ObservableList<AssociationInterval> associationsProperty();

    public ObjectProperty<Association> currentAssociationProperty();

    public ObservableList<InspectorPing> pingsProperty();

    public ObservableList<InspectorThroughput> throughputsProperty();

    public ObjectProperty<RoundTripTime> pingRttScaleMaxProperty();

    public ObjectProperty<Double> throughputRateScaleMaxProperty();

    public ObjectProperty<InspectorActiveSurveyMode> activeSurveyModeProperty();

    public ObservableSet<String> ssidsProperty();

    public ObjectProperty<Set<String>> filteredSsidsProperty();

    public ObjectProperty<ChannelSet> scannedChannelsProperty();

    /**
     * The counter is a property, so listeners can react when it changes. The add and subtract
     * methods below move it, so each add needs a matching subtract to bring it back to its earlier
     * value.
     */
    public IntegerProperty suspendUpdatesCtr();

    public void addToSuspendUpdatesCounter();

    public void subtractSuspendUpdatesCounter();

    public ObjectProperty<RegulatoryDomain> regulatoryDomainProperty();

    /**
     * Event fired when the scanning signals have been updated.
     * <p>
     * Use method {@link #updateRadioSignals()} to tell the model to update radio
     * signals.
     */
    public UpdateSupport getScanningSignalsUpdatedEvent();

    /**
     * Event fired when the interferers of the given band have been updated.
     * <p>
     * Use method {@link #updateInterferers(FrequencyBand)} to tell the model to
     * update interferers.
     */
    public UpdateSupport getInterferersUpdatedEvent(FrequencyBand band);

    public UiScheduler getUiScheduler();

    /**
     * The result arrives only through getScanningSignalsUpdatedEvent, so register a listener there
     * before calling if that update must be observed.
     */
    public void updateRadioSignals();

    /**
     * Works per band: interferers of other bands are not covered by the call, and the band's own
     * getInterferersUpdatedEvent reports it.
     */
    public void updateInterferers(FrequencyBand band);

    public ObjectProperty<FrequencyBand> visibleBand();

    /**
     * Each of these four mode properties holds one constant of the matching InspectorMode enum,
     * whose getDisplayName supplies the text a view shows.
     */
    public ObjectProperty<WifiMode> wifiMode();

    public ObjectProperty<SpectrumOverviewMode> spectrumOverviewMode();

    public ObjectProperty<SpectrumGraphMode> spectrumGraphMode();

    public ObjectProperty<InterferenceMode> interferenceMode();

    public ObservableList<SurveyBookmark> surveyBookmarks();

    /**
     * Like the other per-band accessors, this returns a separate property for each FrequencyBand
     * passed in.
     */
    public ObjectProperty<FrequencyInterval> focusFrequencyIntervalProperty(FrequencyBand band);

    public BooleanProperty zoomEnabledProperty();

    public BooleanProperty lockedProperty();

    public ObservableList<InspectorInterfererSession> focusedInterfererSessionsProperty(FrequencyBand band);

    public ObservableList<InspectorInterfererSession> interfererSessionsProperty(FrequencyBand band);

    public WlanAdapterSelection getWlanAdapterSelection();

    public boolean isLiveModel();

    /**
     * Add listener that is run when the workspace changes.
     */
    public void addWorkSpaceChangeListener(Runnable listener);

    public void dispose();
}
