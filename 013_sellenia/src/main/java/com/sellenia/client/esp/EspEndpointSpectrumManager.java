/*
 * Collects spectrum analyzer packets from an ESP endpoint into whole sweeps and hands each
 * finished sweep to the gateway as a Spectrum. Handler callbacks queue tasks on the shared task
 * queue, and those tasks change state only while scanModeActive is true. A sweep start creates
 * three entries keyed by sweep id: the start object, the local start time and an empty packet
 * list. Spectrum packets append to that list, and the sweep end removes all three entries and
 * assembles them. Assembly merges runs of contiguous packets with equal step into spectrum parts,
 * dropping the duplicated boundary sample, and converts each dBm value to the compact power form.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.accesspoint.EspSpectrumHandler;
import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.beans.property.BooleanProperty;

import org.apache.log4j.Logger;

public class EspEndpointSpectrumManager implements EspSpectrumHandler {

    private static final Logger LOGGER = Logger.getLogger(EspEndpointSpectrumManager.class);

    private final EspClientGateway gateway;
    private final TimeSource timeSource;
    /**
     * Analyzers keyed by analyzer id, copied from the constructor map.
     */
    private final Map<Integer, EspSpectrumAnalyzer> spectrumAnalyzers;
    private final LinkedBlockingQueue<EspTask> taskQueue;

    private final Map<Integer, DataSpectrumSweepStartObject> spectrumActiveSweeps;
    /**
     * Local time at which each sweep start task ran. At assembly it only proves the start was
     * seen, because the Spectrum interval is built from the end packet.
     */
    private final Map<Integer, TimePoint> spectrumSweepStartTimeMap;
    /**
     * Spectrum packets of each sweep in arrival order; a list exists only between that sweep's
     * start and its end.
     */
    private final Map<Integer, List<DataSpectrumObject>> spectrumSweepSpectrums;
    private final BooleanProperty scanModeActive;

    public EspEndpointSpectrumManager(EspClientGateway gateway, TimeSource timeSource, Map<Integer, EspSpectrumAnalyzer> map, LinkedBlockingQueue<EspTask> taskQueue, BooleanProperty scanModeActive) {
        this.spectrumActiveSweeps = new HashMap<>();
        this.spectrumSweepStartTimeMap = new HashMap<>();
        this.spectrumSweepSpectrums = new HashMap<>();
        this.spectrumAnalyzers = new HashMap<>();
        this.gateway = gateway;
        this.timeSource = timeSource;
        this.spectrumAnalyzers.putAll(map);
        this.taskQueue = taskQueue;
        this.scanModeActive = scanModeActive;
        // Fires on any change of the property, in either direction, on the thread that sets it
        // rather than through the task queue.
        this.scanModeActive.addListener((observable, oldValue, newValue) -> scanModeActivityChanged());
    }

    private void scanModeActivityChanged() {
        // We want to clear the local app cache of spectrum status when mode is
        // switched, that prevents reattempting to finish partial sweeps
        // spanning a mode switch
        spectrumActiveSweeps.clear();
        spectrumSweepStartTimeMap.clear();
        spectrumSweepSpectrums.clear();
    }

    @Override
    public void receivedSessionStart(DataSpectrumSessionStartObject dataSpectrumSessionStartObject) {
        // Queued, so the clear happens in queue order relative to sweep tasks already waiting.
        taskQueue.add(task -> receivedSessionStartSafe(dataSpectrumSessionStartObject));
    }

    private boolean receivedSessionStartSafe(DataSpectrumSessionStartObject dataSpectrumSessionStartObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        // We have started a new scan session, so lets remove possible old
        // sweeps and spectrums
        spectrumActiveSweeps.clear();
        spectrumSweepStartTimeMap.clear();
        spectrumSweepSpectrums.clear();
        return false;
    }

    @Override
    public void receivedSweepStart(DataSpectrumSweepStartObject dataSpectrumSweepStartObject) {
        taskQueue.add(task -> receivedSweepStartSafe(dataSpectrumSweepStartObject));
    }

    private boolean receivedSweepStartSafe(DataSpectrumSweepStartObject dataSpectrumSweepStartObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        Integer sweepId = dataSpectrumSweepStartObject.getId().get();
        // Check to see if we know this analyzer
        if (spectrumAnalyzers.size() > 1 && spectrumAnalyzers.containsKey(dataSpectrumSweepStartObject.getSpecAnId().get()) == false) {
            throw new EspProtocolException("Received sweep for an unknown spectrum analyzer: " + dataSpectrumSweepStartObject.getSpecAnId().get());
        }

        // Keep track of the active sweeps and other things, so that we can
        // combine the spectrum measurements of the sweep when sweep command
        // ends
        spectrumActiveSweeps.put(sweepId, dataSpectrumSweepStartObject);
        spectrumSweepStartTimeMap.put(sweepId, timeSource.now());
        spectrumSweepSpectrums.put(sweepId, new ArrayList<>());
        return false;
    }

    @Override
    public void receivedSpectrum(DataSpectrumObject dataSpectrumObject) {
        taskQueue.add(task -> receivedSpectrumSafe(dataSpectrumObject));
    }

    private boolean receivedSpectrumSafe(DataSpectrumObject dataSpectrumObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        Integer sweepId = dataSpectrumObject.getSweepId().get();
        // Packets are dropped for a sweep whose start was never seen, was cleared, or has already
        // ended.
        List<DataSpectrumObject> spectrumList = spectrumSweepSpectrums.get(sweepId);
        if (spectrumList != null) {
            spectrumList.add(dataSpectrumObject);
        }
        return false;
    }

    @Override
    public void receivedSweepEnd(DataSpectrumSweepEndObject dataSpectrumSweepEndObject) {
        taskQueue.add(task -> receivedSweepEndSafe(dataSpectrumSweepEndObject));
    }

    private boolean receivedSweepEndSafe(DataSpectrumSweepEndObject dataSpectrumSweepEndObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        assembleSpectrumSweeps(dataSpectrumSweepEndObject);
        return false;
    }

    @Override
    public void receivedSessionEnd(DataSpectrumSessionEndObject dataSpectrumSessionEndObject) {
        // Session end makes no state change; its task only returns false.
        taskQueue.add(task -> receivedSessionEndFalse(dataSpectrumSessionEndObject));
    }

    private boolean receivedSessionEndFalse(DataSpectrumSessionEndObject dataSpectrumSessionEndObject) throws IOException, EspProtocolException {
        return false;
    }

    private void assembleSpectrumSweeps(DataSpectrumSweepEndObject spectrumSweepEndObject) throws EspProtocolException {
        Integer sweepId = spectrumSweepEndObject.getId().get();
        // All three entries are removed before any check, so a sweep is assembled at most once and
        // a discarded sweep leaves nothing behind.
        DataSpectrumSweepStartObject sweepStart = spectrumActiveSweeps.remove(sweepId);
        TimePoint sweepStartTime = spectrumSweepStartTimeMap.remove(sweepId);
        List<DataSpectrumObject> spectrumList = spectrumSweepSpectrums.remove(sweepId);


        EspSpectrumAnalyzer spectrumAnalyzer = sweepStart == null ? null : spectrumAnalyzers.get(sweepStart.getSpecAnId().get());

        if (sweepStart == null || sweepStartTime == null || spectrumList == null || spectrumAnalyzer == null) {
            // Some part of the sweep is missing, we can't assemble
            // the data to sweeps anyway
            if (LOGGER.isDebugEnabled()) LOGGER.debug("Discarding incomplete spectrum sweep: " + spectrumSweepEndObject);
            return;
        }

        // Combine the spectrum objects to spectrum parts and combine the
        // spectrum parts to sweeps
        List<SpectrumPart> spectrumParts = new ArrayList<>();

        // These are the overall bounds of the sweep: the minimum freqFrom and maximum freqTo over
        // all packets, with -1 meaning not yet set. An empty packet list leaves both at -1 and
        // produces no parts.
        long hightFrequencyHz = -1;
        long lowFrequencyHz = -1;

        List<DataSpectrumObject> spectrumPartList = new ArrayList<>();
        // Sample count of the part being built: the first packet's full length, plus length - 1
        // for each joined packet, because its first frequency repeats the previous packet's last.
        int spectrumPartSamples = 0;

        for (DataSpectrumObject spectrumData : spectrumList) {
            if (lowFrequencyHz == -1 || lowFrequencyHz > spectrumData.getFreqFrom().get())
                lowFrequencyHz = spectrumData.getFreqFrom().get();
            if (hightFrequencyHz == -1 || hightFrequencyHz < spectrumData.getFreqTo().get())
                hightFrequencyHz = spectrumData.getFreqTo().get();

            DataSpectrumObject previous = spectrumPartList.isEmpty() ? null : spectrumPartList.get(spectrumPartList.size() - 1);
            if (previous == null) {
                // This is the first part
                spectrumPartList.add(spectrumData);
                spectrumPartSamples = spectrumData.getValues().get().length;
            } else {
                // Lets check if we continue to the same spectrum
                if (previous.getFreqTo().get().longValue() == spectrumData.getFreqFrom().get().longValue()
                        && getStepResolution(previous).equals(getStepResolution(spectrumData))) {
                    spectrumPartList.add(spectrumData);
                    spectrumPartSamples += spectrumData.getValues().get().length - 1;
                } else {
                    // We have a discontinuity in the spectrum, lets combine
                    // the most of our previous parts
                    spectrumParts.add(joinAndCompactSpectrum(spectrumPartList, spectrumPartSamples));

                    // Start a new spectrum part
                    spectrumPartList.clear();
                    spectrumPartList.add(spectrumData);
                    spectrumPartSamples = spectrumData.getValues().get().length;
                }
            }

        }

        // Add the last part
        if (!spectrumPartList.isEmpty()) {
            spectrumParts.add(joinAndCompactSpectrum(spectrumPartList, spectrumPartSamples));
        }

        // The sweep interval ends at the current wall-clock time and reaches back by the end
        // packet's timeRel in milliseconds, so timeRel 500 gives [now - 500 ms, now].
        TimePoint curTime = TimePoint.from(System.currentTimeMillis());
        gateway.spectrumResult(spectrumAnalyzer, new Spectrum(
                TimeInterval.over(curTime.minus(Duration.milliseconds(spectrumSweepEndObject.getTimeRel().get())), curTime),
                new FrequencyInterval(Frequency.hertz(lowFrequencyHz), Frequency.hertz(hightFrequencyHz)), spectrumParts)

        );
        return;
    }

    private Frequency getStepResolution(DataSpectrumObject spectrumData) {
        // The step is the span divided by the gaps between samples, floored to whole hertz:
        // 10000000 Hz over 11 values gives 10000000 / 10 = 1000000 Hz.
        return Frequency.hertz(Math.floor((spectrumData.getFreqTo().get() - spectrumData.getFreqFrom().get()) / (double) (spectrumData.getValues().get().length - 1)));
    }

    /**
     * Expects a non-empty list of contiguous packets with equal step and a sample count that fits
     * them, as the caller builds it. The list is modified and loses its first element.
     */
    private SpectrumPart joinAndCompactSpectrum(List<DataSpectrumObject> spectrumObjectList, int spectrumPartSamples) {
        byte[] powerValues = new byte[spectrumPartSamples];
        int index = 0;

        DataSpectrumObject spectrumObject = spectrumObjectList.get(0);
        Frequency lowFrequency = Frequency.hertz(spectrumObject.getFreqFrom().get());
        // The part spans from the first packet's freqFrom to the last packet's freqTo.
        Frequency highFrequency = Frequency.hertz(spectrumObjectList.get(spectrumObjectList.size() - 1).getFreqTo().get());

        byte[] espPowerValues = spectrumObject.getValues().get();
        for (int i = 0; i < espPowerValues.length; i++) {
            powerValues[index + i] = Power.convertDbmToCompact(espPowerValues[i]);
        }
        index += espPowerValues.length;

        // With the first packet removed, the loop below handles only the joined packets, and each
        // of them skips its overlapping first value.
        spectrumObjectList.remove(0);
        for (DataSpectrumObject spectrum : spectrumObjectList) {
            espPowerValues = spectrum.getValues().get();

            // NOTE! We are skipping the first value (index 0), because it
            // overlaps by one frequency with the previous part
            for (int i = 0; i < espPowerValues.length - 1; i++) {
                powerValues[index + i] = Power.convertDbmToCompact(espPowerValues[i + 1]);
            }
            index += (espPowerValues.length - 1);
        }

        // Step and listen time come from the first packet only. The join rule made the step equal
        // across the part, but listen time is not compared.
        return new DefaultSpectrumPart(new FrequencyInterval(lowFrequency, highFrequency), getStepResolution(spectrumObject), spectrumObject.getListenTime().get(), new DefaultSpectrumPowerMeasurements(powerValues));
    }

}
