package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A capacity requirement of the model before usage profiles: how many devices of each device class,
 * and the peak hour. A new requirement has no device configurations and the default peak hour.
 */
public class CapacityRequirement extends ContextAwareBaseEntity<CapacityRequirement> {

    private final List<DeviceConfiguration> deviceConfigurations = new ArrayList<>();
    private PeakHour peakHour = PeakHour.DEFAULT;

    public CapacityRequirement() {
        this(new ID());
    }

    public CapacityRequirement(ID id) {
        super(id);
    }

    public CapacityRequirement(DeviceConfiguration... deviceConfigurations) {
        this(new ID());
        this.deviceConfigurations.addAll(Arrays.asList(deviceConfigurations));
    }

    /** The configurations in order; a copy. */
    public List<DeviceConfiguration> listDeviceConfigurations() {
        return new ArrayList<>(deviceConfigurations);
    }

    public void addDeviceConfiguration(DeviceConfiguration deviceConfiguration) {
        deviceConfigurations.add(Objects.requireNonNull(deviceConfiguration));
        getContext().propertyChanged(this);
    }

    public void removeDeviceConfiguration(DeviceConfiguration deviceConfiguration) {
        if (deviceConfigurations.remove(deviceConfiguration)) {
            getContext().propertyChanged(this);
        }
    }

    /** Removes every configuration of the device class. */
    public void removeDeviceConfigurationsOf(DeviceClass deviceClass) {
        if (deviceConfigurations.removeIf(each -> each.getDeviceClass().equals(deviceClass))) {
            getContext().propertyChanged(this);
        }
    }

    /** Never null. */
    public PeakHour getPeakHour() {
        return peakHour;
    }

    public void setPeakHour(PeakHour peakHour) {
        this.peakHour = peakHour == null ? PeakHour.DEFAULT : peakHour;
        getContext().propertyChanged(this);
    }

    /** The number of devices over all configurations. */
    public int getTotalDeviceCount() {
        return deviceConfigurations.stream().mapToInt(DeviceConfiguration::getAmount).sum();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CapacityRequirement && Objects.equals(getId(), ((CapacityRequirement) obj).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        return "CapacityRequirement" + deviceConfigurations;
    }
}
