/*
 * Helpers for a survey inspector view. They sort spectra, scannings and measurements by time, and
 * decide which 2.4/5 GHz band a spectrum covers. They run tasks once a model's suspend counter is
 * zero and at most once per interval, and compute zoom windows. They group a scanning's
 * measurements into radios in one of two ways, and average each radio's signal power.
 * MAP_BAND_FREQUENCY_INTERVAL is shared static state: updateRegulatoryDomainDependentInfo or
 * resetToDefault fill it, and the interval getters read it, so it also shapes the zoom logic. The
 * three task maps link runWhenSuspendCtrIsZero and runIfValidRunInterval through task ids.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.macgrouping.GroupingServicesFactory;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPoint;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPointMeasurement;
import com.sellenia.macgrouping.grouping.model.GroupableRadio;
import com.sellenia.math.series.Average;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.accesspoint.GroupingServicesCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class SInspectorUtils {
    /**
     * Fetched from GroupingServicesCache on the first call of createSInspectorScanningWithKotlin
     * and reused by later calls.
     */
    private static GroupingServicesFactory groupingServicesFactory;
    /**
     * Band edges in MHz, used only for the defaults that apply before the regulatory domain sets
     * the map. The 5 GHz default has two parts, 5160–5332 and 5488–5837, which leaves 5332–5488
     * out.
     */
    private static final int TWO_P_FOUR_BAND_START = 2400;
    private static final int TWO_P_FOUR_BAND_END = 2495;
    private static final int FIVE_BAND_END = 5837;
    private static final int FIVE_BAND_MID_II = 5488;
    private static final int FIVE_BAND_MID_I = 5332;
    private static final int FIVE_BAND_START = 5160;

    private static final Logger LOGGER = Logger.getLogger(SInspectorUtils.class);
    /**
     * A single thread is used only to wait out delays. Each delayed task is handed to
     * Platform.runLater, so the runnable itself runs on the JavaFX application thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "SInspectorUtils.delaySchaduler"));
    /**
     * Last run time of each task id, taken from the model's time source, which
     * runIfValidRunInterval compares against maxRunInterval.
     */
    private static final Map<String, TimePoint> lastExecutionById = new HashMap<>();
    /**
     * Task ids waiting for the suspend counter to reach zero. While an id is here, further
     * requests with that id are dropped, so the runnable that finally runs is the first one
     * queued.
     */
    static final Map<String, Runnable> suspendedTasksById = new HashMap<>();
    /**
     * Task ids with a delayed run already scheduled. A request with the same id inside the wait is
     * dropped, just as for suspended tasks.
     */
    static final Map<String, Runnable> delayedTasksById = new HashMap<>();

    /**
     * These sets are returned as they are by getFrequencyBands, so callers get shared instances
     * that can't be modified.
     */
    private final static Set<FrequencyBand> BOTH_BANDS_SET = Collections.unmodifiableSet(CollectionUtils.hashSetFrom(FrequencyBand.TWO, FrequencyBand.FIVE));
    private final static Set<FrequencyBand> FIVE_BAND_SET = Collections.singleton(FrequencyBand.FIVE);
    private final static Set<FrequencyBand> TWO_BAND_SET = Collections.singleton(FrequencyBand.TWO);
    /**
     * Boundary used to classify frequency intervals into the 2.4 and 5 GHz bands.
     */
    private final static Frequency FIVE_GHZ = Frequency.gigaHertz(5.0);

    public static final String ZOOM_MINUS_CURSOR_NAME = "zoom_minus_gray";
    public static final String ZOOM_PLUS_CURSOR_NAME = "zoom_plus_gray";

    /**
     * Stays empty until updateRegulatoryDomainDependentInfo or resetToDefault fills it; while
     * empty, the getters fall back to the default constants. Every access in this class
     * synchronizes on the map itself.
     */
    public static final Map<FrequencyBand, List<FrequencyInterval>> MAP_BAND_FREQUENCY_INTERVAL = new HashMap<>();
    /**
     * Added below and above the whole band interval only when that interval is derived from the
     * filled map.
     */
    private static final Frequency PADDING_FREQUENCY_MHZ = Frequency.megaHertz(10.0);

    /**
     * Sorts in place, ascending by the start of each time interval; Collections.sort is stable, so
     * items with equal starts keep their order.
     */
    public static void sortSpectrumsByTime(List<Spectrum> spectrums) {
        Collections.sort(spectrums,
                (spectrum, other) -> spectrum.getTimeInterval().start().compareTo(other.getTimeInterval().start()));
    }

    public static void sortScanningsByTime(List<SInspectorScanning> scannings) {
        Collections.sort(scannings,
                (scanning, other) -> scanning.getScanning().getTimeInterval().start().compareTo(other.getScanning().getTimeInterval().start()));
    }

    public static void sortMeasurementsByTime(List<Measurement> measurements) {
        Collections.sort(measurements, (measurement, other) -> measurement.getTimestamp().compareTo(other.getTimestamp()));
    }

    /**
     * A part that straddles 5 GHz counts for both bands. For example, 4.9–5.2 GHz gives true for
     * FIVE because high > 5 GHz, and true for TWO because low < 5 GHz. Any band other than FIVE
     * gets the 2.4 GHz test.
     */
    public static boolean isOnBand(SpectrumPart part, FrequencyBand band) {
        if(FrequencyBand.FIVE.equals(band)) {
            return part.getFrequencyInterval().high().greaterThan(FIVE_GHZ);
        }
        else {
            return part.getFrequencyInterval().low().lessThan(FIVE_GHZ);
        }
    }

    /**
     * Example: 2.40–2.50 GHz gives TWO_BAND_SET, and 4.9–5.8 GHz gives BOTH_BANDS_SET. Both
     * comparisons are strict, so an interval that is exactly 5.0–5.0 GHz gives the empty set.
     */
    public static Set<FrequencyBand> getFrequencyBands(Spectrum spectrum) {
        if(spectrum.getFrequencyInterval().high().greaterThan(FIVE_GHZ)) {
            if(spectrum.getFrequencyInterval().low().lessThan(FIVE_GHZ)) {
                return BOTH_BANDS_SET;
            }
            else {
                return FIVE_BAND_SET;
            }
        }
        else if(spectrum.getFrequencyInterval().low().lessThan(FIVE_GHZ)) {
            return TWO_BAND_SET;
        }
        else {
            return Collections.emptySet();
        }
    }

    /**
     * Without a max interval (-1), the task runs as soon as the counter is zero, with no
     * throttling.
     */
    public static void runWhenSuspendCtrIsZero(SInspectorModel model, String taskId, Runnable runnable) {
        runWhenSuspendCtrIsZero(model, taskId, runnable, -1);
    }

    /**
     * When the counter is nonzero, a one-shot listener waits for it to reach zero and then goes
     * through the throttle. maxRunInterval is in milliseconds, because it is compared with
     * differences of Date.getTime values.
     */
    public static void runWhenSuspendCtrIsZero(SInspectorModel model, String taskId, Runnable runnable, long maxRunInterval) {
        if(model.suspendUpdatesCtr().get() != 0) {
            if(suspendedTasksById.containsKey(taskId)) {
                return;
            }
            suspendedTasksById.put(taskId, runnable);

            model.suspendUpdatesCtr().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    // Only a change to zero counts; changes between nonzero values keep the
                    // listener registered.
                    if(newValue.intValue() == 0) {
                        // The listener is removed and the id cleared before running, so a new
                        // request made inside the runnable can register again.
                        model.suspendUpdatesCtr().removeListener(this);
                        suspendedTasksById.remove(taskId);
                        runIfValidRunInterval(model, taskId, runnable, maxRunInterval);
                    }
                }
            });
        }
        else {
            runIfValidRunInterval(model, taskId, runnable, maxRunInterval);
        }
    }

    /**
     * Runs the task at once when there is no interval, on its first run, or when the interval has
     * passed since the last run; otherwise it schedules exactly one delayed retry per id.
     */
    static void runIfValidRunInterval(SInspectorModel model, String taskId, Runnable runnable, long maxRunInterval) {
        TimePoint now = model.timeSourceProperty().get().now();
        long nowLong = now.asJavaUtilDate().getTime();
        // execute immediately if not have a valid interval
        if(maxRunInterval <= 0) {
            lastExecutionById.put(taskId, now);
            runnable.run();
            return;
        }

        // last execution time does not exist?
        TimePoint lastExecution = lastExecutionById.get(taskId);
        if(lastExecution == null) {
            lastExecutionById.put(taskId, now);
            runnable.run();
            return;
        }

        // execute immediately if max run rate not applicable
        long lastExecutionLong = lastExecution.asJavaUtilDate().getTime();
        // Example: maxRunInterval 500 with the last run at t=1000 and now t=1200. The gap of 200
        // is under 500, so the code falls through and schedules a run after 500 − 200 = 300 ms.
        if(nowLong - lastExecutionLong >= maxRunInterval) {
            lastExecutionById.put(taskId, now);
            runnable.run();
            return;
        }

        // run with a delay
        if(delayedTasksById.containsKey(taskId)) {
            return;
        }
        delayedTasksById.put(taskId, runnable);

        // When the delay ends, the retry goes back through runWhenSuspendCtrIsZero on the FX
        // thread. A suspension that started meanwhile is respected, and the interval is checked
        // again against the model clock.
        executor.schedule(() -> Platform.runLater(new Runnable() {
            @Override
            public void run() {
                delayedTasksById.remove(taskId);
                runWhenSuspendCtrIsZero(model, taskId, runnable, maxRunInterval);
            }
        }), maxRunInterval - (nowLong - lastExecutionLong), TimeUnit.MILLISECONDS);
    }

    /**
     * Default zoom means the focus interval equals the whole band interval. That interval changes
     * with whether the map is filled: unpadded defaults when empty, padded map bounds when filled.
     */
    private static boolean isInDefaultZoomLevel(SInspectorModel model, FrequencyBand band) {
        return getWholeFrequencyIntervalByBand(band).equals(model.focusFrequencyIntervalProperty(band).get());
    }

    /**
     * Builds a window of the current zoom width centred on center, then slides it so it doesn't
     * cross an interval edge. With a 40 MHz width, centre 2480 MHz and interval 2400–2495, the
     * candidate 2460–2500 crosses the high edge 2495 and becomes 2455–2495. It returns empty when
     * zoom is disabled or no further level exists.
     */
    public static Optional<FrequencyInterval> getZoomCandidateCenteredOnIfApplicable(SInspectorModel model, FrequencyBand band, SInspectorFrequencyIntervalHelper frequencyIntervalHelper, Frequency center) {
        if(model.zoomEnabledProperty().get() && canZoomFurther(model, band)) {
            final Frequency iFrequency = getZoomInterval(model, band);
            final Frequency iFrequencyHalf = iFrequency.divideBy(2d);
            FrequencyInterval zoomCandidate = new FrequencyInterval(
                    center.minus(iFrequencyHalf),
                    center.plus(iFrequencyHalf));
            // Each interval is checked in list order. A candidate crossing an interval's high edge
            // is shifted to end there; one crossing the low edge is shifted to start there. The
            // high edge is tested first, so a candidate covering both edges aligns to the high
            // one.
            for(FrequencyInterval intInterval : frequencyIntervalHelper.getIntervals()) {
                if(zoomCandidate.low().isBelow(intInterval.high()) && zoomCandidate.high().isAbove(intInterval.high())) {
                    zoomCandidate = new FrequencyInterval(intInterval.high().minus(iFrequency), intInterval.high());
                } else if(zoomCandidate.low().isBelow(intInterval.low()) && zoomCandidate.high().isAbove(intInterval.low())) {
                    zoomCandidate = new FrequencyInterval(intInterval.low(), intInterval.low().plus(iFrequency));
                }
            }
            return Optional.of(zoomCandidate);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Zoom-in is allowed only from the default level, or on 5 GHz from the ZOOM_IN_INTERVAL_100
     * level. This gives 2.4 GHz one zoom step and 5 GHz two steps.
     */
    public static boolean canZoomFurther(SInspectorModel model, FrequencyBand band) {
        return isInDefaultZoomLevel(model, band) || isBasicZoomLevelForFiveGHz(model, band);
    }

    private static boolean isBasicZoomLevelForFiveGHz(SInspectorModel model, FrequencyBand band) {
        return FrequencyBand.FIVE.equals(band) &&
                model.focusFrequencyIntervalProperty(band).get().length().equals(SInspectorModel.ZOOM_IN_INTERVAL_100);
    }

    /**
     * TWO always zooms to ZOOM_IN_INTERVAL_40. FIVE goes from the default level to
     * ZOOM_IN_INTERVAL_100, and from there to ZOOM_IN_INTERVAL_40.
     */
    private static Frequency getZoomInterval(SInspectorModel model, FrequencyBand band) {
        return FrequencyBand.TWO.equals(band) || isBasicZoomLevelForFiveGHz(model, band)
                ? SInspectorModel.ZOOM_IN_INTERVAL_40
                : SInspectorModel.ZOOM_IN_INTERVAL_100;
    }

    /**
     * Groups the scanning's measurements into radios by local matching. It appends newly created
     * radios to twoBandRadios or fiveBandRadios and adds new measurements to existing radios
     * through radioFactory, so both lists and the factory's radios are changed.
     */
    public static SInspectorScanning createSInspectorScanning(Scanning scanning, GroupingLogic groupingLogic,
                                                              List<SInspectorRadio> twoBandRadios, List<SInspectorRadio> fiveBandRadios,
                                                              SInspectorRadioFactory radioFactory){
        long startTime = System.nanoTime();

        // Measurements are bucketed by their AccessPointMeasurement, so the equals and hashCode of
        // that type decide which measurements share a bucket.
        Map<AccessPointMeasurement, List<Measurement>> measurementsByApm = new HashMap<>();
        for (Iterator<Measurement> it = scanning.measurements(); it.hasNext();) {
            Measurement measurement = it.next();
            // Measurements taken off the access point's channel are left out of the result
            // entirely.
            if(!measurement.isMeasuredOnAccessPointChannel()) {
                continue;
            }
            AccessPointMeasurement apm = measurement.getAccessPointMeasurement();
            List<Measurement> list = measurementsByApm.get(apm);
            if(list == null) {
                list = new LinkedList<>();
                measurementsByApm.put(apm, list);
            }
            list.add(measurement);
        }

        int existingCount = 0;
        int newCount = 0;

        // For each AP...
        Map<SInspectorRadio,List<Measurement>> measurementsByRadio = new HashMap<>();
        // HashMap key order is unspecified, so the order in which new radios are appended to the
        // band lists may differ between runs.
        for (AccessPointMeasurement apm : measurementsByApm.keySet()) {

            // Get the band for this channel
            FrequencyBand band = FrequencyBand.forChannel(apm.getChannel());

            // Try to find an existing AP
            SInspectorRadio radio = radioFactory.findExistingRadioByMeasurement(apm);

            // The specification search runs only when the factory knows no radio for this
            // measurement.
            if(radio == null) {

                // Try to find matching radio using the specification created based
                // on this instance of measurement.
                Specification spec = null;
                // Without a specification, a radio matches only if it already contains this exact
                // measurement.
                if(groupingLogic.isMeasurementGroupable(apm)) {
                    spec = groupingLogic.createGroupMatchSpecification(apm);
                }

                // We can't process measurements which don't have correct channel.
                if(apm.getChannel() == null || !apm.getChannel().isKnown()) {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Discarding measurement with unknown channel: " + apm.toString());
                    }
                    continue;
                }

                List<SInspectorRadio> bandRadios = FrequencyBand.FIVE.equals(band) ? fiveBandRadios : twoBandRadios;
                for(SInspectorRadio r : bandRadios) {
                    // Do not allow if the channel is not the same. Instances with different
                    // channel will be attatched to separate instances.
                    if(!apm.getChannel().equals(r.getChannel())) {
                        continue;
                    }

                    if((spec == null && r.getRadio().contains(apm)) || (spec != null && spec.matches(r.getRadio()))) {
                        // A second match makes the result ambiguous, so radio is reset to null and
                        // a new radio is created below. For example, if two channel-36 radios both
                        // satisfy the specification, neither is used.
                        if(radio != null) {
                            // Matching radio found (multiple).
                            radio = null;
                            break;
                        }
                        else {
                            radio = r;
                        }
                    }
                }
            }

            // Did we find the AP?
            if(radio == null) {
                // If not, create new one
                radio = radioFactory.createRadio(MeasuredWifiRadio.createWithMeasurements(apm));

                // The new radio joins the list for its band, so later scannings can match against
                // it.
                List<SInspectorRadio> bandRadios = FrequencyBand.FIVE.equals(band) ? fiveBandRadios : twoBandRadios;
                bandRadios.add(radio);

                // newCount counts created radios plus measurements added to existing radios;
                // existingCount counts measurements a radio already held.
                newCount++;
            }
            else {
                // AP was found - check if the measurement is already in a radio
                if (!radio.getRadio().contains(apm)) {
                    // radioFactory does the adding, not the radio directly.
                    radioFactory.addToRadio(radio, apm);
                    newCount++;
                } else {
                    existingCount++;
                }
            }
            // Several measurement entries can map to one radio. The merged list is re-sorted after
            // each addAll, so it ends up in timestamp order.
            List<Measurement> radioMeasurements = measurementsByRadio.get(radio);
            if(radioMeasurements == null) {
                radioMeasurements = new ArrayList<>();
                measurementsByRadio.put(radio, radioMeasurements);
            }
            radioMeasurements.addAll(measurementsByApm.get(apm));
            sortMeasurementsByTime(radioMeasurements);
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Grouping took: " + ((System.nanoTime() - startTime) / 1000000) +
                    " ms, new/old: " + newCount + "/" + existingCount);
        }
        // The map holds only radios that received measurements from this scanning.
        return new SInspectorScanning(scanning, measurementsByRadio);
    }

    /**
     * Converts a measurement into the grouping service's form. apmUuids gives the same measurement
     * the same uuid within one grouping run, and apmByUuid records the reverse lookup used to map
     * results back.
     */
    private static GroupableAccessPointMeasurement createGroupableApm(AccessPointMeasurement apm, String radioUuid, Map<AccessPointMeasurement, String> apmUuids, Map<String, AccessPointMeasurement> apmByUuid) {
        List<Integer> ieBytes = new ArrayList<>(apm.getInformationElementBytes().length);
        for (byte b : apm.getInformationElementBytes()) {
            // Masking with 0xFF turns each signed byte into 0–255; for example, byte -1 becomes
            // 255.
            ieBytes.add(((int) b) & 0xFF);
        }

        List<String> bands = new ArrayList<>(apm.getAllWlanBands().size());
        for (WlanBand band : apm.getAllWlanBands()) {
            bands.add(band.getBandName());
        }
        String uuid = apmUuids.computeIfAbsent(apm, m -> UUID.randomUUID().toString());
        apmByUuid.put(uuid, apm);

        // An unknown network gives a null SSID and a null security gives a null name; the channel
        // is sent as its primary number.
        return new GroupableAccessPointMeasurement(uuid,
                apm.getMac().toLong(),
                apm.getNetwork().isKnown() ? apm.getNetwork().getSsid() : null,
                ieBytes,
                apm.getChannel().getPrimaryNumber(),
                apm.getSecurity() == null ? null : apm.getSecurity().getInternalName(),
                bands,
                radioUuid,
                radioUuid);
    }

    /**
     * Groups measurements through the external merge grouping service instead of local matching.
     * Each existing radio gets a fresh uuid, and its measurements are sent tagged with that uuid.
     * This scanning's new measurements are sent with a null radio uuid. A result radio whose uuid
     * is one of the existing radios maps back to that radio; otherwise a new radio is created from
     * the measurement.
     */
    public static SInspectorScanning createSInspectorScanningWithKotlin(Scanning scanning, GroupingLogic groupingLogic,
                                                                        List<SInspectorRadio> twoBandRadios, List<SInspectorRadio> fiveBandRadios,
                                                                        SInspectorRadioFactory radioFactory){
        Map<AccessPointMeasurement, List<Measurement>> apmToMeasurements = new HashMap<>();
        for (Iterator<Measurement> it = scanning.measurements(); it.hasNext();) {
            Measurement measurement = it.next();
            if(!measurement.isMeasuredOnAccessPointChannel()) {
                continue;
            }
            AccessPointMeasurement apm = measurement.getAccessPointMeasurement();
            apmToMeasurements.computeIfAbsent(apm, m -> new LinkedList<>())
                    .add(measurement);
        }

        // These maps live only for this call, so uuids are not stable across scannings.
        Map<String, SInspectorRadio> uuidToSInspectorRadio = new HashMap<>();
        List<GroupableAccessPointMeasurement> groupableApms = new ArrayList<>();
        Map<AccessPointMeasurement, String> apmUuids = new HashMap<>();
        Map<String, AccessPointMeasurement> apmByUuid = new HashMap<>();
        // Runs once for every existing radio in both bands before the new measurements are
        // converted, which fills apmUuids with every measurement already held.
        Consumer<SInspectorRadio> consumer = r -> {
            String radioUuid = UUID.randomUUID().toString();
            uuidToSInspectorRadio.put(radioUuid, r);
            for (AccessPointMeasurement apm : r.getRadio().getMeasurements()) {
                GroupableAccessPointMeasurement groupableApm = createGroupableApm(apm, radioUuid, apmUuids, apmByUuid);
                groupableApms.add(groupableApm);
            }
        };
        twoBandRadios.forEach(consumer);
        fiveBandRadios.forEach(consumer);

        List<GroupableAccessPointMeasurement> knownApms = new ArrayList<>();
        for (AccessPointMeasurement apm : apmToMeasurements.keySet()) {
            // Measurements already held by a radio are sent only once, as part of that radio.
            // Those with a null or unknown channel are never sent, so they drop out of the result.
            if(apm.getChannel() != null && apm.getChannel().isKnown() && !apmUuids.containsKey(apm)) {
                knownApms.add(createGroupableApm(apm, null, apmUuids, apmByUuid));
            }
        }

        Map<SInspectorRadio,List<Measurement>> measurementsByRadio = new HashMap<>();

        // The factory is fetched and its log level set only once per class lifetime.
        if (groupingServicesFactory == null) {
            groupingServicesFactory = GroupingServicesCache.getGroupingServicesFactory();
            groupingServicesFactory.getLog().setLevel(30);
        }

        // The first list carries the existing radios' measurements and the second the new ones to
        // be grouped with them.
        List<GroupableAccessPoint> groupedApList = groupingServicesFactory.getMergeGroupingService().groupApmsToExistingApms(groupableApms, knownApms);

        for (GroupableAccessPoint groupableAccessPoint : groupedApList) {
            for (GroupableRadio groupableRadio : groupableAccessPoint.getRadios()) {
                for (GroupableAccessPointMeasurement groupableApm : groupableRadio.getAccessPointMeasurements()) {
                    AccessPointMeasurement apm = apmByUuid.get(groupableApm.getUuid());
                    // The results also hold existing radios' measurements from other scannings;
                    // only those seen in this scanning are assigned here.
                    if (!apmToMeasurements.containsKey(apm))
                        continue;
                    FrequencyBand band = FrequencyBand.forChannel(apm.getChannel());
                    SInspectorRadio radio = uuidToSInspectorRadio.get(groupableRadio.getUuid());

                    if (radio == null) {
                        radio = radioFactory.createRadio(MeasuredWifiRadio.createWithMeasurements(apm));

                        List<SInspectorRadio> bandRadios = FrequencyBand.FIVE.equals(band) ? fiveBandRadios : twoBandRadios;
                        bandRadios.add(radio);
                    } else {
                        // AP was found - check if the measurement is already in a radio
                        if (!radio.getRadio().contains(apm)) {
                            radioFactory.addToRadio(radio, apm);
                        }
                    }
                    // As in the local path, each radio's list is re-sorted after every merge so it
                    // stays time-ordered.
                    List<Measurement> measurements = measurementsByRadio.computeIfAbsent(radio, r -> new ArrayList<>());
                    measurements.addAll(apmToMeasurements.get(apm));
                    sortMeasurementsByTime(measurements);
                }
            }
        }
        return new SInspectorScanning(scanning, measurementsByRadio);
    }

    /**
     * Uses the defaults while the map is empty, otherwise the stored list for the band. When
     * interval is present, each part is intersected with it and null intersections are dropped, so
     * the result can be shorter than the stored list or empty.
     */
    public static List<FrequencyInterval> getFrequencyIntervalsByBand(FrequencyBand frequencyBand,
                                                                      java.util.Optional<FrequencyInterval> interval) {
        List<FrequencyInterval> frequencyIntervals;
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            if(MAP_BAND_FREQUENCY_INTERVAL.isEmpty()) {
                frequencyIntervals = getDefaultFrequencyIntervalsByBand(frequencyBand);
            } else {
                frequencyIntervals = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand);
            }
        }
        if (interval.isPresent()) {
            List<FrequencyInterval> result = new ArrayList<>();
            for (FrequencyInterval i : frequencyIntervals) {
                FrequencyInterval refined = i.intersectionWith(interval.get());
                if (refined != null)
                    result.add(refined);
            }
            return result;
        }
        return frequencyIntervals;
    }

    /**
     * Builds a new list on every call.
     */
    private static List<FrequencyInterval> getDefaultFrequencyIntervalsByBand(FrequencyBand frequencyBand) {
        List<FrequencyInterval> frequencyIntervals = new ArrayList<>();
        if(frequencyBand == FrequencyBand.FIVE) {
            frequencyIntervals.add(new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_START), Frequency.megaHertz(FIVE_BAND_MID_I)));
            frequencyIntervals.add(new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_MID_II), Frequency.megaHertz(FIVE_BAND_END)));
        }
        else {
            frequencyIntervals.add(new FrequencyInterval(Frequency.megaHertz(TWO_P_FOUR_BAND_START), Frequency.megaHertz(TWO_P_FOUR_BAND_END)));
        }
        return frequencyIntervals;
    }

    /**
     * With the map filled, the result spans the low edge of the smallest interval to the high edge
     * of the largest, under FrequencyInterval.compareTo, padded by 10 MHz on each side. For
     * example, after resetToDefault the TWO band gives 2390–2505 MHz, while the empty-map path
     * gives 2400–2495.
     */
    public static FrequencyInterval getWholeFrequencyIntervalByBand(FrequencyBand frequencyBand) {
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            if(MAP_BAND_FREQUENCY_INTERVAL.isEmpty()) {
                return getDefaultWholeFrequencyIntervalByBand(frequencyBand);
            }
            Frequency minFrequency = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand)
                    .stream()
                    .min((fi1, fi2) -> fi1.compareTo(fi2))
                    .get()
                    .low();
            Frequency maxFrequency = MAP_BAND_FREQUENCY_INTERVAL.get(frequencyBand)
                    .stream()
                    .max((fi1, fi2) -> fi1.compareTo(fi2))
                    .get()
                    .high();
            return new FrequencyInterval(minFrequency.minus(PADDING_FREQUENCY_MHZ), maxFrequency.plus(PADDING_FREQUENCY_MHZ));
        }
    }

    /**
     * Unpadded, and for FIVE it spans the gap between the two default 5 GHz parts.
     */
    private static FrequencyInterval getDefaultWholeFrequencyIntervalByBand(FrequencyBand fb) {
        if(fb == FrequencyBand.FIVE) {
            return new FrequencyInterval(Frequency.megaHertz(FIVE_BAND_START), Frequency.megaHertz(FIVE_BAND_END));
        }
        else {
            return new FrequencyInterval(Frequency.megaHertz(TWO_P_FOUR_BAND_START), Frequency.megaHertz(TWO_P_FOUR_BAND_END));
        }
    }

    /**
     * Recomputes the power value of every radio for each band in SInspectorModel.FREQUENCY_BANDS.
     */
    public static void updateSignalPowers(SInspectorModel model, ViewOffsetManager viewOffsetManager) {
        for (FrequencyBand fb : SInspectorModel.FREQUENCY_BANDS) {
            updateSignalPowers(model, fb, viewOffsetManager);
        }
    }

    /**
     * For each radio, it averages all its measurements in the selected scannings. If there are
     * none, it uses the last focused scanning that starts no later than the focus time and
     * contains the radio, and records how far that scanning's end lies from the focus time.
     */
    private static void updateSignalPowers(SInspectorModel model, FrequencyBand band, ViewOffsetManager viewOffsetManager) {
        List<SInspectorScanning> scannings = model.focusedScanningsProperty();
        List<SInspectorScanning> selectedScannings = model.selectedScanningsProperty();
        List<SInspectorRadio> radios = model.radiosProperty(band);

        SInspectorFocus focus = model.focusTimeProperty().get();
        TimePoint focusTime = focus == null ? null : focus.getFocus();

        // For each radios
        for(SInspectorRadio radio : radios) {
            // Loop scannings by time-order to find measurements for averaging.
            Average averageSignal = new Average();
            Average averageNoise = new Average();

            // See if the radio is visible in any selected scanning
            boolean availableInCurrent = false;
            // Measurements from all selected scannings are pooled into one average.
            for(SInspectorScanning sc : selectedScannings) {
                List<Measurement> measurementsOfScanning = sc.getMeasurementsByRadio().get(radio);
                if (measurementsOfScanning == null)
                    continue;

                for(Measurement measurement : measurementsOfScanning) {
                    // If measurement exists in the current scanning it will be
                    // the source for power estimate.
                    availableInCurrent = true;
                    addMeasurementToAverages(measurement, sc, band, averageSignal, averageNoise, viewOffsetManager);
                }
            }

            // If the measurement wasn't found from the current scanning search the closest
            // previous matching measurement on the timeline.
            long latestTilesMeasurementIn = 0L;
            if(!availableInCurrent) {
                // The early break treats focusedScanningsProperty as ordered by start time; a
                // scanning starting after the focus time ends the search.
                for(SInspectorScanning sc : scannings) {
                    // Break if passed the focus time. We want estimate for the current
                    // focus time. Therefore break instead of continuing.
                    if(focusTime != null && sc.getScanning().getTimeInterval().start().isAfter(focusTime)) {
                        break;
                    }

                    List<Measurement> measurementsOfScanning = sc.getMeasurementsByRadio().get(radio);
                    if (measurementsOfScanning == null)
                        continue;

                    // Absolute offset between that scanning's end and the focus time, or 0 when no
                    // focus time is set; it stays 0 when the radio is found in the selected
                    // scannings.
                    latestTilesMeasurementIn = focusTime == null ? 0L :
                            Math.abs(TimeUtil.offset(sc.getScanning().getTimeInterval().end(), focusTime));

                    // Since we now have loop that doesn't reset the average we need
                    // to reset it to make sure we get the correct reading.
                    averageSignal.reset();
                    // The signal average is reset just before this loop, so afterwards it holds
                    // only the last matching scanning's values.
                    for(Measurement measurement : measurementsOfScanning) {
                        addMeasurementToAverages(measurement, sc, band, averageSignal, averageNoise, viewOffsetManager);
                    }
                }
            }

            // A non-finite average sets the power to UNKNOWN. A non-finite noise average gives
            // UnknownPower while the signal is still reported.
            double signalDbm = averageSignal.getValue();
            if(!Double.isFinite(signalDbm)){
                radio.powerValueProperty().set(RadioPowerValue.UNKNOWN);
            }else {
                radio.powerValueProperty().set(new RadioPowerValue(Power.dBm(signalDbm), Double.isFinite(averageNoise.getValue()) ? Power.dBm(averageNoise.getValue()) : UnknownPower.getInstance(), availableInCurrent, latestTilesMeasurementIn));
            }
        }
    }

    private static void addMeasurementToAverages(Measurement measurement, SInspectorScanning scanning, FrequencyBand band,
                                                 Average averageSignal, Average averageNoise, ViewOffsetManager viewOffsetManager) {
        // The scanning unit is passed so the offset manager can adjust the signal for the unit
        // that made the scanning.
        ScanningUnit unit = scanning.getScanning().getScanningUnit();
        // Add signal strength and noise.
        Power signal = viewOffsetManager.offsetSurveyInspector(measurement.getStationMeasurement().getSignalStrength(),
                measurement.getStationMeasurement().getChannel(), unit);
        // After the offset is applied, signals below -100 dBm are left out of the average. Noise
        // counts only when present and known.
        if(signal.dBmValue() >= -100) {
            averageSignal.update(signal.dBmValue());
        }
        Power noise = measurement.getStationMeasurement().getNoise();
        if(noise != null && noise.isKnown()) {
            averageNoise.update(noise.dBmValue());
        }
    }

    /**
     * Builds white tooltip text in the style's medium font, bold or regular.
     */
    public static Text createTootipText(SInspectorStyle style, String text, boolean bold) {
        Text returnText = new Text();
        returnText.setFont(bold ? style.getMediumBoldFont() : style.getMediumFont());
        returnText.setText(text);
        returnText.setFill(Color.WHITE);
        return returnText;
    }

    /**
     * Builds 2.4 GHz as one interval from the lowest to the highest allowed channel edge. Each
     * known gapless 5 GHz channel set with at least one allowed channel gives one interval,
     * sorted. Everything is computed outside the lock, and the map is then cleared and refilled in
     * one synchronized block, so readers see either the old map or the new one.
     */
    public static void updateRegulatoryDomainDependentInfo(RegulatoryDomain domain) {
        ChannelSet allChannels2Ghz = domain.getAllAllowedChannels().filter(c -> c.getFrequencyBand().equals(FrequencyBand.TWO));
        ChannelSet allChannels5Ghz = domain.getAllAllowedChannels().filter(c -> c.getFrequencyBand().equals(FrequencyBand.FIVE));
        FrequencyInterval interval2Ghz = new FrequencyInterval(allChannels2Ghz.lowest().getFrequencyInterval().low(), allChannels2Ghz.highest().getFrequencyInterval().high());
        List<FrequencyInterval> intervals5Ghz = ChannelSet.KNOWN_GAPLESS_5G_CHANNELS_SETS.stream()
                .filter(set -> set.channels().stream().anyMatch(c -> allChannels5Ghz.contains(c)))
                .map(set -> new FrequencyInterval(getIntervalStartFreq(set, allChannels5Ghz), getIntervalEndFreq(set, allChannels5Ghz)))
                .sorted()
                .collect(Collectors.toList());
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            MAP_BAND_FREQUENCY_INTERVAL.clear();
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.TWO, Arrays.asList(interval2Ghz));
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.FIVE, intervals5Ghz);
        }
    }

    /**
     * Start is the low edge of the first allowed channel in the set, in the channels' natural
     * order. If none is allowed, it falls back to the set's lowest channel.
     */
    private static Frequency getIntervalStartFreq(ChannelSet gaplessChannelSet, ChannelSet allAllowedChannels) {
        return gaplessChannelSet.channels()
                .stream()
                .filter(c -> allAllowedChannels.contains(c))
                .sorted()
                .findFirst()
                .orElse(gaplessChannelSet.lowest()).getFrequencyInterval().low();
    }

    /**
     * End is the lower of two values: the set's highest channel edge, and the highest allowed edge
     * across the whole domain. For example, a set ending at 5330 MHz in a domain whose highest
     * allowed edge is 5835 MHz ends at 5330.
     */
    private static Frequency getIntervalEndFreq(ChannelSet gaplessChannelSet, ChannelSet allAllowedChannels) {
        Frequency gaplessChannelSetHigh = gaplessChannelSet.highest().getFrequencyInterval().high();
        Frequency allowedChannelsHigh = allAllowedChannels.highest().getFrequencyInterval().high();
        return allowedChannelsHigh.greaterThan(gaplessChannelSetHigh) ? gaplessChannelSetHigh : allowedChannelsHigh;
    }

    /**
     * Fills the map with the default intervals instead of leaving it empty.
     * getWholeFrequencyIntervalByBand then returns the padded form, which changes what
     * isInDefaultZoomLevel treats as the default zoom.
     */
    public static void resetToDefault() {
        synchronized (MAP_BAND_FREQUENCY_INTERVAL) {
            MAP_BAND_FREQUENCY_INTERVAL.clear();
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.TWO, SInspectorUtils.getDefaultFrequencyIntervalsByBand(FrequencyBand.TWO));
            MAP_BAND_FREQUENCY_INTERVAL.put(FrequencyBand.FIVE, SInspectorUtils.getDefaultFrequencyIntervalsByBand(FrequencyBand.FIVE));
        }
    }

}
