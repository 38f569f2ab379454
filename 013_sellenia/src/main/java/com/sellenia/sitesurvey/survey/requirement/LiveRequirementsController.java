/*
 * Buffers recent scannings per scanning unit and a bounded list of recent pings, and turns them
 * into criterion results for the active requirement, which are pushed to registered listeners.
 * Scannings arrive through push, and pings arrive through the active-survey listener; both paths
 * call throttler.dataInvalidated, and the throttler's timeout calls pushResults. A change of the
 * SSID filter calls pushResults directly. pushResults snapshots the ping buffer, runs createData
 * and calculate on the calculating executor, and hands the results to uiThread for delivery. The
 * association listener only records the associated band and SSIDs, which calculate reads later;
 * cleanup should be called once the controller is no longer used.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.accesspoint.ActiveSurveyAdapter;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveyListener;
import com.sellenia.accesspoint.ActiveSurveyListenerDispatcher;
import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.requirements.MeasurementsData;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.survey.application.wlanAdapter.SiteSpecificConversionFunctionProvider.CachingConversionFunction;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.log4j.Logger;

public class LiveRequirementsController implements ScanningSink {

    static final Logger LOG = Logger.getLogger(LiveRequirementsController.class);

    /**
     * 15 seconds expressed in nanoseconds (15 × 1,000,000,000), compared against System.nanoTime
     * values recorded by TimestampedScanning; a scanning older than this is pruned even when its
     * unit's buffer is under the count limit.
     */
    private static final long SCANNING_EXPIRY_TIME_NANOS = 15000000000L;
    private final RequirementsService requirementsService;
    private final VisualizationAlgorithmMeasurementAnalyzer measurementsAnalyzer;
    private final IGroupingLogicFactory groupingLogicFactory;

     /**
      * Listeners added through addResultsListener; pushResults only fires it from a task run on
      * uiThread.
      */
     final PushUpdateSupport<List<RequirementCriterionResult<?>>> resultsUpdateSupport = new PushUpdateSupport<>();

    /**
     * For each scanning unit, the number of scanning a buffer will keep, except if those scanning
     * are older than SCANNING_EXPIRY_TIME_NANOS nanoseconds
     */
    private final int scanningBufferLimit = 3;
    /**
     * Keyed by the scanning unit's MAC address, with each list ordered oldest first; push removes
     * lists that become empty, so every list here has at least one entry, which createData and
     * getScanningUnitsWithUnknownConversionFunction rely on when they call getFirst.
     */
    private final Map<MACAddress, LinkedList<TimestampedScanning>> scanningBufferMap = new HashMap<>();

    public static final int PING_BUFFER_LIMIT = 10;
    /**
     * At most PING_BUFFER_LIMIT pings, oldest first, with no entry equal to another; cleared when
     * pinging starts or stops.
     */
    final LinkedList<Ping> pingBuffer = new LinkedList<>();
    /**
     * SSIDs of known networks seen in any scanning since construction; entries are added in push
     * and never removed.
     */
    private final Set<String> allObservedSsidsSet;

    private final CommandHistory commandExecutor;
    private final WlanAdapterService wlanAdapterService;
    private final ThrottlingTimer throttler;
    private final ExecutorService calculatingExecutorService;
    final Executor uiThread;
    final LiveRequirementSsidFilter liveRequirementSsidFilter;
    /**
     * Last calculation submitted by pushResults, checked there so only one calculation runs at a
     * time.
     */
    private Future<?> currentResultsTask;
    private final ActiveSurveyController activeSurveyManager;
    private final ActiveSurveyListener activeSurveyListener;

    private final ObjectProperty<FrequencyBand> selectedFrequencyBand = new SimpleObjectProperty<>(FrequencyBand.FIVE);

    private final ViewOffsetManager viewOffsetManager;
    /**
     * Written by the association listener and null until its first callback;
     * currentSelectionsMatchAssociation guards against that.
     */
    FrequencyBand associatedBand;
    Set<String> associatedSsids;

    public LiveRequirementsController(
            IGroupingLogicFactory groupingLogicFactory,
            RequirementsService requirementsService,
            CommandHistory commandExecutor,
            WlanAdapterService wlanAdapterService,
            ThrottlingTimer throttler,
            ExecutorService calculatingExecutorService,
            Executor uiThread,
            AssociationSource associationSource,
            ActiveSurveyController activeSurveyManager,
            ViewOffsetManager viewOffsetManager) {

        this.groupingLogicFactory = groupingLogicFactory;
        this.requirementsService = requirementsService;
        this.commandExecutor = commandExecutor;
        this.wlanAdapterService = wlanAdapterService;
        this.throttler = throttler;
        this.calculatingExecutorService = calculatingExecutorService;
        this.uiThread = uiThread;
        this.activeSurveyManager = activeSurveyManager;
        this.viewOffsetManager = viewOffsetManager;

        associationSource.addListener(new AssociationListener() {
            @Override
            public void currentActiveAssociations(Map<MACAddress, Association> currentActiveAssociations) {
                // Exactly one distinct band among the current associations gives that band; none
                // or several give UNKNOWN. For example, two associations on FIVE yield a set of
                // size one, so FIVE; one on FIVE and one on another band yield UNKNOWN, as does an
                // empty map.
                Set<FrequencyBand> frequencyBands = currentActiveAssociations.values().stream()
                        .map(assoc -> assoc.getChannel().getFrequencyBand())
                        .collect(Collectors.toSet());
                // An association without an ESSID contributes the empty string to the set.
                associatedSsids = currentActiveAssociations.values().stream()
                        .map(assoc -> assoc.getEssid().orElse(""))
                        .collect(Collectors.toSet());

                if (frequencyBands.size() == 1) {
                    associatedBand = frequencyBands.iterator().next();
                } else {
                    associatedBand = FrequencyBand.UNKNOWN;
                }

            }
        });

        liveRequirementSsidFilter = new LiveRequirementSsidFilter(associationSource);
        liveRequirementSsidFilter.getFilterChangedEvent().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Switching to ASSOCIATED clears the user's band choice to UNKNOWN; results are
                // then recomputed at once instead of waiting for the throttler.
                if (liveRequirementSsidFilter.getLiveRequirementSsidFilterType().equals(LiveRequirementSsidFilterType.ASSOCIATED)) {
                    setSelectedFrequencyBand(FrequencyBand.UNKNOWN);
                }
                pushResults();
            }
        });
        measurementsAnalyzer = new VisualizationAlgorithmMeasurementAnalyzer(associationSource);

        allObservedSsidsSet = new HashSet<>();

        // The throttler's timeout is the only route from dataInvalidated calls to a recalculation.
        throttler.addTimeOutListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                pushResults();
            }
        });

        this.activeSurveyListener = ActiveSurveyListenerDispatcher.threadSafe(new ActiveSurveyAdapter() {
            @Override
            public void pingStarting() {
                pingBuffer.clear();

                //schedule recalculation with the emptied ping buffer
                throttler.dataInvalidated();
            }

            @Override
            public void activeSurveyPingResult(RemoteHost remoteHost, Association association, Ping ping) {
                // Pings with SEND_FAILED status are neither buffered nor trigger a recalculation,
                // since addPingToBuffer is what invalidates the throttler.
                if (ping.getStatus() != Ping.Status.SEND_FAILED) {
                    addPingToBuffer(ping);
                }
            }

            @Override
            public void pingStopping() {
                pingBuffer.clear();

                //schedule recalculation with the emptied ping buffer
                throttler.dataInvalidated();
            }
        });

        activeSurveyManager.addListener(this.activeSurveyListener);
    }

    void pushResults() {
        // A request that arrives while a task is still running is dropped, not queued; a later
        // dataInvalidated and throttler timeout must trigger the next calculation.
        if ((currentResultsTask == null) || (currentResultsTask != null && currentResultsTask.isDone())) {
            // Snapshot taken on the calling thread, so the background task works on a fixed list
            // while pingBuffer keeps changing.
            final ArrayList<Ping> simplePingBuffer = new ArrayList<>(pingBuffer);

            currentResultsTask = calculatingExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    // A DISABLED filter produces an empty result list and skips createData and the
                    // analysis entirely.
                    final List<RequirementCriterionResult<?>> results =
                            LiveRequirementSsidFilterType.DISABLED.equals(liveRequirementSsidFilter.getLiveRequirementSsidFilterType())
                                    ? Collections.emptyList()
                                    : calculate(createData(simplePingBuffer));
                    LOG.debug("calculation took " + (System.currentTimeMillis() - start) + "ms");
                    // Results are computed on the calculating executor but delivered to listeners
                    // only through uiThread.
                    uiThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            resultsUpdateSupport.updated(results);
                        }
                    });
                }
            });
        } else {
            LOG.debug("calculation in progress, not starting a new one");
        }
    }


    /**
     * Synchronized on the same lock as createData, so the buffer map is not modified while the
     * calculating thread reads it.
     */
    @Override
    public synchronized void push(Scanning scanning) {
        MACAddress bssid = scanning.getScanningUnit().getMacAddress();

        //collect SSIDs observed during the entire survey
        Iterator<AccessPointMeasurement> it = scanning.accessPointMeasurements();
        while (it.hasNext()) {
            AccessPointMeasurement accessPointMeasurement = it.next();
            if (accessPointMeasurement.getNetwork().isKnown()) {
                allObservedSsidsSet.add(accessPointMeasurement.getNetwork().getSsid());
            }
        }

        LinkedList<TimestampedScanning> linkedList = scanningBufferMap.get(bssid);

        if (linkedList == null) {
            linkedList = new LinkedList<>();
            scanningBufferMap.put(bssid, linkedList);
        }
        // The new scanning is appended before pruning, so it counts toward the limit of three.
        linkedList.add(new TimestampedScanning(scanning));

        Iterator<MACAddress> bufferMapIterator = scanningBufferMap.keySet().iterator();
        while (bufferMapIterator.hasNext()) {
            MACAddress device = bufferMapIterator.next();

            LinkedList<TimestampedScanning> eachBufferLinkedList = scanningBufferMap.get(device);
            Iterator<TimestampedScanning> eachBufferIterator = eachBufferLinkedList.iterator();
            // Walks each list oldest first and re-reads its size at every step, so while a list
            // holds more than scanningBufferLimit entries, the oldest one is removed. For example,
            // four fresh entries: the first step sees size 4 > 3 and removes the oldest, and the
            // remaining three are kept. Any entry older than the expiry time is removed regardless
            // of count, and because every unit is checked on each push, a unit that stopped
            // reporting is dropped on a later push.
            while (eachBufferIterator.hasNext()) {
                TimestampedScanning scanningToRemove = eachBufferIterator.next();
                boolean exceededBufferLimit = eachBufferLinkedList.size() > scanningBufferLimit;
                boolean exceedsTimeBoundary = !(System.nanoTime() <= scanningToRemove.timestamp + SCANNING_EXPIRY_TIME_NANOS);
                boolean bufferCountTooLarge = (exceededBufferLimit || exceedsTimeBoundary);
                if (bufferCountTooLarge) {
                    eachBufferIterator.remove();
                }
            }

            // Dropping empty lists keeps the invariant that every list in the map is non-empty.
            if (eachBufferLinkedList.isEmpty()) {
                bufferMapIterator.remove();
            }
        }

        //schedule calculation of criteria
        throttler.dataInvalidated();
    }

    /**
     * Runs the calculation synchronously on the caller's thread, passing the live ping buffer
     * rather than a snapshot.
     */
    @Deprecated
    public List<RequirementCriterionResult<?>> criterionResults() {
        return calculate(createData(pingBuffer));
    }

    /**
     * Uses associatedBand when the selected band is UNKNOWN, in ASSOCIATED mode, or when a custom
     * SSID selection matches the current association; otherwise it uses the selected band. The
     * analyzer's association flag is true only in the last two cases. For example, with a CUSTOM
     * filter whose SSID is in associatedSsids and a selected band equal to associatedBand,
     * associationOn is true and associatedBand is passed to the requirement.
     */
    List<RequirementCriterionResult<?>> calculate(MeasurementsData measurementsData) {
        FrequencyBand selectedFrequencyBand = getSelectedFrequencyBand();

        boolean associationOn = isAssociationModeOn() || currentSelectionsMatchAssociation();
        MeasurementsAnalysis measurementsAnalysis = measurementsAnalyzer.analyze(measurementsData, associationOn);

        if (FrequencyBand.UNKNOWN.equals(selectedFrequencyBand) || isAssociationModeOn() || currentSelectionsMatchAssociation()) {
            return requirementsService.getActiveRequirement().requirementCriterionResultsFor(measurementsAnalysis, associatedBand);
        } else {
            return requirementsService.getActiveRequirement().requirementCriterionResultsFor(measurementsAnalysis, selectedFrequencyBand);
        }
    }

    private boolean isAssociationModeOn() {
        return LiveRequirementSsidFilterType.ASSOCIATED.equals(liveRequirementSsidFilter.getLiveRequirementSsidFilterType());
    }

    /**
     * All conditions must hold; the null checks cover the time before the association listener's
     * first callback.
     */
    private boolean currentSelectionsMatchAssociation() {
        return LiveRequirementSsidFilterType.CUSTOM.equals(liveRequirementSsidFilter.getLiveRequirementSsidFilterType())
                && associatedSsids != null
                && associatedSsids.contains(liveRequirementSsidFilter.getCurrCustomSsidFilter())
                && associatedBand != null
                && associatedBand.equals(selectedFrequencyBand.get());
    }

    /**
     * Synchronized with push so the buffer map stays stable while it is read. The conversion
     * function is looked up for the unit of each list's oldest scanning. Passing NEITHER makes
     * getMeasurements return that unit's on-channel measurements without conversion.
     */
    synchronized MeasurementsData createData(List<Ping> pingBuffer) {
        List<Measurement> accessPointMeasurements = new ArrayList<>();
        WlanAdapter activeRequirementWlanAdapter = getActiveRequirementWlanAdapter();

        for (LinkedList<TimestampedScanning> scanningBufferList : scanningBufferMap.values()) {

            ConversionFunction inputFunction = getActualFunction(
                    functionFor(scanningBufferList.getFirst().scanning.getScanningUnit()));

            List<Measurement> measurements = getMeasurements(NormalizationAbility.NEITHER, inputFunction, scanningBufferList);
            accessPointMeasurements.addAll(measurements);

        }
        // The SSID filter's accepted-measurements specification, the grouping factory, the adapter
        // and the given ping list all go into the data used for analysis.
        return MeasurementsData.fromAccessPointMeasurementSpec(
                accessPointMeasurements,
                liveRequirementSsidFilter.getAcceptedMeasurementsSpecification(),
                groupingLogicFactory,
                activeRequirementWlanAdapter,
                pingBuffer
        );
    }

    /**
     * Only INPUT_AND_OUTPUT converts signal strengths through normalizeMeasurements; the other
     * three values return the on-channel measurements unchanged.
     */
    private List<Measurement> getMeasurements(NormalizationAbility normalizationAbility, ConversionFunction representativeFunction,
                                              List<TimestampedScanning> scanningBufferList) {
        if (normalizationAbility.equals(NormalizationAbility.INPUT_AND_OUTPUT)) {
            return normalizeMeasurements(representativeFunction, scanningBufferList);
        } else {
            return measurements(scanningBufferList).asList();
        }
    }

    /**
     * A function counts as known when it is non-null and not the identity function. For example,
     * an identity input function with a known representative function gives ONLY_OUTPUT.
     */
    private NormalizationAbility getNormalizationAbility(ConversionFunction inputFunction, ConversionFunction representativeFunction) {
        if (isKnown(inputFunction) && isKnown(representativeFunction)) {
            return NormalizationAbility.INPUT_AND_OUTPUT;
        } else if (isKnown(inputFunction) && isUnknown(representativeFunction)) {
            return NormalizationAbility.ONLY_INPUT;
        } else if (isUnknown(inputFunction) && isKnown(representativeFunction)) {
            return NormalizationAbility.ONLY_OUTPUT;
        } else {
            return NormalizationAbility.NEITHER;
        }
    }

    /**
     * Unwraps a caching wrapper, one level only, so the identity comparison in isUnknown sees the
     * underlying function.
     */
    private ConversionFunction getActualFunction(ConversionFunction candidate) {
        if (candidate instanceof CachingConversionFunction) {
            return ((CachingConversionFunction)candidate).getDelegate();
        }
        return candidate;
    }

    private ConversionFunction functionFor(ScanningUnit scanningUnit) {
        return wlanAdapterService.getConversionFunctionProvider().getFunction(scanningUnit);
    }

    /**
     * Keeps only measurements taken on the access point's channel. The dBm signal strength is cast
     * to int before conversion, which truncates toward zero, so -67.8 becomes -67. A null
     * conversion result skips the measurement. The rebuilt StationMeasurement keeps every other
     * field, and measurements without an access point measurement are dropped.
     */
    private List<Measurement> normalizeMeasurements(ConversionFunction function, List<TimestampedScanning> scanningBufferList) {
        List<Measurement> rawMeasurements = new ArrayList<>();

        for (TimestampedScanning scanning : scanningBufferList) {
            for (Measurement measurement : scanning.scanning.getMeasurements().asList()) {
                if (measurement.isMeasuredOnAccessPointChannel()) {
                    StationMeasurement inputStationMeasurement = measurement.getStationMeasurement();
                    Double convertedPower = function.convert((int) inputStationMeasurement.getSignalStrength().dBmValue());

                    if (convertedPower == null) {
                        continue;
                    }

                    StationMeasurement normalizedStationMeasurement =
                            new StationMeasurement(
                                    inputStationMeasurement.getTimestamp(),
                                    Power.dBm(convertedPower),
                                    inputStationMeasurement.getNoise(),
                                    inputStationMeasurement.getChannel(),
                                    inputStationMeasurement.getMimoData(),
                                    inputStationMeasurement.getInformationElementBytes());

                    AccessPointMeasurement inputAccessPointMeasurement = measurement.getAccessPointMeasurement();

                    if (inputAccessPointMeasurement != null) {
                        rawMeasurements.add(new DefaultMeasurement(inputAccessPointMeasurement, normalizedStationMeasurement));
                    }

                }
            }
        }

        return rawMeasurements;
    }

    private boolean isKnown(ConversionFunction function) {
        return !isUnknown(function);
    }

    /**
     * Null and the identity function are both treated as unknown conversions.
     */
    private boolean isUnknown(ConversionFunction function) {
        if (function == null)
            return true;

        return function.equals(IdentityConversionFunction.INSTANCE);
    }

    /**
     * Same channel filter as normalizeMeasurements, but the measurements are kept as they are.
     */
    private MeasurementList measurements(List<TimestampedScanning> scanningBufferList) {
        List<Measurement> convertedMeasurements = new ArrayList<>();

        for (TimestampedScanning scanning : scanningBufferList) {
            for (Measurement measurement : scanning.scanning.getMeasurements().asList()) {
                if (measurement.isMeasuredOnAccessPointChannel()) {
                    convertedMeasurements.add(measurement);
                }
            }
        }

        return new DefaultMeasurementList(convertedMeasurements);
    }

    public void addResultsListener(PushUpdateListener<List<RequirementCriterionResult<?>>> listener) {
        resultsUpdateSupport.addListener(listener);
    }

    public LiveRequirementSsidFilter getLiveRequirementSsidFilter() {
        return liveRequirementSsidFilter;
    }

    public String getRequirementName() {
        return activeRequirement().getDisplayName();
    }

    /**
     * One check per buffered unit, using the unit of its oldest scanning; units whose unwrapped
     * function is null or the identity function are returned.
     */
    public List<ScanningUnit> getScanningUnitsWithUnknownConversionFunction() {

        List<ScanningUnit> scanningUnits = new LinkedList<>();
        for (LinkedList<TimestampedScanning> scanningBufferList : scanningBufferMap.values()) {
            ScanningUnit unit = scanningBufferList.getFirst().scanning.getScanningUnit();
            ConversionFunction conversionFunction = getActualFunction(functionFor(unit));
            if (!isKnown(conversionFunction)) {
                scanningUnits.add(unit);
            }
        }
        return scanningUnits;
    }

    /**
     * Uses WlanAdapter.RAW_ADAPTER unless isSidekickConnected reports true, in which case the
     * adapter selected in the service is used.
     */
    public WlanAdapter getActiveRequirementWlanAdapter() {
        return isSidekickConnected()
                ? wlanAdapterService.getWlanAdapterSelection().getSelectedObject()
                : WlanAdapter.RAW_ADAPTER;
    }

    protected boolean isSidekickConnected() {
        return viewOffsetManager == null
                ? false //viewOffsetManager can be null in tests
                : viewOffsetManager.isSidekickConnected();
    }

    public void setActiveRequirementWlanAdapter(WlanAdapter wlanAdapter) {
        wlanAdapterService.getWlanAdapterSelection().select(wlanAdapter);
    }

    private Requirement activeRequirement() {
        return requirementsService.getActiveRequirement();
    }

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    /**
     * Returns a copy in HashSet iteration order, which has no defined sequence.
     */
    public List<String> getAllObservedSsidsSet() {
        return new ArrayList<>(allObservedSsidsSet);
    }

    /**
     * A ping equal to one already buffered is ignored, yet a recalculation is still scheduled. For
     * example, adding an eleventh distinct ping removes the oldest, keeping the size at
     * PING_BUFFER_LIMIT.
     */
    void addPingToBuffer(Ping ping) {
        if (!pingBuffer.contains(ping)) {
            pingBuffer.addLast(ping);

            if (pingBuffer.size() > PING_BUFFER_LIMIT) {
                pingBuffer.removeFirst();
            }
        }

        throttler.dataInvalidated();
    }

    /**
     * Releases the analyzer and the filter, and detaches the listener registered in the
     * constructor from the active survey controller.
     */
    public void cleanup() {
        measurementsAnalyzer.cleanup();
        liveRequirementSsidFilter.cleanup();
        activeSurveyManager.removeListener(activeSurveyListener);
    }

    /**
     * Pairs a scanning with its arrival time, taken from System.nanoTime when it is wrapped rather
     * than from the scanning itself; push compares this time against the expiry time.
     */
    class TimestampedScanning {

        final Scanning scanning;
        final long timestamp;

        public TimestampedScanning(Scanning scanning) {
            this.scanning = scanning;
            timestamp = System.nanoTime();
        }
    }

    public void removeResultsListener(PushUpdateListener<List<RequirementCriterionResult<?>>> listener) {
        resultsUpdateSupport.removeListener(listener);
    }

    public FrequencyBand getSelectedFrequencyBand() {
        return selectedFrequencyBand.get();
    }

    /**
     * Changing the band does not trigger a recalculation here; the new value is used by the next
     * calculate call.
     */
    public void setSelectedFrequencyBand(FrequencyBand frequencyBand) {
        this.selectedFrequencyBand.set(frequencyBand);
    }

    /**
     * Null until the first association callback, and UNKNOWN when there are zero associations or
     * they span several bands.
     */
    public FrequencyBand getAssociatedFrequencyBand() {
        return associatedBand;
    }
}
