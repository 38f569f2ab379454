/*
 * Applies battery and temperature status packets from the scan device endpoint to the observable
 * properties of a ScanDevice, and logs shutdown notices. Battery and temperature packets are
 * queued as tasks on the shared queue. Each field that is present overwrites its property with a
 * non-empty Optional, and absent fields keep the previous value. Keep-alive packets are ignored,
 * and shutdown packets are handled at once on the calling thread, producing only a log warning.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.accesspoint.EspStatusHandler;
import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.esp2.packet.status.StatusKeepAliveObject;
import com.sellenia.esp2.packet.status.StatusShutdownObject;
import com.sellenia.esp2.packet.status.StatusTemperatureObject;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scandevice.TemperatureStatus;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class EspEndpointStatusManager implements EspStatusHandler {

    private static final Logger LOGGER = Logger.getLogger(EspEndpointStatusManager.class);

    private final LinkedBlockingQueue<EspTask> taskQueue;
    private final ScanDevice device;

    public EspEndpointStatusManager(ScanDevice device, LinkedBlockingQueue<EspTask> taskQueue) {
        super();
        this.device = device;
        this.taskQueue = taskQueue;
    }

    /**
     * Keep-alives change nothing and queue nothing.
     */
    @Override
    public void receivedKeepAlive(StatusKeepAliveObject dataKeepAliveObject) {}

    @Override
    public void receivedBattery(StatusBatteryObject dataBatteryObject) {
        taskQueue.add(task -> receivedBatterySafe(dataBatteryObject));
    }

    public boolean receivedBatterySafe(StatusBatteryObject dataBatteryObject) throws IOException, EspProtocolException {
        if (dataBatteryObject.getBatteryLevel().isPresent()) {
            device.batteryPercentageProperty().set(Optional.of(Percentage.fromPercents(dataBatteryObject.getBatteryLevel().get().doubleValue())));
        }
        if (dataBatteryObject.getBatteryTimeRemaining().isPresent()) {
            // Times arrive in seconds, so 3600 becomes a one-hour Duration.
            device.batteryDrainTimeRemainingProperty().set(Optional.of(Duration.seconds(dataBatteryObject.getBatteryTimeRemaining().get())));
        }
        if (dataBatteryObject.getBatteryChargeTime().isPresent()) {
            device.batteryChargeTimeRemainingProperty().set(Optional.of(Duration.seconds(dataBatteryObject.getBatteryChargeTime().get())));
        }
        if (dataBatteryObject.getStatus().isPresent()) {
            // An unlisted status code keeps this DRAINING default, so the property is still set
            // rather than skipped.
            BatteryStatus status = BatteryStatus.DRAINING;
            switch (dataBatteryObject.getStatus().get()) {
                case 0: status = BatteryStatus.DRAINING; break;
                case 1: status = BatteryStatus.LOW_WARNING; break;
                case 2: status = BatteryStatus.VERY_LOW_WARNING; break;
                case 3: status = BatteryStatus.PLUGGED_IN; break;
                case 4: status = BatteryStatus.CHARGING; break;
                // Codes 4 and 5 both map to CHARGING, so the difference between them is not kept.
                case 5: status = BatteryStatus.CHARGING; break;
                case 6: status = BatteryStatus.CHARGING_OVERHEAT; break;
            }
            device.batteryStatusProperty().set(Optional.of(status));
        }
        return false;
    }

    @Override
    public void receivedTemperature(StatusTemperatureObject dataTemperatureObject) {
        taskQueue.add(task -> receivedTemperatureSafe(dataTemperatureObject));
    }

    public boolean receivedTemperatureSafe(StatusTemperatureObject dataTemperatureObject) throws IOException, EspProtocolException {
        if (dataTemperatureObject.getMainTemperature().isPresent()) {
            // The main temperature is stored unchanged in the Celsius property.
            device.temperatureInCelsiusProperty().set(Optional.of(dataTemperatureObject.getMainTemperature().get()));
        }
        if (dataTemperatureObject.getStatus().isPresent()) {
            // Unlisted codes fall back to NORMAL and are still written to the property.
            TemperatureStatus status = TemperatureStatus.NORMAL;
            switch (dataTemperatureObject.getStatus().get()) {
                case 0: status = TemperatureStatus.NORMAL; break;
                case 1: status = TemperatureStatus.LOW; break;
                case 2: status = TemperatureStatus.VERY_LOW; break;
                case 3: status = TemperatureStatus.HIGH; break;
                case 4: status = TemperatureStatus.VERY_HIGH; break;
                case 5: status = TemperatureStatus.ERROR; break;
            }
            device.temperatureStatusProperty().set(Optional.of(status));
        }
        return false;
    }

    @Override
    public void receivedShutdown(StatusShutdownObject dataShutdownObject) {
        // Handled immediately rather than queued. An absent or unlisted reason code is logged as
        // Undefined.
        String reasonText = "Undefined";
        if (dataShutdownObject.getReason().isPresent()) {
            switch (dataShutdownObject.getReason().get()) {
                case 0: reasonText = "Manual Shutdown"; break;
                case 1: reasonText = "Overheat"; break;
                case 2: reasonText = "Firmware Update"; break;
                case 3: reasonText = "Low Battery"; break;
            }
        }
        // Only logs; no device property is changed by a shutdown packet.
        LOGGER.warn("Received shutdown message from sidekick: " + reasonText);
    }

}
