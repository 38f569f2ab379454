/*
 * Backs a small active-survey indicator. It listens to the active survey manager, the association
 * source, the scanner list and the requirements service, and keeps JavaFX properties and a result
 * list that a view can observe. Ping results, completed throughput results and intermediate
 * throughput reports become ActiveSurveyResult entries appended to the list. The list is cleared
 * when a test starts or the configuration changes. The display range limit comes from the active
 * requirement's ping RTT criterion in ping mode and from the configured bandwidth otherwise. When
 * the client gateway is disabled, no listener is registered and every property keeps its initial
 * value.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.MatchAllSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.ActiveScanningInterfaceSpecification;
import com.sellenia.sitesurvey.ui.ValidPingInterfaceSpecification;
import com.sellenia.sitesurvey.ui.device.ScannerStatus;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.support.ActiveAdapterListener;
import com.sellenia.support.ActiveSurveyConfiguration;
import com.sellenia.support.ActiveSurveyListenerAdapter;
import com.sellenia.support.ActiveSurveyListeners;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.AssociationSource;
import com.sellenia.support.ClientGatewayFactory;
import com.sellenia.support.MacOsAssociationMonitor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class MiniActiveSurveyModel {
    /**
     * A 30,000 ms window, so ping entries more than 30 seconds older than the newest ping are
     * dropped.
     */
    public static final long SHOW_HISTORY_IN_MILLIS = 30000;

    /**
     * 500,000,000 ns is the starting range limit and RTT limit until a ping_rtt criterion is
     * found.
     */
    private static final double DEFAULT_PING_RANGE_IN_NANOS = 500000000;

    private final StringProperty notification = new SimpleStringProperty(null);
    private final StringProperty activeSurveyModeString = new SimpleStringProperty(null);

    /**
     * Entries are appended in arrival order, so index 0 is the oldest; expireResultsFrom relies on
     * this when it trims from the front.
     */
    final ObservableList<ActiveSurveyResult> results = FXCollections.observableArrayList();
    private final UpdateSupport pingUpdatedEvent = new UpdateSupport();
    private final ObjectProperty<Association> association = new SimpleObjectProperty<>();
    private final ObjectProperty<ScanningUnit> activeSurveyScanningUnit = new SimpleObjectProperty<>();
    private final AssociationSource associationMonitor;
    private final ActiveSurveyManager activeSurveyManager;
    private final ScanningSystem scanningSystem;
    private final RequirementsService requirementsService;

    private final DoubleProperty rangeLimit = new SimpleDoubleProperty(DEFAULT_PING_RANGE_IN_NANOS);

    /**
     * Held in a field because each evaluation of a method reference creates a new object. The same
     * instance must be used to remove the listener from a requirement that is being replaced.
     */
    private UpdateListener activeRequirementCriterionChangedListener;
    private Requirement activeRequirement = null;
    /**
     * Stays null until a ping_rtt criterion is found, and resultFromPing then applies no color
     * check. It is not cleared when a later requirement has no such criterion, so the last one
     * found stays in effect.
     */
    RoundTripTimeSpecification activeRoundTripTimeSpecification = null;
    private double activeRequirementRTTCriterionLimitNanos = DEFAULT_PING_RANGE_IN_NANOS;

    public MiniActiveSurveyModel(AssociationSource associationMonitor, ActiveSurveyManager activeSurveyManager,
                                 ScanningSystem scanningSystem, RequirementsService requirementsService) {
        this.associationMonitor = associationMonitor;
        this.activeSurveyManager = activeSurveyManager;
        this.scanningSystem = scanningSystem;
        this.requirementsService = requirementsService;
        // Everything below runs only when the gateway flag is off. Otherwise the model registers
        // nothing and no result is ever added.
        if (!ClientGatewayFactory.clientGatewayDisabled) {
            this.activeRequirementCriterionChangedListener = this::activeRequirementCriterionChanged;
            requirementsService.addActiveRequirementChangeListener(this::activeRequirementChanged);
            if (associationMonitor != null) {
                associationMonitor.addListener(association -> updateAssociation());
                // On macOS the association source is cast to MacOsAssociationMonitor, so any other
                // AssociationSource implementation there would throw ClassCastException.
                if (OS.isMacOS()) {
                    ((MacOsAssociationMonitor)associationMonitor).addAdapterChangeListener((ActiveAdapterListener)this::updateNotification);
                }
            }
            scanningSystem.getAvailableScanners().addUpdateListener(this::updateNotification);
            activeSurveyManager.addListener(ActiveSurveyListeners.wrap(
                    new ActiveSurveyListenerAdapter() {
                        @Override
                        public void activeSurveyConfigurationChanged(ActiveSurveyConfiguration dataService) {
                            updateNotification();
                            // Entries from the previous mode or host are discarded first. The
                            // range limit is then recomputed for the new mode, and the scanning
                            // unit is looked up by the new MAC address.
                            results.clear();
                            revalidateRangeLimit();
                            updateActiveSurveyScanningUnit();
                        }

                        @Override
                        public void pingStarting() {
                            results.clear();
                        }

                        @Override
                        public void activeSurveyPingResult(RemoteHost ipAddress, Association association, Ping ping) {
                            // Both test kinds report through this listener, so results that do not
                            // match the configured mode are dropped.
                            if (activeSurveyManager.getConfiguration().getMode() != ActiveSurveyMode.PING) {
                                return; // ignore results from throughput test
                            }
                            ActiveSurveyResult activeSurveyResult = ActiveSurveyResult.resultFromPing(ping, activeRoundTripTimeSpecification);
                            results.add(activeSurveyResult);
                            // The new ping's send time serves as the current time for expiry. Only
                            // pings trigger trimming; throughput entries are removed only by
                            // clearing.
                            expireResultsFrom(ping.getSendSystemTime());
                        }

                        @Override
                        public void throughputStarting() {
                            results.clear();
                        }

                        @Override
                        public void activeSurveyThroughputResult(Association association, List<Throughput> ts) {
                            if (activeSurveyManager.getConfiguration().getMode() != ActiveSurveyMode.IPERF2
                                    && activeSurveyManager.getConfiguration().getMode() != ActiveSurveyMode.IPERF3) {
                                return; // ignore results from ping test
                            }
                            if (ts.isEmpty()) {
                                return;
                            }
                            // Only the first throughput in the list becomes an entry.
                            Throughput t = ts.iterator().next();
                            ActiveSurveyResult activeSurveyResult = ActiveSurveyResult.resultFromThroughput(t);
                            results.add(activeSurveyResult);
                        }

                        @Override
                        public void throughputTestStatusReport(long bytes, long timeMillis) {
                            // A zero duration would make the rate infinite, so such reports are
                            // skipped.
                            if (timeMillis == 0L) {
                                return;
                            }
                            // Example: 1,250,000 bytes over 2000 ms gives 10,000,000 bits over 2.0
                            // s, which is 5,000,000 bits per second.
                            double seconds = timeMillis / 1000.0;
                            double bits = bytes * 8.0;
                            double bitsPerSecond = bits / seconds;
                            // The entry is stamped with the wall-clock time at which the report
                            // arrives, not a time carried by the report.
                            ActiveSurveyResult activeSurveyResult = ActiveSurveyResult.resultFromIntermediateThroughput(Math.round(bitsPerSecond), System.currentTimeMillis());
                            results.add(activeSurveyResult);
                        }
                    }
            ));
            // Initial sync. updateAssociation sets the association before it refreshes the
            // notification, which reads that association. activeRequirementChanged attaches the
            // criterion listener and computes the range limit.
            updateAssociation();
            activeRequirementChanged();
            activeRequirementCriterionChanged();
            updateActiveSurveyScanningUnit();
        }
    }

    /**
     * The listener is detached from the previous requirement before the new one is attached, so
     * criterion changes of a replaced requirement no longer reach this model. The service must
     * return a non-null requirement, because its result is dereferenced.
     */
    private void activeRequirementChanged() {
        if (activeRequirement != null) {
            this.activeRequirement.getCriterionUpdatedEvent().removeUpdateListener(activeRequirementCriterionChangedListener);
        }
        this.activeRequirement = requirementsService.getActiveRequirement();
        this.activeRequirement.getCriterionUpdatedEvent().addUpdateListener(activeRequirementCriterionChangedListener);
        activeRequirementCriterionChanged();
    }

    /**
     * Picks up the ping RTT criterion of the active requirement and revalidates the range limit.
     */
    private void activeRequirementCriterionChanged() {
        final Requirement requirement = this.requirementsService.getActiveRequirement();
        Iterator<RequirementCriterion> iterator = requirement.allCriteria();
        while (iterator.hasNext()) {
            RequirementCriterion c = iterator.next();
            // The first criterion whose measurement function type is "ping_rtt" wins, and the loop
            // stops there.
            if ("ping_rtt".equals(c.getMeasurementListFunction().getType())) {
                activeRoundTripTimeSpecification = (RoundTripTimeSpecification) c.getCriterionSpecification();
                // The criterion value is scaled by 1e6, so a value of 100 becomes a limit of
                // 100,000,000 in the nanosecond field.
                activeRequirementRTTCriterionLimitNanos = activeRoundTripTimeSpecification.valueAsDouble() * 1e6;
                break;
            }
        }
        revalidateRangeLimit();
    }

    /**
     * In ping mode the limit is the RTT criterion in nanoseconds. In the throughput modes it is
     * the bandwidth that the configuration returns for the configured protocol.
     */
    void revalidateRangeLimit() {
        if (activeSurveyManager.getConfiguration().getMode() == ActiveSurveyMode.PING) {
            rangeLimit.set(activeRequirementRTTCriterionLimitNanos);
        } else {
            double maxMbps = activeSurveyManager.getConfiguration().getProtocol() == ActiveSurveyProtocol.TCP ?
                    activeSurveyManager.getConfiguration().getTcpBandwidth() :
                    activeSurveyManager.getConfiguration().getUdpBandwidth();
            // A bandwidth of zero or less falls back to 50 × 1024 × 1024 = 52,428,800.
            if (maxMbps > 0) {
                rangeLimit.set(maxMbps);
            } else {
                rangeLimit.set(50.0 * 1024 * 1024 /* 50 Mbit default */);
            }
        }
    }

    /**
     * Trims from the front while the oldest entry is before the cutoff. For a send time of 100,000
     * ms the cutoff is 70,000, so an entry at 69,999 is removed and one at 70,000 stops the loop.
     */
    void expireResultsFrom(TimePoint sendTime) {
        while (!results.isEmpty()) {
            final ActiveSurveyResult oldestResult = results.get(0);
            final boolean isExpired = oldestResult.getTimestamp() < TimeUtil.asMillis(sendTime) - SHOW_HISTORY_IN_MILLIS;
            if (isExpired) {
                results.remove(0);
            } else {
                break;
            }
        }
    }

    private void updateAssociation() {
        if (associationMonitor != null) {
            Map<?, Association> associations = associationMonitor.getAssociations();
            // With several associations, the first one in the map's iteration order is used. An
            // empty map, like a missing source, yields NullAssociation.
            association.set(associations.isEmpty() ? NullAssociation.INSTANCE : associations.values().iterator().next());
        } else {
            association.set(NullAssociation.INSTANCE);
        }
        updateNotification();
    }

    private boolean hasValidPingScanningInterfaces() {
        // Counts connected interfaces that are valid for ping and are not among the available
        // active scanning interfaces; the indicator needs at least one.
        Specification notActiveScanningInterface = new NotSpecification(new ActiveScanningInterfaceSpecification(scanningSystem.getAvailableScanners()));
        Specification allSpec = new AndSpecification(new ValidPingInterfaceSpecification(), notActiveScanningInterface);
        List<CardScanner> haveValidPingInterfacesListModel = CollectionUtils.listFrom(CollectionUtils.findBy(scanningSystem.getConnectedScanningInterfaces().connectedScanningInterfacesProperty().values().iterator(), allSpec));
        return !haveValidPingInterfacesListModel.isEmpty();
    }

    /**
     * The checks run in priority order and only the first unmet precondition is shown; null means
     * no warning. The mode string is set separately, and its default arm covers any mode other
     * than PING, IPERF2 and IPERF3.
     */
    void updateNotification() {
        if (!hasValidPingScanningInterfaces()) {
            notification.set(Messages.getString("MiniPingView.NoSecondaryWiFiAdapterWarning")); //$NON-NLS-1$
        } else if (association.get().equals(NullAssociation.INSTANCE)) {
            notification.set(Messages.getString("MiniPingView.SecondaryWiFiAdapterNotConnectedWarning")); //$NON-NLS-1$
        } else if (activeSurveyManager.getConfiguration().getMode() == ActiveSurveyMode.PING
                && (activeSurveyManager.getConfiguration().getPingHost() == null || activeSurveyManager.getConfiguration().getPingHost().isEmpty())) {
            notification.set(Messages.getString("MiniPingView.NoHostWarning")); //$NON-NLS-1$
        } else if ((activeSurveyManager.getConfiguration().getMode() == ActiveSurveyMode.IPERF2 || activeSurveyManager.getConfiguration().getMode() == ActiveSurveyMode.IPERF3)
                && (activeSurveyManager.getConfiguration().getIperfHost() == null || activeSurveyManager.getConfiguration().getIperfHost().isEmpty())) {
            notification.set(Messages.getString("MiniPingView.NoIperftHostWarning")); //$NON-NLS-1$
        } else {
            notification.set(null);
        }

        switch (activeSurveyManager.getConfiguration().getMode()) {
            default:
                activeSurveyModeString.set(ScannerStatus.DISABLED.toString());
                break;
            case PING:
                activeSurveyModeString.set(ScannerStatus.PING.toString());
                break;
            case IPERF2:
            case IPERF3:
                activeSurveyModeString.set(ScannerStatus.THROUGHPUT.toString());
                break;
        }
    }

    void updateActiveSurveyScanningUnit() {
        for (CardScanner cardScanner : scanningSystem.getConnectedScanningInterfaces()
                .connectedScanningInterfacesProperty().values()) {
            // The first connected interface whose scanning unit MAC matches the configured MAC is
            // chosen. With no match the property gets UnknownScanningUnit.
            if (cardScanner.getScanningUnit().getMacAddress().equals(activeSurveyManager.getConfiguration().getMacAddress())) {
                activeSurveyScanningUnit.set(cardScanner.getScanningUnit());
                return;
            }
        }
        activeSurveyScanningUnit.set(UnknownScanningUnit.getInstance());
    }

    public ObservableList<ActiveSurveyResult> getResults() {
        return results;
    }

    public ObservableValue<Association> associationProperty() {
        return association;
    }

    public ObservableValue<String> notificationProperty() {
        return notification;
    }

    public ObservableValue<String> activeSurveyModeStringProperty() {
        return activeSurveyModeString;
    }

    public Observable getUpdatedEvent() {
        return pingUpdatedEvent;
    }

    public ObjectProperty<ScanningUnit> activeSurveyScanningUnitProperty() {
        return activeSurveyScanningUnit;
    }

    public DoubleProperty getRangeLimit() {
        return rangeLimit;
    }

    public ActiveSurveyManager getActiveSurveyManager() {
        return activeSurveyManager;
    }

    /**
     * Returns the first ping_rtt criterion's specification, or a MatchAllSpecification when the
     * active requirement has none. Unlike activeRequirementCriterionChanged, it reads the service
     * on each call and changes no state.
     */
    public Specification<RoundTripTime> pingRoundTripTimeCriterionFunction() {
        final Requirement requirement = this.requirementsService.getActiveRequirement();
        Iterator<RequirementCriterion> iterator = requirement.allCriteria();
        Specification<RoundTripTime> criterionSpecification = new MatchAllSpecification<RoundTripTime>();
        while (iterator.hasNext()) {
            RequirementCriterion c = iterator.next();
            if ("ping_rtt".equals(c.getMeasurementListFunction().getType())) {
                criterionSpecification = (Specification<RoundTripTime>) c.getCriterionSpecification();
                return criterionSpecification;
            }
        }
        return criterionSpecification;
    }
}
