/*
 * Turns status packets from a sidekick into updates of one SidekickDevice's observable properties.
 * Battery and temperature packets carry optional level and status fields. Each present field is
 * written to the device on the JavaFX thread, and absent fields leave the previous value in place.
 * Numeric status codes are mapped to enum values, shutdown reasons are only logged, and
 * dropped-measurement statistics are reported through Sidekick.SIDEKICK.
 */
package com.sellenia.client.esp;

import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.esp2.packet.status.StatusDataChScanStatisticsObject;
import com.sellenia.esp2.packet.status.StatusDataChSpectrumStatisticsObject;
import com.sellenia.esp2.packet.status.StatusKeepAliveObject;
import com.sellenia.esp2.packet.status.StatusShutdownObject;
import com.sellenia.esp2.packet.status.StatusTemperatureObject;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scandevice.TemperatureStatus;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.SidekickStatusListener;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EspEndpointStatusManager implements SidekickStatusListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(EspEndpointStatusManager.class);

    private final SidekickDevice device;

    EspEndpointStatusManager(SidekickDevice device) {
        this.device = device;
    }

    /**
     * Keep-alives carry nothing to store, so they are ignored.
     */
    public void receivedKeepAlive(StatusKeepAliveObject statusKeepAliveObject) {
        // Nothing needed here
    }

    public void receivedBattery(StatusBatteryObject statusBatteryObject) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The level is taken as percents, so a level of 80 becomes
            // Percentage.fromPercents(80.0).
            if (statusBatteryObject.getBatteryLevel().isPresent()) {
                device.batteryPercentageProperty().set(Optional.of(Percentage.fromPercents(statusBatteryObject.getBatteryLevel().get().doubleValue())));
            }

            if (statusBatteryObject.getStatus().isPresent()) {
                // DRAINING is also the fallback: a code outside 0 to 6 leaves it in place and
                // still overwrites the stored status. Codes 4 and 5 both mean CHARGING.
                BatteryStatus batteryStatus = BatteryStatus.DRAINING;

                switch (statusBatteryObject.getStatus().get()) {
                case 0:
                    batteryStatus = BatteryStatus.DRAINING;
                    break;
                case 1:
                    batteryStatus = BatteryStatus.LOW_WARNING;
                    break;
                case 2:
                    batteryStatus = BatteryStatus.VERY_LOW_WARNING;
                    break;
                case 3:
                    batteryStatus = BatteryStatus.PLUGGED_IN;
                    break;
                case 4:
                case 5:
                    batteryStatus = BatteryStatus.CHARGING;
                    break;
                case 6:
                    batteryStatus = BatteryStatus.CHARGING_OVERHEAT;
                    break;
                }

                device.batteryStatusProperty().set(Optional.of(batteryStatus));
            }
        });
    }

    public void receivedTemperature(StatusTemperatureObject statusTemperatureObject) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (statusTemperatureObject.getMainTemperature().isPresent()) {
                // The main temperature is stored as given, into the Celsius property.
                device.temperatureInCelsiusProperty().set(Optional.of(statusTemperatureObject.getMainTemperature().get()));
            }
            if (statusTemperatureObject.getStatus().isPresent()) {
                // NORMAL is the fallback, so a code outside 0 to 5 is stored as NORMAL rather than
                // ignored.
                TemperatureStatus temperatureStatus = TemperatureStatus.NORMAL;

                switch (statusTemperatureObject.getStatus().get()) {
                case 0:
                    temperatureStatus = TemperatureStatus.NORMAL;
                    break;
                case 1:
                    temperatureStatus = TemperatureStatus.LOW;
                    break;
                case 2:
                    temperatureStatus = TemperatureStatus.VERY_LOW;
                    break;
                case 3:
                    temperatureStatus = TemperatureStatus.HIGH;
                    break;
                case 4:
                    temperatureStatus = TemperatureStatus.VERY_HIGH;
                    break;
                case 5:
                    temperatureStatus = TemperatureStatus.ERROR;
                    break;
                }

                device.temperatureStatusProperty().set(Optional.of(temperatureStatus));
            }
        });
    }

    public void receivedShutdown(StatusShutdownObject statusShutdownObject) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // An absent reason or a code outside 0 to 3 is logged as 'Undefined'. A shutdown only
            // produces a warning log and changes no device property.
            String reason = "Undefined";
            if (statusShutdownObject.getReason().isPresent()) {
                switch (statusShutdownObject.getReason().get()) {
                case 0:
                    reason = "Manual Shutdown";
                    break;
                case 1:
                    reason = "Overheat";
                    break;
                case 2:
                    reason = "Firmware Update";
                    break;
                case 3:
                    reason = "Low Battery";
                    break;
                }
            }
            LOGGER.warn("Received shutdown message from sidekick: " + reason);
        });
    }

    /**
     * Unlike the battery, temperature and shutdown handlers, this runs on the calling thread. Only
     * a dropped count above zero is reported, and zero or absent counts are ignored.
     */
    public void receivedDataChScanStatistics(StatusDataChScanStatisticsObject statistics) {
        if (statistics.getMeasurementsDropped().isPresent() && statistics.getMeasurementsDropped().get() > 0) {
            Sidekick.SIDEKICK.measurementsDropped();
        }
    }

    /**
     * Spectrum statistics are received but not acted on.
     */
    public synchronized void receivedDataChSpectrumStatistics(StatusDataChSpectrumStatisticsObject statistics) {
        // Nothing needed here
    }

}
