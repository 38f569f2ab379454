/*
 * Presents one stable set of inspector properties and update events to the views while the
 * underlying InspectorModel can be swapped at runtime. The stable surface is a private
 * DefaultInspectorModel (the wrapper). The getters below return the wrapper's own properties,
 * lists and events. setActiveModel detaches the wrapper from the previous model and binds each
 * shared property or collection bidirectionally to the new one, so edits flow both ways. It also
 * moves two kinds of update listener across: one for scanning signals and one per frequency band
 * for interferers. Each of these listeners re-fires the matching wrapper event.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.support.AccessPointEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

/**
 * Inspector model whose properties are bound to whichever other {@link InspectorModel} is currently set active.
 */
public class ToggleInspectorModel implements InspectorModel {

    /**
     * The object every getter delegates to; views that bind to these properties keep working
     * across model switches because this instance never changes.
     */
    private final InspectorModel wrapperModel;
    /**
     * One fixed listener instance, so the exact object added to a model's scanning-signals event
     * can later be passed to removeUpdateListener on that same model.
     */
    private final UpdateListener scanningSignalsUpdatedEventListener;
    /**
     * One forwarding listener per band, keyed by band and filled once in the constructor; reusing
     * these instances lets a switch detach exactly what it attached.
     */
    private final Map<FrequencyBand, UpdateListener> interferersUpdatedEventListeners = new HashMap<>();
    /**
     * Held here rather than in the wrapper and returned as-is by getWlanAdapterSelection,
     * independent of which model is active.
     */
    private final WlanAdapterSelection wlanAdapterSelection;
    /**
     * Stays null until the first setActiveModel run completes its switch; when a switch is queued
     * to the FX thread it still holds the previous model until the runnable runs.
     */
    private InspectorModel currentModel = null;
    /**
     * Callbacks run at the end of every completed model switch, in registration order.
     */
    private List<Runnable> workSpaceChangeListeners = new ArrayList<>();

    public ToggleInspectorModel(WlanAdapterSelection wlanAdapterSelection, ViewOffsetManager viewOffsetManager,
            AccessPointEditor apEditor) {
        this.wlanAdapterSelection = wlanAdapterSelection;
        // The wrapper is created here and never replaced, so its properties are the only ones
        // callers ever receive.
        this.wrapperModel = new DefaultInspectorModel(viewOffsetManager, apEditor);
        // Forwards a notification from the active model's scanning-signals event to the wrapper's
        // event, so subscribers to the wrapper hear it without knowing which model fired.
        this.scanningSignalsUpdatedEventListener = () -> wrapperModel.getScanningSignalsUpdatedEvent().stateUpdated();
        // A forwarder is built for every band in FREQUENCY_BANDS; updateInterferers and the
        // binding loops look them up by band, so a band outside this set has no entry.
        for (FrequencyBand b : FREQUENCY_BANDS) {
            this.interferersUpdatedEventListeners.put(b,
                    () -> wrapperModel.getInterferersUpdatedEvent(b).stateUpdated());
        }
    }

