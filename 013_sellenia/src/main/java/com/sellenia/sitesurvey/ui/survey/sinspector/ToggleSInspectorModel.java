/*
 * Presents one unchanging set of inspector properties, collections and update events to the views,
 * while the model that actually holds survey data can be swapped at run time. An inner
 * DefaultSInspectorModel acts as the wrapper. Nearly every getter returns the wrapper's object,
 * and setActiveModel links the wrapper to the chosen model through JavaFX bidirectional bindings
 * after unlinking the previous one. Update events travel through listener objects created once in
 * the constructor, so the same instances can be removed from the old model and added to the new
 * one. Switching always runs on the JavaFX application thread, and currentModel is read or written
 * only by that switching code.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

import org.apache.log4j.Logger;

/**
 * Implements SInspectorModel by delegating to the wrapper, so code that holds this object keeps
 * its bindings and listeners across calls to setActiveModel.
 */
public class ToggleSInspectorModel implements SInspectorModel {

    private static final Logger LOGGER = Logger.getLogger(ToggleSInspectorModel.class);

    /**
     * The object views actually bind to; it lives as long as this instance, and setActiveModel
     * rewires it to each new model instead of replacing it. While linked, the active model's state
     * flows into it and edits made through it flow back to that model.
     */
    final SInspectorModel wrapperModel;
    
    /**
     * Forwards the active model's scanning-signals event to the wrapper's event. The same instance
     * is added to each new model and removed from the old one, which works only because this
     * reference never changes.
     */
    private final UpdateListener scanningSignalsUpdatedEventListener;
    /**
     * One forwarding listener per band, keyed by band so that setActiveModel and updateInterferers
     * can look up the exact instance to add, remove or fire.
     */
    private final Map<FrequencyBand, UpdateListener> interferersUpdatedEventListeners = new HashMap<>();
    /**
     * Kept here rather than taken from the wrapper or the active model; getWlanAdapterSelection
     * returns it as given.
     */
    private final WlanAdapterSelection wlanAdapterSelection;
    
