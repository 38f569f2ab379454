/*
 * Assembles Wi-Fi scan results from a sequence of protocol packets. A sweep start records the
 * adapter and a local start time, and measurement packets are buffered per sweep id. Each channel
 * end turns the buffered packets into measurement objects, and a sweep end sorts them by timestamp
 * and hands the gateway a Scanning covering the sweep's interval for that adapter's scanner. All
 * per-sweep maps are keyed by sweep id and are cleared on any device state change, or when a
 * session starts while scanning. Packets that arrive while the device is neither live nor
 * recording are ignored.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.core.wifi.ie.InformationElementParser;
import com.sellenia.core.wifi.model.Security;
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
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.support.EspWifiListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EspEndpointWifiManager implements EspWifiListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(EspEndpointWifiManager.class);

    private final EspClientGateway gateway;
    private final TimeSource timeSource;

    /**
     * Scanners keyed by adapter id, copied from the constructor's map; sweeps from adapters
     * missing here are never recorded.
     */
    private final Map<Integer, EspCardScanner>            scanners = new HashMap<>();
    private final boolean                                 skipFirstScanning;
    private final Map<Integer, DataWifiScanSweepStartObject> wifiActiveSweeps = new HashMap<>();
    /**
     * Start times are taken from the local time source when the sweep start arrives, not from the
     * packet; the relative offsets of measurements and of the sweep end are added to them.
     */
    private final Map<Integer, TimePoint>                    wifiSweepStartTimeMap = new HashMap<>();
    private final Map<Integer, DataWifiScanChStartObject>   wifiActiveChannelsBySweep = new HashMap<>();
    /**
     * Raw measurement packets of the current channel for each sweep id, removed at channel end.
     */
    private final Map<Integer, List<DataWifiScanMeasurementObject>> wifiActiveChannelMeasurementsBySweep = new HashMap<>();
    /**
     * Converted measurements gathered across all channels of a sweep, kept until the sweep ends.
     */
    private final Map<Integer, List<Measurement>>         wifiMeasurementsBySweep = new HashMap<>();

    /**
     * Adapter ids whose first finished sweep has already been discarded; cleared at session start
     * but not on a state change.
     */
    private Set<Integer> firstScanningSkippedByAdapter = new HashSet<>();

    EspEndpointWifiManager(EspClientGateway gateway, TimeSource timeSource, Map<Integer, EspCardScanner> scanners, boolean skipFirstScanning) {
        this.gateway = gateway;
        this.timeSource = timeSource;
        this.skipFirstScanning = skipFirstScanning;
        this.scanners.putAll(scanners);

        // Every state change drops all in-progress sweep data, so a sweep that spans the change is
        // logged as never started when it ends and never reaches the gateway.
        Sidekick.SIDEKICK.addStateChangeListener((oldState, newState) -> scanModeActivityChanged());
    }

    void scanModeActivityChanged() {
        wifiActiveSweeps.clear();
        wifiSweepStartTimeMap.clear();
        wifiActiveChannelsBySweep.clear();
        wifiActiveChannelMeasurementsBySweep.clear();
        wifiMeasurementsBySweep.clear();
    }

    public void receivedSessionStart(DataWifiScanSessionStartObject packet) {
        if (isScanning()) {
            // Unlike a state change, a session start also resets the skip tracking, so with
            // skipFirstScanning set, the first sweep of each adapter is dropped again in every
            // session.
            firstScanningSkippedByAdapter.clear();
            wifiActiveSweeps.clear();
            wifiSweepStartTimeMap.clear();
            wifiActiveChannelsBySweep.clear();
            wifiActiveChannelMeasurementsBySweep.clear();
            wifiMeasurementsBySweep.clear();
        }
    }

    private boolean isScanning() {
        Sidekick.State currentState = Sidekick.SIDEKICK.getState();
        return currentState == Sidekick.State.LIVE || currentState == Sidekick.State.RECORDING;
    }

    public void receivedSweepStart(DataWifiScanSweepStartObject packet) {
        if (isScanning()) {
            LOGGER.debug("Scan sweep " + packet.getId().get() + " start for adapter: " + packet.getAdapterId().get());

            // An unknown adapter's sweep is not stored, so its channel ends return early and its
            // sweep end is reported as never started.
            if (!scanners.containsKey(packet.getAdapterId().get())) {
                LOGGER.warn("Received sweep for an unknown adapter: " + packet.toString());
            } else {
                wifiActiveSweeps.put(packet.getId().get(), packet);
                wifiSweepStartTimeMap.put(packet.getId().get(), timeSource.now());
            }
        }
    }

    public void receivedChStart(DataWifiScanChStartObject packet) {
        if (isScanning()) {
            if (!packet.getSweepId().isPresent()) {
                LOGGER.warn("DataWifiScanChStartObject missing mandatory field: sweepId");
            } else {
                // TODO: do we need to check whether given sweep exists?
                wifiActiveChannelsBySweep.put(packet.getSweepId().get(), packet);
            }
        }
    }

    public void receivedMeasurement(DataWifiScanMeasurementObject packet) {
        if (isScanning()) {
            // Measurements are buffered even when no sweep start was seen; such buffers are
            // dropped at channel end when the sweep lookup fails.
            List<DataWifiScanMeasurementObject> measurements = wifiActiveChannelMeasurementsBySweep.get(packet.getSweepId().get());
            if (measurements == null) {
                measurements = new ArrayList<>();
                wifiActiveChannelMeasurementsBySweep.put(packet.getSweepId().get(), measurements);
            }
            measurements.add(packet);
        }
    }

    public void receivedChEnd(DataWifiScanChEndObject packet) {
        if (!isScanning()) {
            return;
        }
        wifiActiveChannelsBySweep.remove(packet.getSweepId().get());

        // Removed before the checks below, so a channel's buffered packets are discarded even when
        // its sweep is unknown, and they can't mix into a later channel.
        List<DataWifiScanMeasurementObject> measurements = wifiActiveChannelMeasurementsBySweep.remove(packet.getSweepId().get());
        DataWifiScanSweepStartObject scanSweepStartObject = wifiActiveSweeps.get(packet.getSweepId().get());
        TimePoint scanSweepStartTime = wifiSweepStartTimeMap.get(packet.getSweepId().get());

        if (scanSweepStartObject == null || scanSweepStartTime == null || measurements == null) {
            return;
        }

        List<Measurement> scanSweepMeasurements = wifiMeasurementsBySweep.get(packet.getSweepId().get());
        if (scanSweepMeasurements == null) {
            scanSweepMeasurements = new ArrayList<>();
            wifiMeasurementsBySweep.put(packet.getSweepId().get(), scanSweepMeasurements);
        }

        for (DataWifiScanMeasurementObject measurement : measurements) {
            // The packet's frequency is read as hertz to find the channel.
            Channel channel = Channel.forFrequency(Frequency.hertz(measurement.getFrequency().get().doubleValue()));
            byte[] informationElementData = new byte[0];

            if (measurement.getInformationElements().isPresent()) {
                informationElementData = measurement.getInformationElements().get();
                try {
                    // Validate the information elements:
                    InformationElementParser.INSTANCE.parseAll(informationElementData, false, false);
                } catch (Exception e) {
                    LOGGER.warn("Cannot parse information elements:" + hexDump(informationElementData));
                    informationElementData = new byte[0];
                }
            }

            final AccessPointMeasurementBuilder measurementBuilder = new AccessPointMeasurementBuilder();
            measurementBuilder.setChannel(channel);

            // The builder receives IE bytes whenever the packet carried them, even when validation
            // has replaced them with an empty array.
            if (measurement.getInformationElements().isPresent()) {
                measurementBuilder.setInformationElementBytes(informationElementData);
            }
            if (measurement.getBssid().isPresent()) {
                measurementBuilder.setMac(MACAddress.from(measurement.getBssid().get()));
            }
            if (measurement.getSsid().isPresent()) {
                measurementBuilder.setNetwork(new Network(measurement.getSsid().get()));
            } else {
                measurementBuilder.unsetNetwork();
            }
            if (measurement.getAuth().isPresent()) {
                // Auth codes other than these four leave the builder's security as it was instead
                // of unsetting it.
                switch (measurement.getAuth().get()) {
                    case 0x00:
                        measurementBuilder.setSecurity(Security.NONE);
                        break;
                    case 0x02:
                        measurementBuilder.setSecurity(Security.WEP);
                        break;
                    case 0x04:
                        measurementBuilder.setSecurity(Security.WPA);
                        break;
                    case 0x0A:
                        measurementBuilder.setSecurity(Security.WPA2_PSK);
                        break;
                }
            } else {
                measurementBuilder.unsetSecurity();
            }

            // The timestamp is the sweep's local start plus the measurement's relative
            // milliseconds: start T with timeRel 250 gives T + 250 ms. Noise is taken from the
            // channel end packet, so every measurement of the channel shares it, and it becomes
            // unknown power when absent. RSSI and timeRel are read with get and must be present.
            scanSweepMeasurements.add(new DefaultMeasurement(
                    measurementBuilder.build(),
                    new StationMeasurement(
                            scanSweepStartTime.plus(Duration.milliseconds(measurement.getTimeRel().get().longValue())),
                            Power.dBm(measurement.getRssi().get().intValue()),
                            packet.getNoise().isPresent() ? Power.dBm(packet.getNoise().get().intValue()) : UnknownPower.getInstance(),
                            channel,
                            NullMimoData.getInstance(),
                            informationElementData
                    )));
        }
    }

    /**
     * Each byte is written as a space followed by two lowercase hex digits: {0x0A, 0xFF} gives "
     * 0a ff".
     */
    private String hexDump(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            builder.append(String.format(" %02x", bytes[i] & 0xFF));
        }

        return builder.toString();
    }

    public void receivedSweepEnd(DataWifiScanSweepEndObject packet) {
        if (!isScanning()) {
            return;
        }
        // TODO : check, if currently active
        TimePoint scanSweepStartTime =                  wifiSweepStartTimeMap.remove(packet.getId().get());
        List<Measurement> scanResults =                 wifiMeasurementsBySweep.remove(packet.getId().get());
        DataWifiScanSweepStartObject startObject =      wifiActiveSweeps.remove(packet.getId().get());

        if (scanResults == null) {
            scanResults = Collections.emptyList();
        }

        LOGGER.debug("Scan sweep " + packet.getId().get() + " end for adapter " + (startObject == null ? "UNKNOWN" : startObject.getAdapterId().get()) + " with " + scanResults.size() + " measurements. Time taken: " + packet.getTimeRel().get() + " ms");

        if (startObject == null) {
            LOGGER.warn("Observed end of a sweep that was never started in this session: " + packet.toString());
            return;
        }

        // Set.add returns true only the first time an adapter id is added, so one sweep per
        // adapter is dropped until the next session start, even a sweep with no measurements.
        if (skipFirstScanning && firstScanningSkippedByAdapter.add(startObject.getAdapterId().get())) {
            LOGGER.debug("Discarding first scan for adapter: " + startObject.getAdapterId().get());
            return;
        }

        CardScanner cardScanner = scanners.get(startObject.getAdapterId().get());

        if (scanSweepStartTime == null || scanResults == null || cardScanner == null) {
            return;
        }

        // sort by time:
        Collections.sort(scanResults, (measurement1, measurement2) -> measurement1.getTimestamp().compareTo(measurement2.getTimestamp()));

        // The interval is closed, from the local start time to that time plus the sweep end's
        // relative milliseconds: start T with timeRel 1200 gives [T, T + 1200 ms].
        gateway.scannerResult(
                cardScanner,
                new Scanning(
                        TimeInterval.closed(
                                scanSweepStartTime,
                                scanSweepStartTime.plus(
                                        Duration.milliseconds(
                                                packet.getTimeRel().get().longValue()
                                        )
                                )
                        ),
                        scanResults.iterator(),
                        cardScanner.getScanningUnit()
                )
        );
    }

    /**
     * Sweeps still open at session end are kept until the next session start or state change
     * clears them.
     */
    public void receivedSessionEnd(DataWifiScanSessionEndObject packet) {

    }
}