    /**
     * Switching to model B while A is active: A's listeners are removed and every shared binding
     * with A is released. The wrapper then adopts B's values and contents and is bound to B.
     * Interferer and signal events fire once per band and once overall, and the workspace
     * listeners run.
     */
    public void setActiveModel(InspectorModel inspectorModel) {
        // A null argument or a model equal to the current one returns without any work, so
        // repeated calls with the same model are no-ops. The check reads currentModel on the
        // caller's thread.
        if (inspectorModel == null || inspectorModel.equals(currentModel)) {
            return;
        }
        // All rebinding happens inside this runnable so it executes on the JavaFX application
        // thread, where the bound properties are observed by the UI.
        Runnable runnable = () -> {
            // Unbinding must use the old model reference, so it happens before currentModel is
            // reassigned. Without it the wrapper would stay linked to the old model, and a value
            // set on the wrapper would reach both the old and the new model.
            if (currentModel != null) {
                currentModel.getScanningSignalsUpdatedEvent()
                            .removeUpdateListener(scanningSignalsUpdatedEventListener);
                wrapperModel.timeSourceProperty().unbindBidirectional(currentModel.timeSourceProperty());
                wrapperModel.shortViewTimeIntervalProperty()
                            .unbindBidirectional(currentModel.shortViewTimeIntervalProperty());
                wrapperModel.longViewTimeIntervalProperty()
                            .unbindBidirectional(currentModel.longViewTimeIntervalProperty());
                wrapperModel.focusTimeProperty().unbindBidirectional(currentModel.focusTimeProperty());
                Bindings.unbindContentBidirectional(wrapperModel.scanningsProperty(), currentModel.scanningsProperty());
                wrapperModel.viewDurationProperty().unbindBidirectional(currentModel.viewDurationProperty());
                wrapperModel.configuredFocusDurationProperty()
                            .unbindBidirectional(currentModel.configuredFocusDurationProperty());
                Bindings.unbindContentBidirectional(wrapperModel.selectedScanningsProperty(),
                        currentModel.selectedScanningsProperty());
                wrapperModel.hoverFrequencyProperty().unbindBidirectional(currentModel.hoverFrequencyProperty());
                wrapperModel.hoverTimeProperty().unbindBidirectional(currentModel.hoverTimeProperty());
                wrapperModel.hoverPowerProperty().unbindBidirectional(currentModel.hoverPowerProperty());
                wrapperModel.hoverRttProperty().unbindBidirectional(currentModel.hoverRttProperty());
                wrapperModel.hoverRateProperty().unbindBidirectional(currentModel.hoverRateProperty());
                Bindings.unbindContentBidirectional(wrapperModel.associationsProperty(),
                        currentModel.associationsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.pingsProperty(), currentModel.pingsProperty());
                Bindings.unbindContentBidirectional(wrapperModel.throughputsProperty(),
                        currentModel.throughputsProperty());
                wrapperModel.pingRttScaleMaxProperty().unbindBidirectional(currentModel.pingRttScaleMaxProperty());
                wrapperModel.throughputRateScaleMaxProperty()
                            .unbindBidirectional(currentModel.throughputRateScaleMaxProperty());
                wrapperModel.activeSurveyModeProperty().unbindBidirectional(currentModel.activeSurveyModeProperty());
                wrapperModel.maxTimeIntervalProperty().unbindBidirectional(currentModel.maxTimeIntervalProperty());
                wrapperModel.referenceTimeProperty().unbindBidirectional(currentModel.referenceTimeProperty());
                wrapperModel.currentAssociationProperty()
                            .unbindBidirectional(currentModel.currentAssociationProperty());

                // Per-band detach: the band's forwarding listener is removed from the old model's
                // interferer event, and the band's collections and summaries are unbound.
                for (FrequencyBand b : FREQUENCY_BANDS) {
                    currentModel.getInterferersUpdatedEvent(b)
                                .removeUpdateListener(interferersUpdatedEventListeners.get(b));
                    Bindings.unbindContentBidirectional(wrapperModel.focusedSpectrumsProperty(b),
                            currentModel.focusedSpectrumsProperty(b));
                    Bindings.unbindContentBidirectional(wrapperModel.radiosProperty(b), currentModel.radiosProperty(b));
                    Bindings.unbindContentBidirectional(wrapperModel.selectedRadiosProperty(b),
                            currentModel.selectedRadiosProperty(b));
                    Bindings.unbindContentBidirectional(wrapperModel.highlightedRadiosProperty(b),
                            currentModel.highlightedRadiosProperty(b));

                    wrapperModel.longSpectrumSummaryProperty(b)
                                .unbindBidirectional(currentModel.longSpectrumSummaryProperty(b));
                    wrapperModel.shortSpectrumSummaryProperty(b)
                                .unbindBidirectional(currentModel.shortSpectrumSummaryProperty(b));
                    wrapperModel.focusFrequencyIntervalProperty(b)
                                .unbindBidirectional(currentModel.focusFrequencyIntervalProperty(b));
                    Bindings.unbindContentBidirectional(wrapperModel.interfererSessionsProperty(b),
                            currentModel.interfererSessionsProperty(b));
                    Bindings.unbindContentBidirectional(wrapperModel.focusedInterfererSessionsProperty(b),
                            currentModel.focusedInterfererSessionsProperty(b));
                }

                Bindings.unbindContentBidirectional(wrapperModel.ssidsProperty(), currentModel.ssidsProperty());

                wrapperModel.scannedChannelsProperty().unbindBidirectional(currentModel.scannedChannelsProperty());

                wrapperModel.regulatoryDomainProperty().unbindBidirectional(currentModel.regulatoryDomainProperty());
                Bindings.unbindBidirectional(wrapperModel.visibleBand(), currentModel.visibleBand());
                Bindings.unbindContentBidirectional(wrapperModel.surveyBookmarks(), currentModel.surveyBookmarks());
                wrapperModel.wifiMode().unbindBidirectional(currentModel.wifiMode());
                wrapperModel.spectrumOverviewMode().unbindBidirectional(currentModel.spectrumOverviewMode());
                wrapperModel.spectrumGraphMode().unbindBidirectional(currentModel.spectrumGraphMode());
                wrapperModel.interferenceMode().unbindBidirectional(currentModel.interferenceMode());
                wrapperModel.zoomEnabledProperty().unbindBidirectional(currentModel.zoomEnabledProperty());
                wrapperModel.lockedProperty().unbindBidirectional(currentModel.lockedProperty());
                // The suspend counter is unbound last, after everything else it may have been
                // guarding has been released.
                wrapperModel.suspendUpdatesCtr().unbindBidirectional(currentModel.suspendUpdatesCtr());
            }
            // Assigned before binding, so the later lines that read currentModel refer to the same
            // object as inspectorModel.
            currentModel = inspectorModel;
            // Raises the wrapper's suspend counter while the bindings are rebuilt; the finally
            // block lowers it again even if a binding call throws.
            wrapperModel.addToSuspendUpdatesCounter();
            try {
                // With JavaFX bidirectional bindings the first argument takes the second's state
                // at bind time. Here the wrapper's lists and property values are overwritten by
                // the newly active model's before the two are kept in sync.
                Bindings.bindContentBidirectional(wrapperModel.scanningsProperty(), inspectorModel.scanningsProperty());
                wrapperModel.timeSourceProperty().bindBidirectional(inspectorModel.timeSourceProperty());
                wrapperModel.viewDurationProperty().bindBidirectional(inspectorModel.viewDurationProperty());
                wrapperModel.configuredFocusDurationProperty()
                            .bindBidirectional(inspectorModel.configuredFocusDurationProperty());
                Bindings.bindContentBidirectional(wrapperModel.selectedScanningsProperty(),
                        inspectorModel.selectedScanningsProperty());
                wrapperModel.hoverFrequencyProperty().bindBidirectional(inspectorModel.hoverFrequencyProperty());
                wrapperModel.hoverTimeProperty().bindBidirectional(inspectorModel.hoverTimeProperty());
                wrapperModel.hoverPowerProperty().bindBidirectional(inspectorModel.hoverPowerProperty());
                wrapperModel.hoverRttProperty().bindBidirectional(inspectorModel.hoverRttProperty());
                wrapperModel.hoverRateProperty().bindBidirectional(inspectorModel.hoverRateProperty());
                Bindings.bindContentBidirectional(wrapperModel.associationsProperty(),
                        inspectorModel.associationsProperty());
                Bindings.bindContentBidirectional(wrapperModel.pingsProperty(), inspectorModel.pingsProperty());
                Bindings.bindContentBidirectional(wrapperModel.throughputsProperty(),
                        inspectorModel.throughputsProperty());
                wrapperModel.pingRttScaleMaxProperty().bindBidirectional(inspectorModel.pingRttScaleMaxProperty());
                wrapperModel.throughputRateScaleMaxProperty()
                            .bindBidirectional(inspectorModel.throughputRateScaleMaxProperty());
                wrapperModel.activeSurveyModeProperty().bindBidirectional(inspectorModel.activeSurveyModeProperty());
                wrapperModel.maxTimeIntervalProperty().bindBidirectional(inspectorModel.maxTimeIntervalProperty());
                wrapperModel.referenceTimeProperty().bindBidirectional(inspectorModel.referenceTimeProperty());
                wrapperModel.currentAssociationProperty()
                            .bindBidirectional(inspectorModel.currentAssociationProperty());

                // First per-band pass binds spectra, radio lists and sets, summaries and the focus
                // frequency interval; interferer sessions and listener attachment follow in a
                // second pass below.
                for (FrequencyBand b : FREQUENCY_BANDS) {
                    Bindings.bindContentBidirectional(wrapperModel.focusedSpectrumsProperty(b),
                            inspectorModel.focusedSpectrumsProperty(b));
                    Bindings.bindContentBidirectional(wrapperModel.radiosProperty(b),
                            inspectorModel.radiosProperty(b));
                    Bindings.bindContentBidirectional(wrapperModel.selectedRadiosProperty(b),
                            inspectorModel.selectedRadiosProperty(b));
                    Bindings.bindContentBidirectional(wrapperModel.highlightedRadiosProperty(b),
                            inspectorModel.highlightedRadiosProperty(b));

                    wrapperModel.longSpectrumSummaryProperty(b)
                                .bindBidirectional(inspectorModel.longSpectrumSummaryProperty(b));
                    wrapperModel.shortSpectrumSummaryProperty(b)
                                .bindBidirectional(inspectorModel.shortSpectrumSummaryProperty(b));
                    // currentModel already equals inspectorModel at this point, so this binds to
                    // the new model like the surrounding lines.
                    wrapperModel.focusFrequencyIntervalProperty(b)
                                .bindBidirectional(currentModel.focusFrequencyIntervalProperty(b));
                }

                Bindings.bindContentBidirectional(wrapperModel.ssidsProperty(), inspectorModel.ssidsProperty());

                wrapperModel.scannedChannelsProperty().bindBidirectional(inspectorModel.scannedChannelsProperty());

                wrapperModel.regulatoryDomainProperty().bindBidirectional(inspectorModel.regulatoryDomainProperty());

                wrapperModel.longViewTimeIntervalProperty()
                            .bindBidirectional(inspectorModel.longViewTimeIntervalProperty());
                wrapperModel.shortViewTimeIntervalProperty()
                            .bindBidirectional(inspectorModel.shortViewTimeIntervalProperty());
                wrapperModel.focusTimeProperty().bindBidirectional(inspectorModel.focusTimeProperty());
                Bindings.bindBidirectional(wrapperModel.visibleBand(), inspectorModel.visibleBand());
                Bindings.bindContentBidirectional(wrapperModel.surveyBookmarks(), inspectorModel.surveyBookmarks());
                // These mode, zoom and lock properties read currentModel, which is the same object
                // as inspectorModel after the assignment above.
                wrapperModel.wifiMode().bindBidirectional(currentModel.wifiMode());
                wrapperModel.spectrumOverviewMode().bindBidirectional(currentModel.spectrumOverviewMode());
                wrapperModel.spectrumGraphMode().bindBidirectional(currentModel.spectrumGraphMode());
                wrapperModel.interferenceMode().bindBidirectional(currentModel.interferenceMode());
                wrapperModel.zoomEnabledProperty().bindBidirectional(currentModel.zoomEnabledProperty());
                wrapperModel.lockedProperty().bindBidirectional(currentModel.lockedProperty());
                // Second per-band pass: session lists are bound before the forwarder is attached
                // and fired, so wrapper subscribers reacting to the event see the new model's
                // sessions.
                for (FrequencyBand b : FREQUENCY_BANDS) {
                    Bindings.bindContentBidirectional(wrapperModel.interfererSessionsProperty(b),
                            currentModel.interfererSessionsProperty(b));
                    Bindings.bindContentBidirectional(wrapperModel.focusedInterfererSessionsProperty(b),
                            currentModel.focusedInterfererSessionsProperty(b));
                    // Attaches this band's fixed forwarder so later interferer updates from the
                    // new model reach the wrapper's event for the band.
                    inspectorModel.getInterferersUpdatedEvent(b)
                                .addUpdateListener(interferersUpdatedEventListeners.get(b));
                    // Fires the wrapper's interferer event for this band once immediately, so
                    // views refresh for the newly bound data without waiting for the model to
                    // report a change.
                    updateInterferers(b);
                }
                // Attaches the signal forwarder, then fires it once so subscribers redraw for the
                // new model right away.
                inspectorModel.getScanningSignalsUpdatedEvent().addUpdateListener(scanningSignalsUpdatedEventListener);
                updateRadioSignals();

                // Workspace listeners run after all bindings and events are in place, while the
                // wrapper's suspend counter is still raised.
                for (Runnable listener : workSpaceChangeListeners) {
                    listener.run();
                }
            } finally {
                // Lowers the counter raised before the try, keeping the wrapper's raise and lower
                // balanced on both normal and exceptional exit.
                wrapperModel.subtractSuspendUpdatesCounter();
                // Bound only after the lower above, so the wrapper's own raise-and-lower pair is
                // complete before the wrapper takes the active model's counter value. From then on
                // the two counters stay in sync.
                wrapperModel.suspendUpdatesCtr()
                            .bindBidirectional(inspectorModel.suspendUpdatesCtr());
            }
        };

        // On the FX thread the switch happens synchronously before this method returns; from any
        // other thread it is queued and the model is not yet switched when the call returns.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * The property getters from here on return the wrapper's members, not the active model's, so a
     * caller's binding or listener survives later calls to setActiveModel.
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
    public ObjectProperty<InspectorReferenceTime> referenceTimeProperty() {
        return wrapperModel.referenceTimeProperty();
    }

    @Override
    public ObservableList<InspectorFocusedSpectrum> focusedSpectrumsProperty(FrequencyBand band) {
        return wrapperModel.focusedSpectrumsProperty(band);
    }

    @Override
    public ObjectProperty<InspectorSpectrumSummary> longSpectrumSummaryProperty(FrequencyBand band) {
        return wrapperModel.longSpectrumSummaryProperty(band);
    }

    @Override
    public ObjectProperty<InspectorSpectrumSummary> shortSpectrumSummaryProperty(FrequencyBand band) {
        return wrapperModel.shortSpectrumSummaryProperty(band);
    }

    @Override
    public ObjectProperty<InspectorFocus> focusTimeProperty() {
        return wrapperModel.focusTimeProperty();
    }

    @Override
    public ObservableList<InspectorScanning> scanningsProperty() {
        return wrapperModel.scanningsProperty();
    }

    @Override
    public ObservableList<InspectorRadio> radiosProperty(FrequencyBand frequencyBand) {
        return wrapperModel.radiosProperty(frequencyBand);
    }

    @Override
    public ObservableSet<InspectorRadio> selectedRadiosProperty(FrequencyBand frequencyBand) {
        return wrapperModel.selectedRadiosProperty(frequencyBand);
    }

    @Override
    public ObservableSet<InspectorRadio> highlightedRadiosProperty(FrequencyBand frequencyBand) {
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
    public ObservableList<InspectorScanning> selectedScanningsProperty() {
        return wrapperModel.selectedScanningsProperty();
    }

    /**
     * Not among the properties setActiveModel binds, so this list carries only what is stored in
     * the wrapper itself.
     */
    @Override
    public ObservableList<InspectorScanning> focusedScanningsProperty() {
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
    public ObservableList<InspectorPing> pingsProperty() {
        return wrapperModel.pingsProperty();
    }

    @Override
    public ObservableList<InspectorThroughput> throughputsProperty() {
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
     * This counter is shared with the active model through the binding made at the end of each
     * switch.
     */
    @Override
    public IntegerProperty suspendUpdatesCtr() {
        return wrapperModel.suspendUpdatesCtr();
    }

    /**
     * Acts on the wrapper; the effect reaches the active model only through the suspend-counter
     * binding, if the wrapper's counter reflects these calls.
     */
    @Override
    public void addToSuspendUpdatesCounter() {
        wrapperModel.addToSuspendUpdatesCounter();
    }

    @Override
    public void subtractSuspendUpdatesCounter() {
        wrapperModel.subtractSuspendUpdatesCounter();
    }

    @Override
    public ObservableSet<String> ssidsProperty() {
        return wrapperModel.ssidsProperty();
    }

    /**
     * Like focusedScanningsProperty, not part of the switch bindings, so its value lives in the
     * wrapper only.
     */
    @Override
    public ObjectProperty<Set<String>> filteredSsidsProperty() {
        return wrapperModel.filteredSsidsProperty();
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

    @Override
    public UpdateSupport getScanningSignalsUpdatedEvent() {
        return wrapperModel.getScanningSignalsUpdatedEvent();
    }

    @Override
    public UiScheduler getUiScheduler() {
        return wrapperModel.getUiScheduler();
    }

    /**
     * Invokes the forwarder directly, which fires the wrapper's scanning-signals event without
     * involving the active model.
     */
    @Override
    public void updateRadioSignals() {
        scanningSignalsUpdatedEventListener.stateUpdated();
    }

    /**
     * Fires the wrapper's interferer event for the given band through its forwarder. A band absent
     * from FREQUENCY_BANDS has no map entry, so get returns null and the call throws
     * NullPointerException.
     */
    @Override
    public void updateInterferers(FrequencyBand frequencyBand) {
        interferersUpdatedEventListeners.get(frequencyBand).stateUpdated();

    }

    @Override
    public ObjectProperty<FrequencyBand> visibleBand() {
        return wrapperModel.visibleBand();
    }

    @Override
    public ObjectProperty<InspectorMode.WifiMode> wifiMode() {
        return wrapperModel.wifiMode();
    }

    @Override
    public ObjectProperty<InspectorMode.SpectrumOverviewMode> spectrumOverviewMode() {
        return wrapperModel.spectrumOverviewMode();
    }

    @Override
    public ObjectProperty<InspectorMode.SpectrumGraphMode> spectrumGraphMode() {
        return wrapperModel.spectrumGraphMode();
    }

    @Override
    public ObservableList<SurveyBookmark> surveyBookmarks() {
        return wrapperModel.surveyBookmarks();
    }

    @Override
    public ObjectProperty<FrequencyInterval> focusFrequencyIntervalProperty(FrequencyBand frequencyBand) {
        return wrapperModel.focusFrequencyIntervalProperty(frequencyBand);
    }

    @Override
    public BooleanProperty zoomEnabledProperty() {
        return wrapperModel.zoomEnabledProperty();
    }

    @Override
    public ObjectProperty<InspectorMode.InterferenceMode> interferenceMode() {
        return wrapperModel.interferenceMode();
    }

    @Override
    public BooleanProperty lockedProperty() {
        return wrapperModel.lockedProperty();
    }

    @Override
    public UpdateSupport getInterferersUpdatedEvent(FrequencyBand frequencyBand) {
        return wrapperModel.getInterferersUpdatedEvent(frequencyBand);
    }

    @Override
    public ObservableList<InspectorInterfererSession> interfererSessionsProperty(FrequencyBand frequencyBand) {
        return wrapperModel.interfererSessionsProperty(frequencyBand);
    }


    @Override
    public ObservableList<InspectorInterfererSession> focusedInterfererSessionsProperty(FrequencyBand frequencyBand) {
        return wrapperModel.focusedInterfererSessionsProperty(frequencyBand);
    }

    /**
     * Returns the instance passed to the constructor, regardless of the active model.
     */
    @Override
    public WlanAdapterSelection getWlanAdapterSelection() {
        return this.wlanAdapterSelection;
    }

    /**
     * Answered by the active model rather than the wrapper, so the result changes with each
     * completed switch.
     */
    @Override
    public boolean isLiveModel() {
        return currentModel.isLiveModel();
    }

    /**
     * The runnable is kept for the lifetime of this object and run at the end of each later
     * switch; registering the same runnable twice makes it run twice per switch.
     */
    @Override
    public void addWorkSpaceChangeListener(Runnable runnable) {
        workSpaceChangeListeners.add(runnable);
    }

    /**
     * Delegates disposal to the active model only; the wrapper and the listener maps held here are
     * left as they are.
     */
    @Override
    public void dispose(){
        currentModel.dispose();
    }
}