    /**
     * Builds the wrapper and the forwarding listeners but links no data model; until
     * setActiveModel has run, the getters expose only the wrapper's own initial state.
     */
    public ToggleSInspectorModel(final WlanAdapterSelection wlanAdapterSelection, ViewOffsetManager viewOffsetManager) {
        this.wlanAdapterSelection = wlanAdapterSelection;
        wrapperModel = new DefaultSInspectorModel(viewOffsetManager);
        scanningSignalsUpdatedEventListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Raises the wrapper's event, so listeners registered through
                // getScanningSignalsUpdatedEvent hear the active model's event without knowing
                // which model is active.
                wrapperModel.getScanningSignalsUpdatedEvent().stateUpdated();
            }
        };
        // Fills the map for every band in FREQUENCY_BANDS; later lookups by band rely on this, and
        // a band outside that set would get null from the map.
        for (final FrequencyBand band : FREQUENCY_BANDS) {
            interferersUpdatedEventListeners.put(band, new UpdateListener() {
                @Override
                public void stateUpdated() {
                    // The loop variable is captured per iteration, so each listener fires only its
                    // own band's event on the wrapper.
                    wrapperModel.getInterferersUpdatedEvent(band).stateUpdated();
                }
            });
        }
    }
    
    /**
     * The model the wrapper is currently linked to, or null before the first switch; it is used
     * only inside the runnable of setActiveModel, so it is touched on the JavaFX thread alone.
     */
    private SInspectorModel currentModel = null;

    /**
     * Switches the wrapper from the current model to the given one. On the JavaFX thread the
     * switch is complete when this method returns; from any other thread it is queued with
     * Platform.runLater and happens later, so a caller must not expect the new model's values to
     * be visible on return.
     */
    public void setActiveModel(final SInspectorModel model) {
        final Runnable runnable = () -> {
            
            // Unlinks every binding and listener set up for the previous model. Each link made in
            // the bind section below needs a matching entry here; one left in place would keep the
            // old model mirroring the wrapper and, through it, the new model. Unbinding leaves the
            // old model's own values as they were.
            if (currentModel != null) {
                // Removing the shared listener stops the old model's scanning events from reaching
                // the wrapper.
                currentModel.getScanningSignalsUpdatedEvent().removeUpdateListener(scanningSignalsUpdatedEventListener);
                wrapperModel.timeSourceProperty().unbindBidirectional(currentModel.timeSourceProperty());
                wrapperModel.shortViewTimeIntervalProperty().unbindBidirectional(
                        currentModel.shortViewTimeIntervalProperty());
                wrapperModel.longViewTimeIntervalProperty().unbindBidirectional(
                        currentModel.longViewTimeIntervalProperty());
                wrapperModel.focusTimeProperty().unbindBidirectional(currentModel.focusTimeProperty());
                // Lists and sets are linked by content through Bindings, while single-valued
                // properties use bindBidirectional; each has to be undone with the matching unbind
                // form.
                Bindings.unbindContentBidirectional(wrapperModel.scanningsProperty(),
                        currentModel.scanningsProperty());
                wrapperModel.viewDurationProperty().unbindBidirectional(currentModel.viewDurationProperty());
                wrapperModel.configuredFocusDurationProperty().unbindBidirectional(
                        currentModel.configuredFocusDurationProperty());
                Bindings.unbindContentBidirectional(wrapperModel.selectedScanningsProperty(),
                        currentModel.selectedScanningsProperty());
                wrapperModel.hoverFrequencyProperty()
                        .unbindBidirectional(currentModel.hoverFrequencyProperty());
                wrapperModel.hoverTimeProperty().unbindBidirectional(currentModel.hoverTimeProperty());
                wrapperModel.hoverPowerProperty().unbindBidirectional(currentModel.hoverPowerProperty());
                wrapperModel.hoverRttProperty().unbindBidirectional(currentModel.hoverRttProperty());
                wrapperModel.hoverRateProperty().unbindBidirectional(currentModel.hoverRateProperty());
                Bindings.unbindContentBidirectional(wrapperModel.associationsProperty(),
                        currentModel.associationsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.pingsProperty(), 
                        currentModel.pingsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.throughputsProperty(),
                        currentModel.throughputsProperty());
                wrapperModel.pingRttScaleMaxProperty()
                        .unbindBidirectional(currentModel.pingRttScaleMaxProperty());
                wrapperModel.throughputRateScaleMaxProperty().unbindBidirectional(
                        currentModel.throughputRateScaleMaxProperty());
                wrapperModel.activeSurveyModeProperty().unbindBidirectional(
                        currentModel.activeSurveyModeProperty());
                wrapperModel.maxTimeIntervalProperty().unbindBidirectional(
                        currentModel.maxTimeIntervalProperty());
                wrapperModel.referenceTimeProperty().unbindBidirectional(
                        currentModel.referenceTimeProperty());
                wrapperModel.currentAssociationProperty()
                        .unbindBidirectional(currentModel.currentAssociationProperty());
                
                // Per-band links are undone for the same bands the bind section loops over, and
                // the listener removed is the same map instance that was added.
                for (final FrequencyBand band : FREQUENCY_BANDS) {
                    currentModel.getInterferersUpdatedEvent(band)
                            .removeUpdateListener(interferersUpdatedEventListeners.get(band));
                    Bindings.unbindContentBidirectional(wrapperModel.focusedSpectrumsProperty(band),
                            currentModel.focusedSpectrumsProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.radiosProperty(band),
                            currentModel.radiosProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.selectedRadiosProperty(band),
                            currentModel.selectedRadiosProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.highlightedRadiosProperty(band),
                            currentModel.highlightedRadiosProperty(band));
                    wrapperModel.longSpectrumSummaryProperty(band).unbindBidirectional(
                            currentModel.longSpectrumSummaryProperty(band));
                    wrapperModel.shortSpectrumSummaryProperty(band).unbindBidirectional(
                            currentModel.shortSpectrumSummaryProperty(band));
                    wrapperModel.focusFrequencyIntervalProperty(band).unbindBidirectional(
                            currentModel.focusFrequencyIntervalProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.longInterfererSessionsProperty(band),
                            currentModel.longInterfererSessionsProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.shortInterfererSessionsProperty(band),
                            currentModel.shortInterfererSessionsProperty(band));
                    Bindings.unbindContentBidirectional(wrapperModel.focusedInterfererSessionsProperty(band),
                            currentModel.focusedInterfererSessionsProperty(band));
                }
                
                Bindings.unbindContentBidirectional(wrapperModel.ssidsProperty(), currentModel.ssidsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.filteredSsidsProperty(),
                        currentModel.filteredSsidsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.filteredChannelsProperty(),
                        currentModel.filteredChannelsProperty());
                wrapperModel.scannedChannelsProperty().unbindBidirectional(
                        currentModel.scannedChannelsProperty());
                wrapperModel.regulatoryDomainProperty().unbindBidirectional(
                        currentModel.regulatoryDomainProperty());
                Bindings.unbindContentBidirectional(wrapperModel.visibleBands(), currentModel.visibleBands());
                Bindings.unbindContentBidirectional(wrapperModel.surveyBookmarks(), 
                        currentModel.surveyBookmarks());
                wrapperModel.wifiMode().unbindBidirectional(currentModel.wifiMode());
                wrapperModel.spectrumOverviewMode().unbindBidirectional(currentModel.spectrumOverviewMode());
                wrapperModel.spectrumGraphMode().unbindBidirectional(currentModel.spectrumGraphMode());
                wrapperModel.interferenceMode().unbindBidirectional(currentModel.interferenceMode());
                wrapperModel.zoomEnabledProperty().unbindBidirectional(
                        currentModel.zoomEnabledProperty());
                wrapperModel.lockedProperty().unbindBidirectional(currentModel.lockedProperty());
                wrapperModel.interferenceDetectionEnabledProperty()
                        .unbindBidirectional(currentModel.interferenceDetectionEnabledProperty());
                // The counter is unlinked last, so the set(1) below changes only the wrapper and
                // does not reach the old model.
                wrapperModel.suspendUpdatesCtr().unbindBidirectional(currentModel.suspendUpdatesCtr());
            }
            
            // Assigned before binding, so within the bind section currentModel and model refer to
            // the same object.
            currentModel = model;
            
            // Holds the wrapper's counter at 1 for the whole rewiring while it is linked to no
            // model; the finally block resets it even if a binding call throws.
            wrapperModel.suspendUpdatesCtr().set(1);
            try {
                // Each bindBidirectional and bindContentBidirectional call first copies the new
                // model's value or contents into the wrapper, so the wrapper takes on the new
                // model's state and its listeners see that change. For example, with a view
                // duration of one minute on the old model and five on the new one, the wrapper
                // reads five after its binding line.
                Bindings.bindContentBidirectional(wrapperModel.scanningsProperty(),
                                                  model.scanningsProperty());
                wrapperModel.timeSourceProperty().bindBidirectional(model.timeSourceProperty());
                wrapperModel.viewDurationProperty().bindBidirectional(model.viewDurationProperty());
                wrapperModel.configuredFocusDurationProperty().bindBidirectional(
                        model.configuredFocusDurationProperty());
                Bindings.bindContentBidirectional(wrapperModel.selectedScanningsProperty(),
                                                  model.selectedScanningsProperty());
                wrapperModel.hoverFrequencyProperty().bindBidirectional(model.hoverFrequencyProperty());
                wrapperModel.hoverTimeProperty().bindBidirectional(model.hoverTimeProperty());
                wrapperModel.hoverPowerProperty().bindBidirectional(model.hoverPowerProperty());
                wrapperModel.hoverRttProperty().bindBidirectional(model.hoverRttProperty());
                wrapperModel.hoverRateProperty().bindBidirectional(model.hoverRateProperty());
                Bindings.bindContentBidirectional(wrapperModel.associationsProperty(), 
                                                  model.associationsProperty());
                Bindings.bindContentBidirectional(wrapperModel.pingsProperty(), model.pingsProperty());
                Bindings.bindContentBidirectional(wrapperModel.throughputsProperty(),
                                                  model.throughputsProperty());
                wrapperModel.pingRttScaleMaxProperty().bindBidirectional(model.pingRttScaleMaxProperty());
                wrapperModel.throughputRateScaleMaxProperty().bindBidirectional(
                        model.throughputRateScaleMaxProperty());
                wrapperModel.activeSurveyModeProperty().bindBidirectional(
                        model.activeSurveyModeProperty());
                wrapperModel.maxTimeIntervalProperty().bindBidirectional(model.maxTimeIntervalProperty());
                wrapperModel.referenceTimeProperty().bindBidirectional(model.referenceTimeProperty());
                wrapperModel.currentAssociationProperty().bindBidirectional(model.currentAssociationProperty());
                // Per-band collections, summaries and focus intervals are linked for each band in
                // FREQUENCY_BANDS, the same bands whose forwarding listeners the constructor
                // created.
                for (final FrequencyBand band : FREQUENCY_BANDS) {
                    Bindings.bindContentBidirectional(wrapperModel.focusedSpectrumsProperty(band),
                            model.focusedSpectrumsProperty(band));
                    Bindings.bindContentBidirectional(wrapperModel.radiosProperty(band),
                            model.radiosProperty(band));
                    Bindings.bindContentBidirectional(wrapperModel.selectedRadiosProperty(band),
                            model.selectedRadiosProperty(band));
                    Bindings.bindContentBidirectional(wrapperModel.highlightedRadiosProperty(band),
                            model.highlightedRadiosProperty(band));
                    wrapperModel.longSpectrumSummaryProperty(band).bindBidirectional(
                            model.longSpectrumSummaryProperty(band));
                    wrapperModel.shortSpectrumSummaryProperty(band).bindBidirectional(
                            model.shortSpectrumSummaryProperty(band));
                    // currentModel is the object just assigned from model, so this links to the
                    // new model.
                    wrapperModel.focusFrequencyIntervalProperty(band).bindBidirectional(
                            currentModel.focusFrequencyIntervalProperty(band));
                }
                Bindings.bindContentBidirectional(wrapperModel.ssidsProperty(), model.ssidsProperty());
                Bindings.bindContentBidirectional(wrapperModel.filteredSsidsProperty(),
                        model.filteredSsidsProperty());
                Bindings.bindContentBidirectional(wrapperModel.filteredChannelsProperty(),
                        model.filteredChannelsProperty());
                wrapperModel.scannedChannelsProperty().bindBidirectional(model.scannedChannelsProperty());
                wrapperModel.regulatoryDomainProperty().bindBidirectional(model.regulatoryDomainProperty());
                wrapperModel.longViewTimeIntervalProperty().bindBidirectional(
                        model.longViewTimeIntervalProperty());
                wrapperModel.shortViewTimeIntervalProperty().bindBidirectional(
                        model.shortViewTimeIntervalProperty());
                wrapperModel.focusTimeProperty().bindBidirectional(model.focusTimeProperty());
                Bindings.bindContentBidirectional(wrapperModel.visibleBands(), model.visibleBands());
                Bindings.bindContentBidirectional(wrapperModel.surveyBookmarks(), model.surveyBookmarks());
                // The display modes, zoom and lock flags bind here, so the wrapper adopts the new
                // model's choices for them.
                wrapperModel.wifiMode().bindBidirectional(currentModel.wifiMode());
                wrapperModel.spectrumOverviewMode().bindBidirectional(currentModel.spectrumOverviewMode());
                wrapperModel.spectrumGraphMode().bindBidirectional(currentModel.spectrumGraphMode());
                wrapperModel.interferenceMode().bindBidirectional(currentModel.interferenceMode());
                wrapperModel.zoomEnabledProperty().bindBidirectional(currentModel.zoomEnabledProperty());
                wrapperModel.lockedProperty().bindBidirectional(currentModel.lockedProperty());
                // For each band, links the interferer sessions, attaches the forwarding listener,
                // and then fires the wrapper's interferer event once, so subscribers refresh for
                // the new model even if it raises no event of its own.
                for (final FrequencyBand band : FREQUENCY_BANDS) {
                    Bindings.bindContentBidirectional(wrapperModel.longInterfererSessionsProperty(band),
                            currentModel.longInterfererSessionsProperty(band));
                    Bindings.bindContentBidirectional(wrapperModel.shortInterfererSessionsProperty(band),
                            currentModel.shortInterfererSessionsProperty(band));
                    Bindings.bindContentBidirectional(wrapperModel.focusedInterfererSessionsProperty(band),
                            currentModel.focusedInterfererSessionsProperty(band));
                    model.getInterferersUpdatedEvent(band).addUpdateListener(
                            interferersUpdatedEventListeners.get(band));
                    updateInterferers(band);
                }
                // Detection state is linked after the per-band sessions, copying the new model's
                // flag into the wrapper.
                wrapperModel.interferenceDetectionEnabledProperty()
                        .bindBidirectional(currentModel.interferenceDetectionEnabledProperty());
                // Attaches the scanning listener and fires it once straight away, so views redraw
                // radio signals for the new model without waiting for its next event.
                model.getScanningSignalsUpdatedEvent().addUpdateListener(scanningSignalsUpdatedEventListener);
                updateRadioSignals();
                
            } 
            finally {
                // Drops the wrapper's counter to 0 and then links it, which copies the new model's
                // counter into the wrapper; from then on a change to either counter reaches the
                // other.
                wrapperModel.suspendUpdatesCtr().set(0);
                wrapperModel.suspendUpdatesCtr().bindBidirectional(model.suspendUpdatesCtr());
            }
        };
        
        // Bindings on properties that views observe are rewired on the JavaFX thread either way;
        // running directly when already on it keeps the switch synchronous for callers there.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        }
        else {
            Platform.runLater(runnable);
        }
    }

    /**
     * Each getter below hands out the wrapper's object rather than the active model's, so a
     * caller's binding or listener stays attached to one object across switches and sees whichever
     * model is active.
     */
    @Override
    public ObjectProperty<TimeSource> timeSourceProperty() {
        return wrapperModel.timeSourceProperty();
    }

    @Override
    public ObjectProperty<TimeInterval> shortViewTimeIntervalProperty() {
        return wrapperModel.shortViewTimeIntervalProperty();
    }

    @Override
    public ObjectProperty<TimeInterval> longViewTimeIntervalProperty() {
        return wrapperModel.longViewTimeIntervalProperty();
    }

    @Override
    public ObjectProperty<TimeInterval> maxTimeIntervalProperty() {
        return wrapperModel.maxTimeIntervalProperty();
    }

    @Override
    public ObjectProperty<SInspectorReferenceTime> referenceTimeProperty() {
        return wrapperModel.referenceTimeProperty();
    }

    /**
     * Band-keyed getters forward the band to the wrapper; setActiveModel links these only for
     * bands in FREQUENCY_BANDS.
     */
    @Override
    public ObservableList<SInspectorFocusedSpectrum> focusedSpectrumsProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.focusedSpectrumsProperty(frequencyBand);
    }

    @Override
    public ObjectProperty<SInspectorSpectrumSummary> longSpectrumSummaryProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.longSpectrumSummaryProperty(frequencyBand);
    }

    @Override
    public ObjectProperty<SInspectorSpectrumSummary> shortSpectrumSummaryProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.shortSpectrumSummaryProperty(frequencyBand);
    }

    @Override
    public ObjectProperty<SInspectorFocus> focusTimeProperty() {
        return wrapperModel.focusTimeProperty();
    }

    /**
     * While a model is active, this list holds the same contents as that model's list, because the
     * content binding copies changes in both directions.
     */
    @Override
    public ObservableList<SInspectorScanning> scanningsProperty() {
        return wrapperModel.scanningsProperty();
    }

    @Override
    public ObservableList<SInspectorRadio> radiosProperty(FrequencyBand frequencyBand) {
        return wrapperModel.radiosProperty(frequencyBand);
    }

    @Override
    public ObservableSet<SInspectorRadio> selectedRadiosProperty(FrequencyBand frequencyBand) {
        return wrapperModel.selectedRadiosProperty(frequencyBand);
    }

    @Override
    public ObservableSet<SInspectorRadio> highlightedRadiosProperty(FrequencyBand frequencyBand) {
        return wrapperModel.highlightedRadiosProperty(frequencyBand);
    }

    @Override
    public ObjectProperty<Duration> configuredFocusDurationProperty() {
        return wrapperModel.configuredFocusDurationProperty();
    }

    @Override
    public ObjectProperty<Duration> viewDurationProperty() {
        return wrapperModel.viewDurationProperty();
    }

    @Override
    public ObservableList<SInspectorScanning> selectedScanningsProperty() {
        return wrapperModel.selectedScanningsProperty();
    }

    /**
     * setActiveModel does not link this list, so its contents come from the wrapper alone.
     */
    @Override
    public ObservableList<SInspectorScanning> focusedScanningsProperty() {
        return wrapperModel.focusedScanningsProperty();
    }

    @Override
    public ObjectProperty<Frequency> hoverFrequencyProperty() {
        return wrapperModel.hoverFrequencyProperty();
    }

    @Override
    public ObjectProperty<TimePoint> hoverTimeProperty() {
        return wrapperModel.hoverTimeProperty();
    }

    @Override
    public ObjectProperty<Power> hoverPowerProperty() {
        return wrapperModel.hoverPowerProperty();
    }

    @Override
    public ObjectProperty<RoundTripTime> hoverRttProperty() {
        return wrapperModel.hoverRttProperty();
    }
    
    @Override
    public ObjectProperty<Double> hoverRateProperty() {
        return wrapperModel.hoverRateProperty();
    }
    
    @Override
    public ObservableList<AssociationInterval> associationsProperty() {
        return wrapperModel.associationsProperty();
    }

    @Override
    public ObservableList<SInspectorPing> pingsProperty() {
        return wrapperModel.pingsProperty();
    }

    @Override
    public ObservableList<SInspectorThroughput> throughputsProperty() {
        return wrapperModel.throughputsProperty();
    }

    @Override
    public ObjectProperty<RoundTripTime> pingRttScaleMaxProperty() {
        return wrapperModel.pingRttScaleMaxProperty();
    }

    @Override
    public ObjectProperty<Double> throughputRateScaleMaxProperty() {
        return wrapperModel.throughputRateScaleMaxProperty();
    }

    @Override
    public ObjectProperty<InspectorActiveSurveyMode> activeSurveyModeProperty() {
        return wrapperModel.activeSurveyModeProperty();
    }

    /**
     * The wrapper's counter, which setActiveModel forces to 1 during a switch and afterwards links
     * to the active model's counter.
     */
    @Override
    public IntegerProperty suspendUpdatesCtr() {
        return wrapperModel.suspendUpdatesCtr();
    }

    @Override
    public ObservableSet<String> ssidsProperty() {
        return wrapperModel.ssidsProperty();
    }

    @Override
    public ObservableSet<String> filteredSsidsProperty() {
        return wrapperModel.filteredSsidsProperty();
    }

    @Override
    public ObservableSet<Channel> filteredChannelsProperty() {
        return wrapperModel.filteredChannelsProperty();
    }

    @Override
    public ObjectProperty<Association> currentAssociationProperty() {
        return wrapperModel.currentAssociationProperty();
    }

    @Override
    public ObjectProperty<ChannelSet> scannedChannelsProperty() {
        return wrapperModel.scannedChannelsProperty();
    }

    @Override
    public ObjectProperty<RegulatoryDomain> regulatoryDomainProperty() {
        return wrapperModel.regulatoryDomainProperty();
    }

    /**
     * Listeners registered here fire when the active model raises its scanning event, through the
     * forwarding listener, and when updateRadioSignals is called.
     */
    @Override
    public UpdateSupport getScanningSignalsUpdatedEvent() {
        return wrapperModel.getScanningSignalsUpdatedEvent();
    }

    /**
     * setActiveModel does not link the scheduler, so this is the wrapper's own scheduler whichever
     * model is active.
     */
    @Override
    public UiScheduler getUiScheduler() {
        return wrapperModel.getUiScheduler();
    }

    /**
     * Fires the forwarding listener directly, raising the wrapper's event without involving the
     * active model; setActiveModel calls this right after a switch.
     */
    @Override
    public void updateRadioSignals() {
        scanningSignalsUpdatedEventListener.stateUpdated();
    }

    /**
     * Fires the band's forwarding listener, raising the wrapper's event for that band; the band
     * must be one of FREQUENCY_BANDS, the keys the constructor put into the map.
     */
    @Override
    public void updateInterferers(FrequencyBand frequencyBand) {
        interferersUpdatedEventListeners.get(frequencyBand).stateUpdated();
    }

    @Override
    public ObservableSet<FrequencyBand> visibleBands() {
        return wrapperModel.visibleBands();
    }
    
    @Override
    public ObjectProperty<SInspectorMode.WifiMode> wifiMode() {
        return wrapperModel.wifiMode();
    }

    @Override
    public ObjectProperty<SInspectorMode.SpectrumOverviewMode> spectrumOverviewMode() {
        return wrapperModel.spectrumOverviewMode();
    }

    @Override
    public ObjectProperty<SInspectorMode.SpectrumGraphMode> spectrumGraphMode() {
        return wrapperModel.spectrumGraphMode();
    }

    @Override
    public ObservableList<SurveyBookmark> surveyBookmarks() {
        return wrapperModel.surveyBookmarks();
    }

    /**
     * The wrapper's interval for the band, which setActiveModel links to the active model's
     * interval for that band.
     */
    @Override
    public ObjectProperty<FrequencyInterval> focusFrequencyIntervalProperty(FrequencyBand frequencyBand) {
        return wrapperModel.focusFrequencyIntervalProperty(frequencyBand);
    }

    @Override
    public BooleanProperty zoomEnabledProperty() {
        return wrapperModel.zoomEnabledProperty();
    }

    @Override
    public ObjectProperty<SInspectorMode.InterferenceMode> interferenceMode() {
        return wrapperModel.interferenceMode();
    }

    @Override
    public BooleanProperty lockedProperty() {
        return wrapperModel.lockedProperty();
    }

    @Override
    public BooleanProperty interferenceDetectionEnabledProperty() {
        return wrapperModel.interferenceDetectionEnabledProperty();
    }

    /**
     * The wrapper's per-band event; the active model's events for the band reach it through the
     * listener stored for that band.
     */
    @Override
    public UpdateSupport getInterferersUpdatedEvent(FrequencyBand frequencyBand) {
        return wrapperModel.getInterferersUpdatedEvent(frequencyBand);
    }

    @Override
    public ObservableList<SInspectorInterfererSession> longInterfererSessionsProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.longInterfererSessionsProperty(frequencyBand);
    }

    @Override
    public ObservableList<SInspectorInterfererSession> shortInterfererSessionsProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.shortInterfererSessionsProperty(frequencyBand);
    }

    @Override
    public ObservableList<SInspectorInterfererSession> focusedInterfererSessionsProperty(
            FrequencyBand frequencyBand) {
        return wrapperModel.focusedInterfererSessionsProperty(frequencyBand);
    }

    /**
     * The only getter that does not return an object from the wrapper; it gives back the selection
     * passed to the constructor, whichever model is active.
     */
    @Override
    public WlanAdapterSelection getWlanAdapterSelection() {
        return this.wlanAdapterSelection;
    }
}
