/*
 * Turns Bluetooth scan packets from an ESP endpoint into BLE scan results for the gateway. Each
 * handler callback only queues a task on the shared task queue. The queued task does the work, and
 * does nothing while the scanModeActive property is false. A discovering start records its start
 * object and local start time under the discovering id. Each later measurement is looked up by
 * that id, time-stamped relative to that start and forwarded at once as a single-measurement
 * BleScanning. Session starts and any change of scan mode wipe both maps, so measurements of
 * discoverings begun before the wipe are dropped.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.EspBleHandler;
import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.esp2.packet.data.DataBtDiscoveringEndObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringStartObject;
import com.sellenia.esp2.packet.data.DataBtMeasurementObject;
import com.sellenia.esp2.packet.data.DataBtSessionEndObject;
import com.sellenia.esp2.packet.data.DataBtSessionStartObject;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurementBuilder;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleStationMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.DefaultBleMeasurement;
import com.sellenia.wifi.physics.Power;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.beans.property.BooleanProperty;

import org.apache.log4j.Logger;

public class EspEndpointBleManager implements EspBleHandler {

    private static final Logger LOGGER = Logger.getLogger(EspEndpointBleManager.class);

    private final EspClientGateway gateway;
    private final TimeSource timeSource;
    /**
     * Adapters keyed by adapter id, copied from the constructor map, so later changes to the
     * caller's map are not seen here.
     */
    private final Map<Integer, EspBleAdapter> scanners;
    private final LinkedBlockingQueue<EspTask> taskQueue;

    /**
     * Start objects of discoverings in progress, keyed by discovering id; entries are only removed
     * by whole clears, since discovering ends are ignored.
     */
    private final Map<Integer, DataBtDiscoveringStartObject> bleActiveDiscoverings;
    /**
     * Local time at which each discovering start task ran, under the same keys as
     * bleActiveDiscoverings; it is the base for every measurement timestamp.
     */
    private final Map<Integer, TimePoint> bleDiscoveringStartTimeMap;
    private final BooleanProperty scanModeActive;

    public EspEndpointBleManager(EspClientGateway gateway, TimeSource timeSource, Map<Integer, EspBleAdapter> map, LinkedBlockingQueue<EspTask> taskQueue, BooleanProperty scanModeActive) {
        this.bleActiveDiscoverings = new HashMap<>();
        this.bleDiscoveringStartTimeMap = new HashMap<>();
        this.scanners = new HashMap<>();
        this.gateway = gateway;
        this.timeSource = timeSource;
        this.scanners.putAll(map);
        this.taskQueue = taskQueue;
        this.scanModeActive = scanModeActive;
        // A JavaFX listener runs on the thread that changes the property, not through the task
        // queue, and it fires for both true-to-false and false-to-true.
        this.scanModeActive.addListener((observable1, oldValue1, newValue1) -> scanModeActivityChanged());
    }

    private void scanModeActivityChanged() {
        // Clear the local cache of discovering state when the mode is
        // switched, that prevents reattempting to finish partial discoverings
        // spanning a mode switch
        bleActiveDiscoverings.clear();
        bleDiscoveringStartTimeMap.clear();
    }

    @Override
    public void receivedSessionStart(DataBtSessionStartObject dataBluetoothSessionStartObject) {
        // Deferred: the session start takes effect only when this queued task runs, in queue order
        // with the other tasks on the shared queue.
        taskQueue.add(task -> receivedSessionStartSafe(dataBluetoothSessionStartObject));
    }

    private boolean receivedSessionStartSafe(DataBtSessionStartObject dataBluetoothSessionStartObject) throws IOException, EspProtocolException {
        // While scan mode is off, the packet is ignored and the recorded state is left as it is.
        if (!scanModeActive.get()) return false;

        // We have started a new bluetooth session, so lets remove possible old
        // discoverings and discoverymap
        bleActiveDiscoverings.clear();
        bleDiscoveringStartTimeMap.clear();
        return false;
    }

    @Override
    public void receivedDiscoveringStart(DataBtDiscoveringStartObject dataBluetoothDiscoveringStartObject) {
        taskQueue.add(task -> receivedDiscoveringStartSafe(dataBluetoothDiscoveringStartObject));
    }

    private boolean receivedDiscoveringStartSafe(DataBtDiscoveringStartObject dataBluetoothDiscoveringStartObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        LOGGER.debug("Scan sweep " + dataBluetoothDiscoveringStartObject.getId().get() + " start for adapter: " + dataBluetoothDiscoveringStartObject.getAdapterId().get());
        // Check to see if we know this adapter
        if (scanners.containsKey(dataBluetoothDiscoveringStartObject.getAdapterId().get()) == false) {
            throw new EspProtocolException("Received sweep for an unknown adapter: " + dataBluetoothDiscoveringStartObject.toString());
        }

        // Keep track of the active discoveries, so that the measurements
        // under them can be matched to their discovering start
        bleActiveDiscoverings.put(dataBluetoothDiscoveringStartObject.getId().get(), dataBluetoothDiscoveringStartObject);
        bleDiscoveringStartTimeMap.put(dataBluetoothDiscoveringStartObject.getId().get(), timeSource.now());
        return false;

    }

    @Override
    public void receivedMeasurement(DataBtMeasurementObject dataBluetoothMeasurementObject) {
        taskQueue.add(task -> receivedMeasurementSafe(dataBluetoothMeasurementObject));
    }

    private boolean receivedMeasurementSafe(DataBtMeasurementObject dataBluetoothMeasurementObject) throws IOException, EspProtocolException {
        if (!scanModeActive.get()) return false;

        // Missing EIR data becomes an empty array, so the station measurement below always
        // receives a byte array.
        byte[] eirData = dataBluetoothMeasurementObject.getEirData().isPresent() ? dataBluetoothMeasurementObject.getEirData().get() : new byte[0];
        Optional<BdAddress> sourceAddress = BdAddress.create(dataBluetoothMeasurementObject.getAddress(), dataBluetoothMeasurementObject.getAddrType());
        // If the address and address type cannot form a BdAddress, the measurement is dropped
        // without logging.
        if (!sourceAddress.isPresent()) {
            return false;
        }

        BleDeviceMeasurementBuilder infoBuilder = new BleDeviceMeasurementBuilder(sourceAddress.get());
        // The builder gets AD element bytes only when EIR data was actually sent; the empty
        // substitute array is not passed to it.
        if (dataBluetoothMeasurementObject.getEirData().isPresent()) {
            infoBuilder.setBleAdTypeElementBytes(eirData);
        }

        // A measurement is dropped if it has no discovering id, or if its discovering start was
        // never seen or was cleared.
        TimePoint discoveringStartTime = dataBluetoothMeasurementObject.getDiscoveringId().isPresent() ? bleDiscoveringStartTimeMap.get(dataBluetoothMeasurementObject.getDiscoveringId().get()) : null;
        if (discoveringStartTime == null) {
            return false;
        }

        DataBtDiscoveringStartObject discoveringStartObject = dataBluetoothMeasurementObject.getDiscoveringId().isPresent() ? bleActiveDiscoverings.get(dataBluetoothMeasurementObject.getDiscoveringId().get()) : null;
        if (discoveringStartObject == null) {
            return false;
        }

        // The timestamp is the discovering start plus timeRel in milliseconds: a start at T with
        // timeRel 250 gives T + 250 ms. RSSI is taken as dBm.
        DefaultBleMeasurement bleMeasurement = new DefaultBleMeasurement(infoBuilder.build(), new BleStationMeasurement(discoveringStartTime.plus(Duration.milliseconds(dataBluetoothMeasurementObject.getTimeRel().get().longValue())), Power.dBm(dataBluetoothMeasurementObject.getRssi().get().intValue()), eirData));

        // The adapter is resolved through the discovering start's adapter id, which was checked
        // against scanners when the start arrived.
        EspBleAdapter scanner = scanners.get(discoveringStartObject.getAdapterId().get());
        if (discoveringStartTime != null && scanner != null) {
            List bleStationMeasurements = Collections.singletonList(bleMeasurement);
            // Each measurement is sent on its own. The closed interval runs from the discovering
            // start to one millisecond past the measurement, so timeRel 250 gives [T, T + 251 ms].
            gateway.scannerResult(scanner, new BleScanning(TimeInterval.closed(discoveringStartTime, discoveringStartTime.plus(Duration.milliseconds(dataBluetoothMeasurementObject.getTimeRel().get().longValue() + 1L))), bleStationMeasurements.iterator(), scanner.getBleAdapterInformation()));
        }
        return false;
    }

    /**
     * Discovering ends are ignored, so recorded discoverings stay in both maps until a session
     * start or a mode change clears them.
     */
    @Override
    public void receivedDiscoveringEnd(DataBtDiscoveringEndObject dataBluetoothDiscoveringEndObject) {
        // Not implemented
    }

    /**
     * Session ends queue nothing and leave the discovering state untouched.
     */
    @Override
    public void receivedSessionEnd(DataBtSessionEndObject dataBluetoothSessionEndObject) {
        // Not implemented
    }
}
