/*
 * Backs a compact active-survey view by turning events into JavaFX properties. It listens to the
 * requirements service, the association source, the active scanners and the active-survey
 * controller. Controller callbacks append ActiveSurveyResult entries to the results list, which is
 * cleared on configuration changes and before each ping or throughput run. Ping results older than
 * a 30-second window are dropped. Other events recompute the warning text, mode label, current
 * association, chosen scanning unit and the chart range limit. When the gateway is disabled, the
 * constructor only stores its dependencies and the properties keep their defaults.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.client.ScanningInterface;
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
import com.sellenia.sitesurvey.scanning.ConnectedScanningInterfaces;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.ActiveScanningInterfaceSpecification;
import com.sellenia.sitesurvey.ui.ValidPingInterfaceSpecification;
import com.sellenia.sitesurvey.ui.device.ScannerStatus;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.accesspoint.ActiveSurveyAdapter;
import com.sellenia.accesspoint.ActiveSurveyAdapterListener;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveyListenerDispatcher;
import com.sellenia.accesspoint.ActiveSurveySettings;
import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.accesspoint.OsxAssociationMonitor;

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

    public static final long SHOW_HISTORY_IN_MILLIS = 30000;

    /**
     * The product is computed in int arithmetic: 500,000,000, which is within int range, then
     * widened. It serves as the range and RTT limit until a ping_rtt criterion supplies one.
     */
    private static final double DEFAULT_PING_RANGE_IN_NANOS = 500 * (1000 * 1000);

    private final StringProperty notification = new SimpleStringProperty(null);

    private final StringProperty activeSurveyModeString = new SimpleStringProperty(null);

    /**
     * Kept in arrival order, which expireResultsFrom relies on when removing from the front.
     */
    final ObservableList<ActiveSurveyResult> results = FXCollections.observableArrayList();

    private final UpdateSupport pingUpdatedEvent = new UpdateSupport();

    private final ObjectProperty<Association> association = new SimpleObjectProperty<>();

    private final AssociationSource associationMonitor;
    private final ActiveSurveyController activeSurveyManager;
    private final ScanningSystem scanningSystem;
    private final RequirementsService requirementsService;
    private final ConnectedScanningInterfaces connectedScanningInterfaces;
    private final ObjectProperty<ScanningUnit> activeSurveyScanningUnit = new SimpleObjectProperty<>();
    private final DoubleProperty rangeLimit = new SimpleDoubleProperty(DEFAULT_PING_RANGE_IN_NANOS);
    /**
     * Stays null when the gateway is disabled. Otherwise it is attached to the current active
     * requirement and moved to each new one.
     */
    private UpdateListener activeRequirementCriterionChangedListener;

    private Requirement activeRequirement = null;
    /**
     * Passed to resultFromPing; while null, every received reply is shown green.
     */
    RoundTripTimeSpecification activeRoundTripTimeSpecification = null;
    private double activeRequirementRTTCriterionLimitNanos = DEFAULT_PING_RANGE_IN_NANOS;

    private final EssNotificationService essNotificationService;

    public MiniActiveSurveyModel(AssociationSource associationMonitor, ActiveSurveyController activeSurveyManager,
            ScanningSystem scanningSystem, RequirementsService requirementsService,
            ConnectedScanningInterfaces connectedScanningInterfaces, EssNotificationService essNotificationService) {
        this.associationMonitor = associationMonitor;
        this.activeSurveyManager = activeSurveyManager;
        this.scanningSystem = scanningSystem;
        this.requirementsService = requirementsService;
        this.connectedScanningInterfaces = connectedScanningInterfaces;
        this.essNotificationService = essNotificationService;

        if (DefaultClientGatewayFactory.GATEWAY_DISABLED) {
            // Without the gateway no listeners are registered
            return;
        }

        // Must exist before activeRequirementChanged runs at the end of the constructor, because
        // that method registers this listener on the active requirement.
        activeRequirementCriterionChangedListener = new UpdateListener() {

            @Override
            public void stateUpdated() {
                activeRequirementCriterionChanged();
            }
        };

        requirementsService.addActiveRequirementChangeListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                activeRequirementChanged();
            }
        });

        if (associationMonitor != null) {
            associationMonitor.addListener(new AssociationListener() {

                @Override
                public void currentActiveAssociations(Map<MACAddress, Association> associations) {
                    updateAssociation();
                }
            });

            // On macOS the source is cast to OsxAssociationMonitor, so there it must be of that
            // type, or a ClassCastException is thrown.
            if (OS.isMacOS()) {
                ((OsxAssociationMonitor) associationMonitor).addAdapterListener(new ActiveSurveyAdapterListener() {

                    @Override
                    public void activeSurveyAdapterChanged() {
                        updateNotification();
                    }
                });
            }
        }
        scanningSystem.getActiveScanners().addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                updateNotification();
            }
        });
        activeSurveyManager.addListener2(ActiveSurveyListenerDispatcher.threadSafe(new ActiveSurveyAdapter() {

            @Override
            public void activeSurveyConfigurationChanged(ActiveSurveySettings settings) {
                // Warnings are recomputed, old results are dropped, and the range limit and
                // scanning unit are re-derived from the new configuration's mode, protocol and
                // adapter MAC.
                updateNotification();
                results.clear();
                revalidateRangeLimit();
                updateActiveSurveyScanningUnit();
            }

            @Override
            public void pingStarting() {
                results.clear();
            }

            @Override
            public void activeSurveyPingResult(RemoteHost remoteHost, Association association, Ping ping) {
                // Ping results arriving while another mode is configured are ignored.
                if (activeSurveyManager.getConfiguration().getSurveyMode() != ActiveSurveyMode.PING) {
                    return;
                }
                results.add(ActiveSurveyResult.resultFromPing(ping, activeRoundTripTimeSpecification));
                // The expiry window is anchored to the new ping's send time, not to the wall
                // clock.
                expireResultsFrom(ping.getSendSystemTime());
            }

            @Override
            public void throughputStarting() {
                results.clear();
            }

            @Override
            public void activeSurveyThroughputResult(Association association, List<Throughput> throughputs) {
                if (activeSurveyManager.getConfiguration().getSurveyMode() != ActiveSurveyMode.IPERF2
                        && activeSurveyManager.getConfiguration().getSurveyMode() != ActiveSurveyMode.IPERF3) {
                    return;
                }

                // Only the first throughput in a non-empty list becomes a result.
                if (throughputs.isEmpty()) {//Do nothing
                    return;
                }
               results.add(ActiveSurveyResult.resultFromThroughput(throughputs.iterator().next()));
            }

            @Override
            public void throughputTestStatusReport(long numberOfBytesSinceStart, long elapsedTimeSinceStartInMillis) {
                // With zero elapsed time the divisor would be 0.0, and the double division would
                // give Infinity or NaN, so the report is skipped.
                if (elapsedTimeSinceStartInMillis == 0) {
                    return;
                }
                // Bytes are turned into bits and milliseconds into seconds: 1,250,000 bytes in 500
                // ms give 10,000,000 / 0.5 = 20,000,000 bits per second.
                long bitsPerSecond = Math.round((numberOfBytesSinceStart * 8.0) / (elapsedTimeSinceStartInMillis / 1000.0));
                results.add(ActiveSurveyResult.resultFromIntermediateThroughput(bitsPerSecond, System.currentTimeMillis()));
            }
        }));
        // Runs after every listener is registered, so the properties reflect the current state
        // before any event arrives.
        updateAssociation();
        activeRequirementChanged();
        activeRequirementCriterionChanged();
        updateActiveSurveyScanningUnit();
    }

    void activeRequirementChanged() {
        // Detaching from the previous requirement stops criterion edits on a no-longer-active
        // requirement from changing the limits. The service must return a non-null requirement.
        if (activeRequirement != null) {
            activeRequirement.getCriterionUpdatedEvent().removeUpdateListener(activeRequirementCriterionChangedListener);
        }
        activeRequirement = requirementsService.getActiveRequirement();
        activeRequirement.getCriterionUpdatedEvent().addUpdateListener(activeRequirementCriterionChangedListener);
        activeRequirementCriterionChanged();
    }

    void activeRequirementCriterionChanged() {
        Requirement activeRequirement = requirementsService.getActiveRequirement();
        // Reads the requirement from the service, not the field. Only the first criterion whose
        // measurement type is "ping_rtt" is used. If none matches, the previously found
        // specification and limit are kept.
        Iterator<RequirementCriterion<?>> iter = activeRequirement.allCriteria();
        while (iter.hasNext()) {
            RequirementCriterion criterion = iter.next();
            if ("ping_rtt".equals(criterion.getMeasurementListFunction().getType())) {
                activeRoundTripTimeSpecification = (RoundTripTimeSpecification) criterion.getCriterionSpecification();
                // The specification value is scaled by 1e6 to match the nanosecond default, so a
                // value of 100 becomes 1.0E8.
                activeRequirementRTTCriterionLimitNanos = activeRoundTripTimeSpecification.valueAsDouble() * 1E06;
                break;
            }
        }
        revalidateRangeLimit();
    }

    void revalidateRangeLimit() {
        // Ping mode uses the RTT limit. Other modes use the TCP data rate when the protocol is TCP
        // and the UDP rate otherwise.
        if (activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.PING) {
            rangeLimit.set(activeRequirementRTTCriterionLimitNanos);
        } else {
            double configTp = activeSurveyManager.getConfiguration().getProtocol() == ActiveSurveyProtocol.TCP
                    ? activeSurveyManager.getConfiguration().getTcpDataRate()
                    : activeSurveyManager.getConfiguration().getUdpDataRate();
            if (configTp > 0.0) {
                rangeLimit.set(configTp);
            } else {
                // A zero or negative configured rate falls back to 50 × 1024 × 1024 = 52,428,800.
                rangeLimit.set(50.0 * 1024 * 1024);
            }
        }
    }

    void expireResultsFrom(TimePoint newestDate) {
        // Removes from the front while entries are older than the window. With a newest time of
        // 100,000 ms, every leading entry stamped before 70,000 ms goes, and the loop stops at the
        // first newer one.
        while (!results.isEmpty()
                && results.get(0).getTimestamp() < TimeUtil.asMillis(newestDate) - SHOW_HISTORY_IN_MILLIS) {
            results.remove(0);
        }
    }

    void updateAssociation() {
        if (associationMonitor != null) {
            Map<MACAddress, Association> associations = associationMonitor.getAssociations();
            // When several associations exist, the one yielded first by the map's value iterator
            // is used. An empty map or a missing source yields NullAssociation.INSTANCE.
            association.set(associations.isEmpty() ? NullAssociation.INSTANCE : associations.values().iterator().next());
        } else {
            association.set(NullAssociation.INSTANCE);
        }
        // The notification depends on the association, so it is refreshed on every update.
        updateNotification();
    }

    private boolean hasValidPingScanningInterfaces() {
        // Counts connected interfaces that satisfy ValidPingInterfaceSpecification and do not
        // satisfy ActiveScanningInterfaceSpecification built from the current active scanners.
        AndSpecification<ScanningInterface> validPingAndNotServingSpec = new AndSpecification<>(
                new ValidPingInterfaceSpecification(),
                new NotSpecification<>(
                        new ActiveScanningInterfaceSpecification(scanningSystem.getActiveScanners())));

        List<ScanningInterface> availablePingScanners = CollectionUtils
                .listFrom(CollectionUtils.findBy(connectedScanningInterfaces.connectedScanningInterfacesProperty().values().iterator(), validPingAndNotServingSpec));

        return !availablePingScanners.isEmpty();
    }

    void updateNotification() {
        // Checks run in priority order and only the first matching warning is shown: no usable
        // interface, then no association, then a missing ping host in ping mode, then a missing
        // throughput host in either iperf mode. A null notification means no warning.
        if (!hasValidPingScanningInterfaces()) {
            notification.set(Messages.getString("MiniPingView.NoSecondaryWiFiAdapterWarning"));
        } else if (association.get().equals(NullAssociation.INSTANCE)) {
            notification.set(Messages.getString("MiniPingView.SecondaryWiFiAdapterNotConnectedWarning"));
        } else if (activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.PING && (
                activeSurveyManager.getConfiguration().getPingHost() == null || activeSurveyManager.getConfiguration().getPingHost().isEmpty())) {
            notification.set(Messages.getString("MiniPingView.NoHostWarning"));
        } else if ((
                activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.IPERF2
                        || activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.IPERF3)
                && (activeSurveyManager.getConfiguration().getThroughputHost() == null || activeSurveyManager.getConfiguration().getThroughputHost().isEmpty())) {
            notification.set(Messages.getString("MiniPingView.NoIperftHostWarning"));
        }
        else {
            notification.set(null);
        }

        // The mode label is set independently of the warning: PING for ping mode, THROUGHPUT for
        // both iperf modes, DISABLED for anything else.
        switch (activeSurveyManager.getConfiguration().getSurveyMode()) {
            case PING:
                activeSurveyModeString.set(ScannerStatus.PING.toString());
                break;
            case IPERF2:
            case IPERF3:
                activeSurveyModeString.set(ScannerStatus.THROUGHPUT.toString());
                break;

            default:
                activeSurveyModeString.set(ScannerStatus.DISABLED.toString());
                break;
        }
    }

    void updateActiveSurveyScanningUnit() {
        // Picks the connected interface whose scanning unit MAC equals the configured adapter MAC.
        // If none matches, the unknown-unit instance is used instead of null.
        for (ScanningInterface si : connectedScanningInterfaces.connectedScanningInterfacesProperty().values()) {
            if (si.getScanningUnit().getMacAddress().equals(activeSurveyManager.getConfiguration().getAdapterMac())) {
                activeSurveyScanningUnit.set(si.getScanningUnit());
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

    public ActiveSurveyController getActiveSurveyManager() {
        return activeSurveyManager;
    }

    @SuppressWarnings("unchecked")
    public Specification<RoundTripTime> pingRoundTripTimeCriterionFunction() {
        Requirement activeRequirement = requirementsService.getActiveRequirement();

        Iterator<RequirementCriterion<?>> iter = activeRequirement.allCriteria();

        Specification<RoundTripTime> spec = new MatchAllSpecification<>();
        while (iter.hasNext()) {
            RequirementCriterion criterion = iter.next();
            if ("ping_rtt".equals(criterion.getMeasurementListFunction().getType())) {
                // An unchecked cast: the code relies on a ping_rtt criterion holding a
                // specification over RoundTripTime.
                spec = (Specification<RoundTripTime>) criterion.getCriterionSpecification();
                break;
            }
        }
        return spec;
    }

}
