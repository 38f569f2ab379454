/*
 * Describes one connected scan device. It holds a fixed identity, its descriptive information, its
 * capabilities, and read-only lists of its scanners and spectrum analyzers. Battery and
 * temperature readings are stored as observable properties that start out empty and are set from
 * outside this class. Identity comes only from a sequence number handed out per instance, so
 * equals and hashCode tell devices apart by that number alone. Two objects built from the same
 * data are therefore still different devices.
 */
package com.sellenia.sitesurvey.scandevice;

import com.domainlanguage.time.Duration;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.scanner.Scanner;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ScanDevice {
    
    /**
     * Shared by every instance. Because incrementAndGet runs before each use, the first device
     * gets id 1, the second gets id 2, and so on.
     */
    private static final AtomicInteger idGen = new AtomicInteger(0);

    private final int id;
    private final String protocolVersion;
    private final String displayName;
    private final ScanDeviceInformation information;
    private final ScanDeviceCapabilities capabilities;
    private final List<Scanner> scanners;
    private final List<SpectrumAnalyzer> spectrumAnalyzers;

    /**
     * Every reading starts as Optional.empty(), meaning no value has been reported yet, rather
     * than as a null property value.
     */
    private final ObjectProperty<Optional<Percentage>> batteryPercentage = new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Duration>> batteryDrainTimeRemaining = new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Duration>> batteryChargeTimeRemaining = new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<BatteryStatus>> batteryWarning = new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<Double>> temperatureInCelsius = new SimpleObjectProperty<>(Optional.empty());
    private final ObjectProperty<Optional<TemperatureStatus>> temperatureWarning = new SimpleObjectProperty<>(Optional.empty());
    
    public ScanDevice(String protocolVersion, String displayName, ScanDeviceInformation information, ScanDeviceCapabilities capabilities, List<Scanner> scanners, List<SpectrumAnalyzer> spectrumAnalyzers) {
        this.id = idGen.incrementAndGet();        
        this.protocolVersion = protocolVersion;
        this.displayName = displayName;
        this.information = information;
        this.capabilities = capabilities;
        // Collections.unmodifiableList wraps the lists without copying them. Callers cannot change
        // them through this object, but changes made to the original lists by whoever passed them
        // in still show through.
        this.scanners = Collections.unmodifiableList(scanners);
        this.spectrumAnalyzers = Collections.unmodifiableList(spectrumAnalyzers);                
    }
    
    public int getId() {
        return id;
    }
    
    public String getProtocolVersion() {
        return protocolVersion;
    }

    public ScanDeviceInformation getInformation() {
        return information;
    }

    public String getDisplayName() {
        return displayName;
    }
                    
    public List<Scanner> getScanners() {
        return scanners;
    }
    
    public List<SpectrumAnalyzer> getSpectrumAnalyzers() {
        return spectrumAnalyzers;
    }

    public ObjectProperty<Optional<Percentage>> batteryPercentageProperty() {
        return batteryPercentage;
    }

    public ObjectProperty<Optional<Duration>> batteryDrainTimeRemainingProperty() {
        return batteryDrainTimeRemaining;
    }

    public ObjectProperty<Optional<Duration>> batteryChargeTimeRemainingProperty() {
        return batteryChargeTimeRemaining;
    }

    /**
     * Returns the batteryWarning field, which holds the BatteryStatus.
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
        // Follows the standard 31-based pattern with id as the only input. For example, id 1 gives
        // 31 * 1 + 1 = 32.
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
        // Comparing classes exactly means a subclass instance is never equal to a ScanDevice, even
        // when the ids match.
        if (getClass() != obj.getClass())
            return false;
        ScanDevice other = (ScanDevice) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public ScanDeviceCapabilities getCapabilities() {
        return capabilities;
    }
}
