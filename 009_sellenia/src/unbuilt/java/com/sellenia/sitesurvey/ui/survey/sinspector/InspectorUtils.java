/*
 * Supports an inspector view of Wi-Fi survey data by sorting spectra, scannings and measurements
 * by time, sorting spectra into the 2.4, 5 and 6 GHz bands, and working out zoom windows and
 * per-band frequency intervals. It also groups raw measurements into InspectorRadio objects and
 * averages their signal and noise into each radio's power value. Update tasks are deferred while
 * the model's suspend counter is non-zero and throttled per task id. The three static task maps
 * hold that per-id state, and deferred runs come back to the JavaFX thread via Platform.runLater.
 * MAP_BAND_FREQUENCY_INTERVAL stays empty, and built-in defaults are used, until
 * updateRegulatoryDomainDependentInfo or resetToDefault fills it; every access locks the map
 * itself.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.math.series.Average;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AbstractBatchMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.LiveBatchMeasurementGrouper;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericMeasurement;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectorUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(InspectorUtils.class);
    /**
     * One worker thread that only waits out the remaining throttle time and then hands the task to
     * Platform.runLater, so throttled tasks themselves run on the JavaFX thread, not here.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "SInspectorUtils.delaySchaduler"));

    /**
     * Band edges in MHz, used only by the default intervals; the 5 GHz default is split into two
     * intervals with a gap between FIVE_BAND_MID_I and FIVE_BAND_MID_II.
     */
    private static final int TWO_P_FOUR_BAND_START = 2400;
    private static final int TWO_P_FOUR_BAND_END = 2495;
    private static final int FIVE_BAND_START = 5160;
    private static final int FIVE_BAND_MID_I = 5332;
    private static final int FIVE_BAND_MID_II = 5488;
    private static final int FIVE_BAND_END = 5837;
    private static final int SIX_BAND_START = 5950;
    private static final int SIX_BAND_END = 7125;

    /**
     * Time of the last actual run per task id, taken from the model's time source; written only
     * when a task really runs, not when it is deferred.
     */
    private static final Map<String, TimePoint> lastExecutionById = new HashMap<>();
    /**
     * Task ids waiting for the suspend counter to reach zero; only the first Runnable registered
     * for an id is kept, and later requests with that id are dropped until it runs.
     */
    final static Map<String, Runnable> suspendedTasksById = new HashMap<>();
    /**
     * Task ids already scheduled on the executor to wait out their throttle interval; used to drop
     * repeat requests in the meantime.
     */
    private static final Map<String, Runnable> delayedTasksById = new HashMap<>();

    /**
     * Shared result sets for getFrequencyBands, unmodifiable so no caller can change the value
     * returned to other callers.
     */
    private final static Set<FrequencyBand> TWO_AND_FIVE_BANDS_SET = Collections
        .unmodifiableSet(CollectionUtils.hashSetFrom(FrequencyBand.TWO, FrequencyBand.FIVE));
    private final static Set<FrequencyBand> FIVE_AND_SIX_BANDS_SET = Collections
        .unmodifiableSet(CollectionUtils.hashSetFrom(FrequencyBand.FIVE, FrequencyBand.SIX));
    private final static Set<FrequencyBand> ALL_BANDS_SET = Collections
        .unmodifiableSet(CollectionUtils.hashSetFrom(FrequencyBand.TWO, FrequencyBand.FIVE, FrequencyBand.SIX));
    private final static Set<FrequencyBand> TWO_BAND_SET = Collections.singleton(FrequencyBand.TWO);
    private final static Set<FrequencyBand> FIVE_BAND_SET = Collections.singleton(FrequencyBand.FIVE);
    private final static Set<FrequencyBand> SIX_BAND_SET = Collections.singleton(FrequencyBand.SIX);

    /**
     * The two thresholds that split bands: below 5 GHz is 2.4 GHz, 5 to 5.9 GHz is 5 GHz, above
     * 5.9 GHz is 6 GHz.
     */
    private final static Frequency FIVE_GHZ = Frequency.gigaHertz(5);
    private final static Frequency FIVE_POINT_NINE_GHZ = Frequency.gigaHertz(5.9);

    public final static ThemeIcon ZOOM_MINUS_CURSOR = ThemeIcon.CURSOR_ZOOM_MINUS;
    public final static ThemeIcon ZOOM_PLUS_CURSOR = ThemeIcon.CURSOR_ZOOM_PLUS;

    /**
     * Empty until updateRegulatoryDomainDependentInfo or resetToDefault fills it with all three
     * bands; all reads and writes here synchronize on the map.
     */
    public final static Map<FrequencyBand, List<FrequencyInterval>> MAP_BAND_FREQUENCY_INTERVAL = new HashMap<>();
    /**
     * Added on both sides of the whole-band span, but only when MAP_BAND_FREQUENCY_INTERVAL is
     * filled; the default path is unpadded.
     */
    private static final Frequency PADDING_FREQUENCY_MHZ = Frequency.megaHertz(10);

    /**
     * Zoom widths per band, widest first. getZoomInterval steps to the next entry and wraps, so
     * for FIVE a 100 MHz focus gives 40 MHz; a focus length not in the list gives index -1 and so
     * the first entry.
     */
    private static final Map<FrequencyBand, List<Frequency>> ZOOM_INTERVALS = Map.of(
        FrequencyBand.TWO, List.of(InspectorModel.ZOOM_IN_INTERVAL_40),
        FrequencyBand.FIVE, List.of(InspectorModel.ZOOM_IN_INTERVAL_100, InspectorModel.ZOOM_IN_INTERVAL_40),
        FrequencyBand.SIX, List.of(
            InspectorModel.ZOOM_IN_INTERVAL_180,
            InspectorModel.ZOOM_IN_INTERVAL_100,
            InspectorModel.ZOOM_IN_INTERVAL_60
        )
    );

    //can be disabled via disableSuspendSystem()
    private static boolean suspendSystemEnabled = true;

    /**
     * Sorts in place, ascending by the start of each spectrum's time interval.
     */
    public static void sortSpectrumsByTime(List<Spectrum> spectrums) {
        spectrums.sort(Comparator.comparing(spectrum -> spectrum.getTimeInterval().start()));
    }

    public static void sortScanningsByTime(List<InspectorScanning> scannings) {
        scannings.sort(Comparator.comparing(scanning -> scanning.getScanning().getTimeInterval().start()));
    }

    public static void sortMeasurementsByTime(List<Measurement> measurements) {
        measurements.sort(Comparator.comparing(GenericMeasurement::getTimestamp));
    }

    /**
     * A part can be on more than one band because the tests overlap: a part spanning 5.8 to 6.1
     * GHz passes both the FIVE and the SIX test. Any band other than SIX or FIVE uses the 2.4 GHz
     * test.
     */
    public static boolean isOnBand(SpectrumPart spectrumPart, FrequencyBand frequencyBand) {
        if (FrequencyBand.SIX.equals(frequencyBand)) {
            return spectrumPart.getFrequencyInterval().high().greaterThan(FIVE_POINT_NINE_GHZ);
        } else if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return spectrumPart.getFrequencyInterval().high().greaterThan(FIVE_GHZ) &&
                spectrumPart.getFrequencyInterval().low().lessThan(FIVE_POINT_NINE_GHZ);
        } else {
            return spectrumPart.getFrequencyInterval().low().lessThan(FIVE_GHZ);
        }
    }

    /**
     * Chooses the set from where the interval's high and low ends fall against 5 and 5.9 GHz. For
     * example, 2.4 to 6.0 GHz has a high above 5.9 GHz and a low at or below 5 GHz, so it gives
     * all three bands. All tests are strict, so a high end of exactly 5 GHz matches no branch and
     * gives the empty set.
     */
    public static Set<FrequencyBand> getFrequencyBands(Spectrum spectrum) {
        if (spectrum.getFrequencyInterval().high().greaterThan(FIVE_POINT_NINE_GHZ)) {
            if (spectrum.getFrequencyInterval().low().greaterThan(FIVE_POINT_NINE_GHZ)) {
                return SIX_BAND_SET;
            } else if (spectrum.getFrequencyInterval().low().greaterThan(FIVE_GHZ)) {
                return FIVE_AND_SIX_BANDS_SET;
            }
            return ALL_BANDS_SET;
        } else if (spectrum.getFrequencyInterval().high().greaterThan(FIVE_GHZ)) {
            if (spectrum.getFrequencyInterval().low().greaterThan(FIVE_GHZ)) {
                return FIVE_BAND_SET;
            }
            return TWO_AND_FIVE_BANDS_SET;
        } else if (spectrum.getFrequencyInterval().high().lessThan(FIVE_GHZ)) {
            return TWO_BAND_SET;
        }
        return Collections.emptySet();
    }

    /**
     * Passes -1 as the interval, which runIfValidRunInterval treats as no throttling because it
     * only throttles for values above zero.
     */
    public static void runWhenSuspendCtrIsZero(final InspectorModel model, final String taskId, final Runnable task) {
        runWhenSuspendCtrIsZero(model, taskId, task, -1L);
    }

    /**
     * Runs the given task if suspend counter is zero. Otherwise registers the task
     * to run when suspend counter reaches zero.
     */
    public static void runWhenSuspendCtrIsZero(final InspectorModel model, final String taskId, final Runnable task, long millisecondsBetweenRuns) {
        // A non-zero counter means updates are suspended. The task is stored once per id, and a
        // listener is added that reacts to the first change to zero.
        if (model.suspendUpdatesCtr().get() != 0) {
            //update request already scheduled, discard
            if (suspendedTasksById.containsKey(taskId)) {
                // Dropping the request here means a newer Runnable with the same id never replaces
                // the one already waiting.
                return;
            }
            suspendedTasksById.put(taskId, task);
            model.suspendUpdatesCtr().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    if (newValue.intValue() == 0) {
                        // Removing the listener and the map entry makes this one-shot, so the next
                        // request with this id can register again.
                        model.suspendUpdatesCtr().removeListener(this);
                        suspendedTasksById.remove(taskId);
                        // Even after suspension ends, the task still passes through the throttle
                        // check.
                        runIfValidRunInterval(model, taskId, task, millisecondsBetweenRuns);
                    }
                }
            });
        } else {
            //run immediately
            runIfValidRunInterval(model, taskId, task, millisecondsBetweenRuns);
        }
    }

    /**
     * Runs the task now unless it ran less than millisecondsBetweenRuns ago. In that case it
     * schedules one delayed retry for the missing time and drops further requests with the same id
     * until that retry starts.
     */
    static void runIfValidRunInterval(final InspectorModel model, final String taskId, final Runnable task, long millisecondsBetweenRuns) {
        // Time comes from the model's time source, not the system clock, so throttling follows
        // whatever clock the model provides.
        final TimePoint now = model.timeSourceProperty().get().now();
        final long nowL = now.asJavaUtilDate().getTime();
        boolean timeoutAllowed = true;

        // Throttling applies only while the suspend system is enabled and the interval is
        // positive; the first run of an id is never throttled.
        if (suspendSystemEnabled && millisecondsBetweenRuns > 0) {
            final TimePoint lastRun = lastExecutionById.get(taskId);
            if (lastRun != null) {
                final long lastRunL = lastRun.asJavaUtilDate().getTime();
                // Example: interval 500 ms, last run at 1000 ms, now 1200 ms; 200 is less than
                // 500, so the task is put off for 500 - 200 = 300 ms.
                if (nowL - lastRunL < millisecondsBetweenRuns) {
                    timeoutAllowed = false;
                    //already scheduled, discard
                    if (delayedTasksById.containsKey(taskId)) {
                        return;
                    }
                    delayedTasksById.put(taskId, task);

                    //wait the missing time if this task is repeated too often
                    executor.schedule(() -> {
                        Platform.runLater(() -> {
                            // Cleared on the JavaFX thread before re-entry, so the re-entered call
                            // can itself schedule a new delay if needed.
                            delayedTasksById.remove(taskId);
                            runWhenSuspendCtrIsZero(model, taskId, task, millisecondsBetweenRuns);
                        });
                    }, millisecondsBetweenRuns - (nowL - lastRunL), TimeUnit.MILLISECONDS);
                }
            }
        }
        if (timeoutAllowed) {
            // The time is recorded before the task runs, so if the task asks for itself again it
            // is throttled against this run.
            lastExecutionById.put(taskId, now);
            task.run();
        }
    }

    /**
     * Returns the next zoom interval centered on the given frequency, moved to the edge of
     * an overlapped band interval, if zooming is enabled and possible.
     */
    public static Optional<FrequencyInterval> getZoomCandidateCenteredOnIfApplicable(
        final InspectorModel model, FrequencyBand band, final InspectorFrequencyIntervalHelper helper, final Frequency frequency
    ) {
        // No zoom when zooming is disabled or the focus is already at the narrowest width for this
        // band.
        if (!model.zoomEnabledProperty().get() || !canZoomFurther(model, band)) {
            return Optional.empty();
        }
        Frequency selectedFocusFrequencyIntervalSize = getZoomInterval(model, band);
        // Builds a window of the next zoom width centred on the frequency, for example 5500 MHz at
        // 40 MHz gives 5480 to 5500 to 5520, that is 5480 to 5520 MHz.
        Frequency halfSelectedFocusFrequencyIntervalSize = selectedFocusFrequencyIntervalSize.divideBy(2.0);

        FrequencyInterval selectedInterval = new FrequencyInterval(
            frequency.minus(halfSelectedFocusFrequencyIntervalSize),
            frequency.plus(halfSelectedFocusFrequencyIntervalSize)
        );

        // Each helper interval is checked in turn, and the window is moved, keeping its width, so
        // it no longer crosses that interval's edge. With the 5 GHz default interval 5160 to 5332
        // MHz, a 40 MHz window at 5330 (5310 to 5350) crosses the high edge and becomes 5292 to
        // 5332. A later interval can move the window again.
        for (FrequencyInterval frequencyInterval : helper.getIntervals()) {
            //if the interval is overlapping, move it, maintain the length
            if (selectedInterval.low().isBelow(frequencyInterval.high()) && selectedInterval.high().isAbove(frequencyInterval.high())) {
                selectedInterval = new FrequencyInterval(frequencyInterval.high().minus(selectedFocusFrequencyIntervalSize), frequencyInterval.high());
            } else if (selectedInterval.low().isBelow(frequencyInterval.low()) && selectedInterval.high().isAbove(frequencyInterval.low())) {
                selectedInterval = new FrequencyInterval(frequencyInterval.low(), frequencyInterval.low().plus(selectedFocusFrequencyIntervalSize));
            }
        }

        return Optional.of(selectedInterval);
    }

    /**
     * True unless the current focus length equals the last width in the list; a length not found
     * in the list gives index -1 and still allows zooming.
     */
    public static boolean canZoomFurther(final InspectorModel model, FrequencyBand band) {
        final Frequency frequencyIntervalFrequency = model.focusFrequencyIntervalProperty(band).get().length();
        return !(ZOOM_INTERVALS.get(band).indexOf(frequencyIntervalFrequency) == ZOOM_INTERVALS.get(band).size() - 1);
    }

    /**
     * Next width after the current one, wrapping from the last back to the first; an unknown
     * length gives (-1 + 1) % size = 0, the widest.
     */
    private static Frequency getZoomInterval(final InspectorModel model, FrequencyBand band) {
        final Frequency frequencyIntervalFrequency = model.focusFrequencyIntervalProperty(band).get().length();
        final int currentIntervalIndex = ZOOM_INTERVALS.get(band).indexOf(frequencyIntervalFrequency);
        final int intervalsSize = ZOOM_INTERVALS.get(band).size();
        return ZOOM_INTERVALS.get(band).get((currentIntervalIndex + 1) % intervalsSize);
    }

    /**
     * Builds one InspectorScanning for a single scanning. Measurements whose access point
     * measurement already belongs to a radio known to the factory go to that radio. The rest are
     * grouped by the grouper against the radios in the three lists, and new radios are created for
     * ids not found there.
     */
    public static InspectorScanning createInspectorScanning(
        final Scanning scanning,
        List<InspectorRadio> radios,
        List<InspectorRadio> moreRadios,
        List<InspectorRadio> otherRadios,
        final InspectorRadioFactory factory,
        final LiveBatchMeasurementGrouper grouper
    ) {
        // Start time is taken only for the debug timing log at the end.
        final long start = System.nanoTime();

        Map<InspectorRadio, List<Measurement>> measurementsByRadio = new HashMap<>();

        int measurementsOld = 0;
        int measurementsNew = 0;

        // Keeps only measurements made on the access point's channel, keyed by their
        // AccessPointMeasurement.
        final Map<AccessPointMeasurement, List<Measurement>> measurementsByApm = groupMeasurementsByApmsFiltered(Stream.of(scanning));

        //add already existing radios
        Map<InspectorRadio, List<Measurement>> groupedMeasurements = filterApms(measurementsByApm, factory);

        for (InspectorRadio radio : groupedMeasurements.keySet()) {
            measurementsByRadio.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(groupedMeasurements.get(radio));
            measurementsOld += groupedMeasurements.get(radio).size();
        }

        //group measurements of unknown APs
        final Map<ID, InspectorRadio> availableRadios = Stream.of(radios, moreRadios, otherRadios)
            .flatMap(List::stream)
            .collect(Collectors.toMap(r -> r.getRadio().getId(), r -> r));

        groupedMeasurements = groupMeasurements(grouper, measurementsByApm, availableRadios, factory);

        for (InspectorRadio radio : groupedMeasurements.keySet()) {
            measurementsByRadio.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(groupedMeasurements.get(radio));
            measurementsNew += groupedMeasurements.get(radio).size();
        }

        // Each radio's list may mix measurements from both grouping steps, so it is sorted by
        // timestamp afterwards.
        for (List<Measurement> measurements : measurementsByRadio.values()) {
            InspectorUtils.sortMeasurementsByTime(measurements);
        }

        if (LOGGER.isDebugEnabled()) {
            // "old" counts measurements matched to radios the factory already had; "new" counts
            // those assigned by the grouper.
            LOGGER.debug("Grouping took: " + (System.nanoTime() - start) / 1_000_000 + " ms, new/old: " + measurementsNew + "/" + measurementsOld);
        }

        return new InspectorScanning(scanning, measurementsByRadio);

    }

    /**
     * Same grouping as createInspectorScanning, but over every scanning of the track's scanning
     * unit. The measurements are then split back into one InspectorScanning per scanning, in the
     * order the recording's iterator gives.
     */
    public static List<InspectorScanning> createInspectorScannings(
        final Recording recording,
        final Track track,
        final InspectorRadioFactory factory,
        final LiveBatchMeasurementGrouper grouper
    ) {
        final long start = System.nanoTime();

        Map<InspectorRadio, List<Measurement>> measurementsByRadio = new HashMap<>();

        int measurementsOld = 0;
        int measurementsNew = 0;

        // First pass over the recording: collects all on-channel measurements of the track's
        // scanning unit.
        final Map<AccessPointMeasurement, List<Measurement>> measurementsByApm = groupMeasurementsByApmsFiltered(recording.scannings(track.getScanningUnit()));

        //add already existing radios
        Map<InspectorRadio, List<Measurement>> groupedMeasurements = filterApms(measurementsByApm, factory);

        for (InspectorRadio radio : groupedMeasurements.keySet()) {
            measurementsByRadio.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(groupedMeasurements.get(radio));
            measurementsOld += groupedMeasurements.get(radio).size();
        }

        // Starts empty, so every radio id suggested by the grouper creates a new radio here. Later
        // suggestions with the same id then reuse it, because groupMeasurements adds each new
        // radio to this map.
        final Map<ID, InspectorRadio> availableRadios = new HashMap<>();

        groupedMeasurements = groupMeasurements(grouper, measurementsByApm, availableRadios, factory);

        for (InspectorRadio radio : groupedMeasurements.keySet()) {
            measurementsByRadio.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(groupedMeasurements.get(radio));
            measurementsNew += groupedMeasurements.get(radio).size();
        }

        // Reverse lookup used to split the grouped measurements back into their scannings; it
        // relies on Measurement equality and hashing.
        final Map<Measurement, InspectorRadio> radioByMeasurement = new HashMap<>();
        for (InspectorRadio radio : measurementsByRadio.keySet()) {
            for (Measurement measurement : measurementsByRadio.get(radio)) {
                radioByMeasurement.put(measurement,radio);
            }
        }

        List<InspectorScanning> result = new ArrayList<>();
        // Second pass over the same scannings. Measurements that were filtered out earlier
        // (off-channel or unknown channel) have no radio and are left out.
        Iterator<Scanning> iterator = recording.scanningIterator(track.getScanningUnit());
        while (iterator.hasNext()) {
            Map<InspectorRadio, List<Measurement>> measurements = new HashMap<>();
            Scanning scanning = iterator.next();
            for (Measurement measurement : scanning.getMeasurements()) {
                InspectorRadio radio = radioByMeasurement.get(measurement);
                if (radio != null) {
                    measurements.computeIfAbsent(radio, r -> new ArrayList<>()).add(measurement);
                }
            }
            for (List<Measurement> groupedMeasurementsByRadio : measurements.values()) {
                InspectorUtils.sortMeasurementsByTime(groupedMeasurementsByRadio);
            }
            // Every scanning yields an entry, even when none of its measurements belong to a
            // radio.
            result.add(new InspectorScanning(scanning, measurements));
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Grouping took: " + (System.nanoTime() - start) / 1_000_000 + " ms, new/old: " + measurementsNew + "/" + measurementsOld);
        }

        return result;
    }

    /**
     * Collects measurements from all given scannings under their AccessPointMeasurement key, so
     * measurements sharing an equal key end up in one list; measurements not taken on the access
     * point's channel are skipped.
     */
    private static Map<AccessPointMeasurement, List<Measurement>> groupMeasurementsByApmsFiltered(Stream<Scanning> scannings) {
        final Map<AccessPointMeasurement, List<Measurement>> measurementsByApm = new HashMap<>();
        scannings.forEach(scanning -> {
            Iterator<Measurement> iter = scanning.measurements();
            while (iter.hasNext()) {
                Measurement m = iter.next();
                //skip measurements not measured on the AP's channel
                if (!m.isMeasuredOnAccessPointChannel()) {
                    continue;
                }
                measurementsByApm.computeIfAbsent(m.getAccessPointMeasurement(), apm -> new LinkedList<>()).add(m);
            }
        });
        return measurementsByApm;
    }

    /**
     * Mutates the given map through its iterator. Entries whose access point measurement the
     * factory maps to an existing radio are moved into the result, and entries with a null or
     * unknown channel are dropped. Only the other entries stay behind for the grouper.
     */
    private static Map<InspectorRadio, List<Measurement>> filterApms(
        Map<AccessPointMeasurement, List<Measurement>> measurementsByApm, final InspectorRadioFactory factory
    ) {
        Map<InspectorRadio, List<Measurement>> groupedMeasurements = new HashMap<>();
        final Iterator<AccessPointMeasurement> apmIter = measurementsByApm.keySet().iterator();
        while (apmIter.hasNext()) {
            final AccessPointMeasurement apm = apmIter.next();
            InspectorRadio radio = factory.findExistingRadioByMeasurement(apm);
            if (radio != null) {
                groupedMeasurements.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(measurementsByApm.get(apm));
                // Removing through the iterator avoids ConcurrentModificationException while still
                // looping over the key set.
                apmIter.remove();
                continue;
            }
            //discard AP Measurements with unknown channel
            if (apm.getChannel() == null || !apm.getChannel().isKnown()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Discarding measurement with unknown channel: " + apm);
                }
                apmIter.remove();
                continue;
            }
        }
        return groupedMeasurements;
    }

    /**
     * For each grouper suggestion, looks up the radio by its assigned id. If none exists, it
     * builds a new MeasuredWifiRadio holding the access point measurement and has the factory wrap
     * it. Otherwise it adds the measurement to the existing radio only if not already present. New
     * radios are put into availableRadios so later suggestions with the same id join them.
     */
    private static Map<InspectorRadio, List<Measurement>> groupMeasurements(
        final LiveBatchMeasurementGrouper grouper, Map<AccessPointMeasurement, List<Measurement>> measurementsByApm,
        Map<ID, InspectorRadio> availableRadios, final InspectorRadioFactory radioFactory
    ) {
        Map<InspectorRadio, List<Measurement>> result = new HashMap<>();
        for (AbstractBatchMeasurementGrouper.MatchInfo matchInfo : grouper.suggestGroups(measurementsByApm.keySet(), false)) {
            final AccessPointMeasurement apm = matchInfo.accessPointMeasurement();
            final ID radioId = matchInfo.assignedRadioId();
            InspectorRadio radio = availableRadios.get(radioId);
            if (radio == null) {
                final MeasuredWifiRadio wifiRadio = new MeasuredWifiRadio(radioId);
                wifiRadio.addMeasurement(apm);
                radio = radioFactory.createRadio(wifiRadio);
                availableRadios.put(radioId, radio);
            } else {
                //add to radio if it does not contain the measurement yet
                if (!radio.getRadio().contains(apm)) {
                    radioFactory.addToRadio(radio, apm);
                }
            }
            // All measurements of that access point measurement are credited to the chosen radio.
            result.computeIfAbsent(radio, r -> new ArrayList<>()).addAll(measurementsByApm.get(apm));
        }
        return result;
    }

    /**
     * Uses the regulatory-domain intervals once the map is filled, otherwise the built-in
     * defaults. With a clipping interval, each band interval is intersected with it and empty
     * intersections are dropped. For example, the 5 GHz defaults clipped to 5300 to 5500 MHz give
     * 5300 to 5332 and 5488 to 5500.
     */
    public static List<FrequencyInterval> getFrequencyIntervalsByBand(
        FrequencyBand frequencyBand, Optional<FrequencyInterval> optionalFrequencyIntervalInsideBand
    ) {
        final List<FrequencyInterval> frequencyIntervals;
        // Only the choice of list is made under the lock; the intersection work runs after it is
        // released.
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            if (MAP_BAND_FREQUENCY_INTERVAL.isEmpty()) {
                frequencyIntervals = getDefaultFrequencyIntervalsByBand(frequencyBand);
            } else {
                frequencyIntervals = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand);
            }
        }
        if (optionalFrequencyIntervalInsideBand.isPresent()) {
            List<FrequencyInterval> intersectionFrequencyIntervals = new ArrayList<>();
            for (FrequencyInterval frequencyInterval : frequencyIntervals) {
                FrequencyInterval intersectionFrequencyInterval = frequencyInterval.intersectionWith(
                    optionalFrequencyIntervalInsideBand.get()
                );
                if (intersectionFrequencyInterval != null) {
                    intersectionFrequencyIntervals.add(intersectionFrequencyInterval);
                }
            }
            return intersectionFrequencyIntervals;
        }
        return frequencyIntervals;
    }

    /**
     * Builds a new list on each call; a band other than the three handled gives an empty list.
     */
    private static List<FrequencyInterval> getDefaultFrequencyIntervalsByBand(FrequencyBand frequencyBand) {
        List<FrequencyInterval> result = new ArrayList<>();
        if (frequencyBand == FrequencyBand.FIVE) {
            result.add(new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_START), Frequency.megaHertz(FIVE_BAND_MID_I)));
            result.add(new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_MID_II), Frequency.megaHertz(FIVE_BAND_END)));
        } else if (frequencyBand == FrequencyBand.TWO) {
            result.add(new FrequencyInterval(Frequency.megaHertz(TWO_P_FOUR_BAND_START), Frequency.megaHertz(TWO_P_FOUR_BAND_END)));
        } else if (frequencyBand == FrequencyBand.SIX) {
            result.add(new FrequencyInterval(Frequency.megaHertz(SIX_BAND_START), Frequency.megaHertz(SIX_BAND_END)));
        }
        return result;
    }

    /**
     * With a filled map, spans from the low end of the smallest interval to the high end of the
     * largest, using the intervals' natural order, padded by 10 MHz on each side. If that band's
     * list is empty, the Optional get throws NoSuchElementException.
     */
    public static FrequencyInterval getWholeFrequencyIntervalByBand(FrequencyBand frequencyBand) {
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            if (MAP_BAND_FREQUENCY_INTERVAL.isEmpty()) {
                return getDefaultWholeFrequencyIntervalByBand(frequencyBand);
            }
            Frequency startFrequency = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand).stream()
                .min(Comparator.naturalOrder())
                .get()
                .low();
            Frequency endFrequency = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand).stream()
                .max(Comparator.naturalOrder())
                .get()
                .high();
            return new FrequencyInterval(startFrequency.minus(PADDING_FREQUENCY_MHZ), endFrequency.plus(PADDING_FREQUENCY_MHZ));
        }
    }

    /**
     * Unpadded spans. The 5 GHz span covers the gap between the two default 5 GHz intervals, and
     * any band other than FIVE or TWO gets the 6 GHz span.
     */
    private static FrequencyInterval getDefaultWholeFrequencyIntervalByBand(FrequencyBand frequencyBand) {
        if (frequencyBand == FrequencyBand.FIVE) {
            return new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_START), Frequency.megaHertz(FIVE_BAND_END));
        } else if (frequencyBand == FrequencyBand.TWO) {
            return new FrequencyInterval(Frequency.megaHertz(TWO_P_FOUR_BAND_START), Frequency.megaHertz(TWO_P_FOUR_BAND_END));
        }
        return new FrequencyInterval(Frequency.megaHertz(SIX_BAND_START), Frequency.megaHertz(SIX_BAND_END));
    }

    /**
     * Recomputes power values for the radios of every band in InspectorModel.FREQUENCY_BANDS.
     */
    public static void updateSignalPowers(final InspectorModel model, final ViewOffsetManager viewOffsetManager) {
        for (FrequencyBand frequencyBand : InspectorModel.FREQUENCY_BANDS) {
            updateSignalPowers(model, frequencyBand, viewOffsetManager);
        }
    }

    /**
     * For each radio of the band, averages all its measurements in the selected scannings. Only if
     * there are none does it fall back to the focused scannings up to the focus time. The
     * resulting RadioPowerValue records which source was used and, for the fallback, the time
     * offset.
     */
    private static void updateSignalPowers(
        final InspectorModel model, FrequencyBand frequencyBand, final ViewOffsetManager viewOffsetManager
    ) {
        final List<InspectorScanning> focusedScannings = model.focusedScanningsProperty();
        final List<InspectorScanning> selectedScannings = model.selectedScanningsProperty();
        final List<InspectorRadio> radios = model.radiosProperty(frequencyBand);
        final InspectorFocus focus = model.focusTimeProperty().get();
        final TimePoint focusTime = focus == null ? null : focus.getFocus();
        for (InspectorRadio radio : radios) {
            boolean dataFromSelectedScannings = false;
            // The noise average is fed alongside the signal average but, unlike it, is never reset
            // below, so in the fallback path it accumulates over every focused scanning used.
            Average signalStrengthAverage = new Average();
            Average noiseAverage = new Average();

            //first check the selected range
            for (InspectorScanning inspectorScanning : selectedScannings) {
                final List<Measurement> measurements = inspectorScanning.getMeasurementsByRadio().get(radio);
                if (measurements == null) {
                    continue;
                }
                for (Measurement measurement : measurements) {
                    dataFromSelectedScannings = true;
                    updateSignalPowersAverage(measurement, inspectorScanning, frequencyBand, signalStrengthAverage, noiseAverage, viewOffsetManager);
                }
            }
            long timeOffset = 0;
            //if the selected range had no signals for this radio, use the focused data
            if (!dataFromSelectedScannings) {
                for (InspectorScanning inspectorScanning : focusedScannings) {
                    // Stops at the first scanning that starts after the focus time; this relies on
                    // focusedScannings being ordered by start time. Without a focus time, all
                    // focused scannings are used.
                    if (focusTime != null && inspectorScanning.getScanning().getTimeInterval().start().isAfter(focusTime)) {
                        break;
                    }
                    final List<Measurement> measurements = inspectorScanning.getMeasurementsByRadio().get(radio);
                    if (measurements == null) {
                        continue;
                    }
                    // Overwritten for each scanning with data, so it ends up measured from the end
                    // of the last such scanning before the focus.
                    timeOffset = focusTime == null ? 0L : Math.abs(TimeUtil.offset(inspectorScanning.getScanning().getTimeInterval().end(), focusTime));
                    // Resetting here leaves the signal average holding only the last focused
                    // scanning at or before the focus time that has data for this radio.
                    signalStrengthAverage.reset();
                    for (Measurement measurement : measurements) {
                        updateSignalPowersAverage(measurement, inspectorScanning, frequencyBand, signalStrengthAverage, noiseAverage, viewOffsetManager);
                    }
                }
            }
            // A non-finite signal average gives UNKNOWN; a non-finite noise average alone only
            // makes the noise part UnknownPower.
            if (Double.isFinite(signalStrengthAverage.getValue())) {
                radio.powerValueProperty().set(new RadioPowerValue(Power.dBm(signalStrengthAverage.getValue()),
                    Double.isFinite(noiseAverage.getValue()) ? Power.dBm(noiseAverage.getValue()) : UnknownPower.getInstance(), dataFromSelectedScannings, timeOffset));
            } else {
                radio.powerValueProperty().set(RadioPowerValue.UNKNOWN);
            }
        }
    }

    /**
     * Adds one measurement to the two running averages. Signal strength is first adjusted by the
     * view offset manager for the measurement's channel and the scanning's unit.
     */
    private static void updateSignalPowersAverage(
        final Measurement measurement, final InspectorScanning inspectorScanning,
        final FrequencyBand frequencyBand,
        final Average signalStrengthAverage,
        final Average noiseAverage,
        final ViewOffsetManager viewOffsetManager
    ) {
        final ScanningUnit scanningUnit = inspectorScanning.getScanning().getScanningUnit();
        final Power signalStrength = viewOffsetManager.offsetSurveyInspector(measurement.getStationMeasurement().getSignalStrength(), measurement.getStationMeasurement().getChannel(), scanningUnit);
        // Adjusted values below -100 dBm are left out, for example -101 dBm is skipped while -100
        // dBm counts.
        if (signalStrength.dBmValue() >= -100) {
            signalStrengthAverage.update(signalStrength.dBmValue());
        }
        Power noise = measurement.getStationMeasurement().getNoise();
        // Noise is used without the view offset and only when present and known.
        if (noise != null && noise.isKnown()) {
            noiseAverage.update(noise.dBmValue());
        }
    }

    /**
     * Text node whose fill is the current theme's text colour at the time of the call; it does not
     * change later with the theme.
     */
    public static Text createTooltipText(final String text, boolean bold) {
        Text textValue = new Text();
        textValue.setFont(bold ? InspectorStyle.MEDIUM_BOLD_FONT : InspectorStyle.MEDIUM_FONT);
        textValue.setText(text);
        textValue.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        return textValue;
    }

    /**
     * Rebuilds MAP_BAND_FREQUENCY_INTERVAL from the channels the regulatory domain allows, split
     * by band.
     */
    public static void updateRegulatoryDomainDependentInfo(final RegulatoryDomain regulatoryDomain) {
        final ChannelSet allowed2GhzChannels = regulatoryDomain.getAllAllowedChannels().filter(c -> c.getFrequencyBand().equals(FrequencyBand.TWO));
        final ChannelSet allowed5GhzChannels = regulatoryDomain.getAllAllowedChannels().filter(c -> c.getFrequencyBand().equals(FrequencyBand.FIVE));
        final ChannelSet allowed6GhzChannels = regulatoryDomain.getAllAllowedChannels().filter(c -> c.getFrequencyBand().equals(FrequencyBand.SIX));

        // A single span from the low end of the lowest allowed 2.4 GHz channel to the high end of
        // the highest.
        final FrequencyInterval band2IntervalDomain = new FrequencyInterval(allowed2GhzChannels.lowest().getFrequencyInterval().low(),
            allowed2GhzChannels.highest().getFrequencyInterval().high());
        // 5 GHz gets one interval for each gapless channel set that contains at least one allowed
        // channel. 2.4 and 6 GHz get a single span from the lowest to the highest allowed channel,
        // and 6 GHz keeps the built-in range when it has no allowed channel.
        final List<FrequencyInterval> band5IntervalDomain = ChannelSet.KNOWN_GAPLESS_5G_CHANNELS_SETS.stream()
            .filter(c -> c.channels().stream().anyMatch(allowed5GhzChannels::contains))
            .map(c -> new FrequencyInterval(getIntervalStartFreq(c, allowed5GhzChannels), getIntervalEndFreq(c, allowed5GhzChannels)))
            .sorted()
            .collect(Collectors.toList());
        final List<FrequencyInterval> band6IntervalDomain = allowed6GhzChannels.channels().isEmpty()
            ? getDefaultFrequencyIntervalsByBand(FrequencyBand.SIX)
            : List.of(new FrequencyInterval(allowed6GhzChannels.lowest().getFrequencyInterval().low(),
                allowed6GhzChannels.highest().getFrequencyInterval().high()));

        // All lists are computed before taking the lock, and the clear and three puts happen under
        // it. A reader holding the same lock sees either the old contents or the full new ones.
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            MAP_BAND_FREQUENCY_INTERVAL.clear();
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.TWO, List.of(band2IntervalDomain));
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.FIVE, band5IntervalDomain);
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.SIX, band6IntervalDomain);
        }
    }

    /**
     * Start of a 5 GHz interval: the low end of the first allowed channel in the set, by Channel
     * natural order. The fallback to the set's lowest channel applies only when no channel of the
     * set is allowed, which the caller's filter already excludes.
     */
    private static Frequency getIntervalStartFreq(ChannelSet channelSet, ChannelSet allowedChannelSet) {
        Channel startChannel = channelSet.channels().stream()
            .filter(allowedChannelSet::contains)
            .sorted()
            .findFirst()
            .orElse(channelSet.lowest());
        return startChannel.getFrequencyInterval().low();
    }

    /**
     * End of a 5 GHz interval: the lower of the set's top edge and the top edge of the highest
     * allowed 5 GHz channel overall. For example, a set ending at 5330 MHz with the highest
     * allowed channel ending at 5835 MHz ends at 5330. If some of the set's upper channels are not
     * allowed but a higher set has allowed channels, the interval still reaches the set's top
     * edge.
     */
    private static Frequency getIntervalEndFreq(ChannelSet channelSet, ChannelSet allowedChannelSet) {
        final Frequency channelSetEndFreq = channelSet.highest().getFrequencyInterval().high();
        final Frequency allowedHighestFreq = allowedChannelSet.highest().getFrequencyInterval().high();
        if (allowedHighestFreq.greaterThan(channelSetEndFreq)) {
            return channelSetEndFreq;
        }
        return allowedHighestFreq;
    }

    /**
     * Fills the map with the built-in intervals. Because the map is then non-empty,
     * getWholeFrequencyIntervalByBand pads by 10 MHz, so 2.4 GHz becomes 2390 to 2505 MHz, whereas
     * the empty-map path gives 2400 to 2495.
     */
    public static void resetToDefault() {
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            MAP_BAND_FREQUENCY_INTERVAL.clear();
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.TWO, getDefaultFrequencyIntervalsByBand(FrequencyBand.TWO));
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.FIVE, getDefaultFrequencyIntervalsByBand(FrequencyBand.FIVE));
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.SIX, getDefaultFrequencyIntervalsByBand(FrequencyBand.SIX));
        }
    }

    /**
     * Turns off only the time-based throttling in runIfValidRunInterval; tasks still wait for the
     * suspend counter to reach zero.
     */
    public static void disableSuspendSystem() {
        InspectorUtils.suspendSystemEnabled = false;
    }

    public static void enableSuspendSystem() {
        InspectorUtils.suspendSystemEnabled = true;
    }
}
