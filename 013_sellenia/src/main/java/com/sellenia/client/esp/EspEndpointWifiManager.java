/*
 * Turns a stream of Wi-Fi scan protocol events (session, sweep, channel and measurement start/end
 * objects) into Scanning results handed to the gateway. Each public callback only enqueues a task
 * on the shared task queue, and the matching "Safe" method does the work later when that task is
 * handled. Raw measurements are buffered per sweep id while a channel is open, converted to
 * Measurement objects at channel end, and delivered, sorted by timestamp, as one Scanning at sweep
 * end. The per-sweep maps are cleared when scan mode toggles or a session starts, and every
 * handler except session end does nothing while scan mode is inactive.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.esp2.packet.data.DataWifiScanChEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanChStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanMeasurementObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepStartObject;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.accesspoint.EspWifiScanHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.beans.property.BooleanProperty;

import org.apache.log4j.Logger;

public class EspEndpointWifiManager implements EspWifiScanHandler {

    private static final Logger LOGGER = Logger.getLogger(EspEndpointWifiManager.class);

    private final EspClientGateway gateway;
    private final TimeSource timeSource;
    /**
     * Keyed by adapter id and filled by putAll into a new HashMap, so later changes to the
     * caller's map are not seen here.
     */
    private final Map<Integer, EspCardScanner> scanners = new HashMap<>();
    /**
     * When true, the first completed sweep of each adapter after a session start is dropped
     * instead of reported.
     */
    private final boolean skipFirstScanning;
    private final LinkedBlockingQueue<EspTask> taskQueue;
    
    /**
     * This and the next four maps are keyed by sweep id; the adapter id is reached through the
     * stored sweep start object.
     */
    private final Map<Integer, DataWifiScanSweepStartObject> wifiActiveSweeps = new HashMap<>();
    private final Map<Integer, TimePoint> wifiSweepStartTimeMap = new HashMap<>();
    /**
     * Holds only the latest channel start per sweep and is removed again at channel end.
     */
    private final Map<Integer, DataWifiScanChStartObject> wifiActiveChannelsBySweep = new HashMap<>();
    /**
     * Raw measurements of the channel currently open in each sweep; removed, not appended to, at
     * channel end.
     */
    private final Map<Integer, List<DataWifiScanMeasurementObject>> wifiActiveChannelMeasurementsBySweep = new HashMap<>();
    /**
     * Converted measurements accumulated over all channels of a sweep until the sweep ends.
     */
    private final Map<Integer, List<Measurement>> wifiMeasurementsBySweep = new HashMap<>();
    private final BooleanProperty scanModeActive;
    /**
     * Adapter ids whose first sweep was already discarded; reset only at session start.
     */
    private Set<Integer> firstScanningSkippedByAdapter = new HashSet<>();

    public EspEndpointWifiManager(EspClientGateway gateway, TimeSource timeSource, Map<Integer, EspCardScanner> scanners, LinkedBlockingQueue<EspTask> taskQueue, BooleanProperty scanModeActive, boolean skipFirstScanning) {
        this.gateway = gateway;
        this.timeSource = timeSource;
        this.skipFirstScanning = skipFirstScanning;
        this.scanners.putAll(scanners);
        this.taskQueue = taskQueue;
        this.scanModeActive = scanModeActive;
        
        // Fires on any change of the property in either direction, and runs on the thread that
        // changes it rather than through the task queue.
        scanModeActive.addListener((observable, oldValue, newValue) -> scanModeActivityChanged());
    }

    /**
     * Does not reset firstScanningSkippedByAdapter, so a discarded first sweep stays remembered
     * until the next session start.
     */
    private void scanModeActivityChanged() {
    	/* Clear state on scan mode activity change */
        wifiActiveSweeps.clear();
        wifiSweepStartTimeMap.clear();
        wifiActiveChannelsBySweep.clear();
        wifiActiveChannelMeasurementsBySweep.clear();
        wifiMeasurementsBySweep.clear();
    }

    @Override
    public void receivedSessionStart(DataWifiScanSessionStartObject object) {
    	// Every Safe handler in this class returns false on each path that does not throw.
    	taskQueue.add((c)->receivedSessionStartSafe(object));
	}

    private boolean receivedSessionStartSafe(DataWifiScanSessionStartObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
    	
        // Resetting this makes each adapter's first sweep in the new session eligible for
        // discarding again.
        firstScanningSkippedByAdapter.clear();
        wifiActiveSweeps.clear();
        wifiSweepStartTimeMap.clear();
        wifiActiveChannelsBySweep.clear();
        wifiActiveChannelMeasurementsBySweep.clear();
        wifiMeasurementsBySweep.clear();
        
        return false;
    }
	
	@Override
    public void receivedSweepStart(DataWifiScanSweepStartObject object) {
    	taskQueue.add((c)->receivedSweepStartSafe(object));
    }

    private boolean receivedSweepStartSafe(DataWifiScanSweepStartObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
        
    	LOGGER.debug("Scan sweep " + object.getId().get() + " start for adapter: " + object.getAdapterId().get());
    	// The sweep is rejected before any state is stored, so its later channel events find no
    	// active sweep and are dropped at channel end.
    	if (!scanners.containsKey(object.getAdapterId().get())) {
    		throw new EspProtocolException("Received sweep for an unknown adapter: " + object.toString());
    	}
    	
        wifiActiveSweeps.put(object.getId().get(), object);
        // The start time is the local clock when this task runs; every measurement and the sweep
        // interval are offsets from it.
        wifiSweepStartTimeMap.put(object.getId().get(), timeSource.now());
    	
    	return false;
    }

    @Override
    public void receivedChStart(DataWifiScanChStartObject object) {
    	taskQueue.add((c)->receivedChStartSafe(object));
    }
    
    private boolean receivedChStartSafe(DataWifiScanChStartObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
    	
        if (!object.getSweepId().isPresent()) {
            throw new EspProtocolException("DataWifiScanChStartObject missing mandatory field: sweepId");
        }
    	
        wifiActiveChannelsBySweep.put(object.getSweepId().get(), object);
    	
    	return false;
    }

    @Override
    public void receivedMeasurement(DataWifiScanMeasurementObject object) {
    	taskQueue.add((c)->receivedMeasurementSafe(object));
	}

    private boolean receivedMeasurementSafe(DataWifiScanMeasurementObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
    	
        // Measurements are grouped by sweep, not by channel, so this relies on channel end
        // removing the list before the next channel of the same sweep starts.
        List<DataWifiScanMeasurementObject> measurements = this.wifiActiveChannelMeasurementsBySweep.get(object.getSweepId().get());
        if (measurements == null) {
            measurements = new ArrayList<>();
            this.wifiActiveChannelMeasurementsBySweep.put(object.getSweepId().get(), measurements);
        }
        
        measurements.add(object);
        
    	return false;
	}

    @Override
    public void receivedChEnd(DataWifiScanChEndObject object) {
    	taskQueue.add((c)->receivedChEndSafe(object));
	}

    private boolean receivedChEndSafe(DataWifiScanChEndObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
    	
        // Buffered data is removed before the checks below, so a channel whose sweep is unknown or
        // lacks a start time is still discarded and cannot leak into a later channel.
        this.wifiActiveChannelsBySweep.remove(object.getSweepId().get());
        List<DataWifiScanMeasurementObject> dataWifiActiveChannelMeasurements = wifiActiveChannelMeasurementsBySweep.remove(object.getSweepId().get());
        DataWifiScanSweepStartObject activeSweep = wifiActiveSweeps.get(object.getSweepId().get());
        TimePoint sweepStartTime = wifiSweepStartTimeMap.get(object.getSweepId().get());
        // A channel with no measurements leaves a null list and adds nothing to the sweep.
        if (activeSweep == null || sweepStartTime == null || dataWifiActiveChannelMeasurements == null) {
            return false;
        }
        
        // Created on the first channel that yields measurements; a sweep with none has no entry
        // here, which sweep end treats as an empty list.
        List<Measurement> completeMeasurements = this.wifiMeasurementsBySweep.get(object
                .getSweepId().get());
        if (completeMeasurements == null) {
            completeMeasurements = new ArrayList<>();
            this.wifiMeasurementsBySweep.put(object.getSweepId().get(), completeMeasurements);
        }

        for (DataWifiScanMeasurementObject m : dataWifiActiveChannelMeasurements) {
            Channel c = Channel
                    .forFrequency(Frequency.hertz(m.getFrequency().get().doubleValue()));
            // Defaults to an empty array so the StationMeasurement below always gets a non-null
            // array.
            byte[] iEs = new byte[0];
            if (m.getInformationElements().isPresent()) {
                iEs = m.getInformationElements().get();
            }

            AccessPointMeasurementBuilder amb = new AccessPointMeasurementBuilder();
            amb.setChannel(c);
            if (m.getInformationElements().isPresent()) {
                amb.setInformationElementBytes(iEs);
            }

            if (m.getBssid().isPresent()) {
                amb.setMac(MACAddress.from(m.getBssid().get()));
            }
            if (m.getSsid().isPresent()) {
                amb.setNetwork(new Network(m.getSsid().get()));
            } else {
                amb.unsetNetwork();
            }
            if (m.getAuth().isPresent()) {
                // Only auth values 0, 2, 4 and 10 are mapped; any other value leaves security
                // neither set nor unset on the builder.
                switch (m.getAuth().get()) {
                    case 0:
                        amb.setSecurity(Security.none());
                        break;
                    case 2:
                        amb.setSecurity(Security.wep());
                        break;
                    case 4:
                        amb.setSecurity(Security.wpa());
                        break;
                    case 10:
                        amb.setSecurity(Security.wpa2());
                        break;
                }
            } else {
                amb.unsetSecurity();
            }

            // Timestamp is sweep start plus the measurement's relative milliseconds, e.g. start T
            // with timeRel 250 gives T + 250 ms; noise comes from the channel end object, so all
            // measurements of one channel share it, and UnknownPower is used when absent.
            DefaultMeasurement defaultMeasurement = new DefaultMeasurement(
                    amb.build(), new StationMeasurement(sweepStartTime.plus(Duration
                            .milliseconds(m.getTimeRel().get().longValue())), Power.dBm(m
                                    .getRssi().get().intValue()), object.getNoise().isPresent() ? Power.dBm(object.getNoise().get().intValue()) : UnknownPower.getInstance(), c,
                        NullMimoData.getInstance(), iEs));
            completeMeasurements.add(defaultMeasurement);
        }
        
        return false;
    }

    @Override
    public void receivedSweepEnd(DataWifiScanSweepEndObject object) {
    	taskQueue.add((c)->receivedSweepEndSafe(object));
	}

    private boolean receivedSweepEndSafe(DataWifiScanSweepEndObject object) throws IOException, EspProtocolException {
    	if (!scanModeActive.get()) {
    		return false;
    	}
    	
    	/* Clean up related structures: */
    	TimePoint sweepStartTimePoint = wifiSweepStartTimeMap.remove(object.getId().get());
        List<Measurement> measurements = wifiMeasurementsBySweep.remove(object.getId().get());
        DataWifiScanSweepStartObject originalSweepObject = wifiActiveSweeps.remove(object.getId().get());
        
        if (measurements == null) {
            measurements = Collections.emptyList();
        }
        
        LOGGER.debug("Scan sweep " + object.getId().get() + " end for adapter " + (originalSweepObject == null ? "UNKNOWN" : originalSweepObject.getAdapterId().get()) + " with " + measurements.size() + " measurements. Time taken: " + object.getTimeRel().get() + " ms");

        // Happens when the start was never recorded or was cleared by a session start or scan mode
        // toggle in between.
        if (originalSweepObject == null) {
        	LOGGER.warn("Observed end of a sweep that was never started in this session: " + object.toString());
        	return false;
        }
        
        /* Detect skipped first scanning: */
        if (skipFirstScanning && firstScanningSkippedByAdapter.add(originalSweepObject.getAdapterId().get())) {
        	LOGGER.debug("Discarding first scan for adapter: " + originalSweepObject.getAdapterId().get());
        	return false;
        }
        
        final CardScanner scannerForAdapter = scanners.get(originalSweepObject.getAdapterId().get());
        if (sweepStartTimePoint == null || measurements == null || scannerForAdapter == null) {
            return false;
        }
        
        // Channels are appended in the order they ended, so sorting puts all measurements of the
        // sweep into timestamp order before delivery; an empty sweep is still reported with no
        // measurements.
        Collections.sort(measurements, (m1, m2)->m1.getTimestamp().compareTo(m2.getTimestamp()));
        
        // The interval is closed from sweep start to start plus the sweep end's relative
        // milliseconds, e.g. timeRel 1200 gives [T, T + 1200 ms].
        gateway.scannerResult(scannerForAdapter, new Scanning(TimeInterval.closed(sweepStartTimePoint, sweepStartTimePoint.plus(Duration.milliseconds(object.getTimeRel().get().longValue()))),
                measurements.iterator(), scannerForAdapter.getScanningInterface().getScanningUnit()));
        
        return false;
    }

    @Override
    public void receivedSessionEnd(DataWifiScanSessionEndObject object) {
    	taskQueue.add((c)->receivedSessionEndSafe(object));
	}

    /**
     * Unlike the other handlers this one does not check scan mode, since it changes no state.
     */
    private boolean receivedSessionEndSafe(DataWifiScanSessionEndObject object) throws IOException, EspProtocolException {
    	/* Nothing to do here: measurements are cataloged as they arrive. */
    	return false;
    }
}
