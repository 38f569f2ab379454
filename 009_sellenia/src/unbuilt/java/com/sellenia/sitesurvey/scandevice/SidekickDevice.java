/*
 * Holds one scan device's fixed protocol version, display name, information, capabilities and
 * scanner list. It also keeps JavaFX observable properties for battery and temperature readings,
 * which start empty and are set or observed through the returned property objects. Identity rests
 * on a counter shared by all instances, so equality and hashing use the id and ignore every other
 * field.
 */
package com.sellenia.sitesurvey.scandevice;

import com.domainlanguage.time.Duration;
import com.sellenia.client.esp.EspCardScanner;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SidekickDevice {
    /**
     * Shared by all instances. incrementAndGet makes ids start at 1 and stay distinct across
     * threads within one run.
     */
    private static final AtomicInteger idGen = new AtomicInteger(0);

    private final int id;
    private final String protocolVersion;
    private final String displayName;
    private final SidekickDeviceInformation information;
    private final ScanDeviceCapabilities capabilities;
    private final List<EspCardScanner> scanners;

    /**
     * Each reading starts as Optional.empty, so listeners see an empty value until a reading is
     * stored.
     */
    private final ObjectProperty<Optional<Percentage>> batteryPercentage =
            new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Duration>> batteryDrainTimeRemaining =
            new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Duration>> batteryChargeTimeRemaining =
            new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<BatteryStatus>> batteryWarning =
            new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Double>> temperatureInCelsius =
            new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<TemperatureStatus>> temperatureWarning =
            new SimpleObjectProperty<>(Optional.empty());


    public SidekickDevice(String protocolVersion, String displayName, SidekickDeviceInformation information, ScanDeviceCapabilities capabilities, List<EspCardScanner> scanners) {
        // Each construction takes the next counter value, so the first device gets id 1 and the
        // second gets 2.
        this.id = idGen.incrementAndGet();
        this.protocolVersion = protocolVersion;
        this.displayName = displayName;
        this.information = information;
        this.capabilities = capabilities;
        // Collections.unmodifiableList wraps the given list, so callers of getScanners cannot add
        // or remove scanners.
        this.scanners = Collections.unmodifiableList(scanners);
    }

    public int getId() {
        return id;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public SidekickDeviceInformation getInformation() {
        return information;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<EspCardScanner> getScanners() {
        return scanners;
    }

    public ObjectProperty<Optional<Percentage>> batteryPercentageProperty() {
        return batteryPercentage;
    }

    /**
     * The battery status property is backed by the field named batteryWarning; both names refer to
     * the same value.
     */
    public ObjectProperty<Optional<BatteryStatus>> batteryStatusProperty() {
        return batteryWarning;
    }

    public ObjectProperty<Optional<Double>> temperatureInCelsiusProperty() {
        return temperatureInCelsius;
    }

    public ObjectProperty<Optional<TemperatureStatus>> temperatureStatusProperty() {
        return temperatureWarning;
    }

    @Override
    public int hashCode() {
        // With prime 31 and seed 1 the hash is 31 plus id, so id 1 gives 32. Only id is used,
        // which keeps the hash consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SidekickDevice other = (SidekickDevice) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public ScanDeviceCapabilities getCapabilities() {
        return capabilities;
    }

}
