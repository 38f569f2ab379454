/*
 * A value pairing a device count with a device class. Equality and hash use both fields, so
 * configurations of the same class are equal only with the same amount.
 */
package com.sellenia.sitesurvey.model.capacity;

import java.util.Objects;

/**
 * How many devices of a device class a capacity requirement counts.
 */
public final class DeviceConfiguration {

    /**
     * Not range-checked here: zero or negative counts are stored as given and summed as such.
     */
    private final int amount;
    private final DeviceClass deviceClass;

    public DeviceConfiguration(int amount, DeviceClass deviceClass) {
        this.amount = amount;
        // A null class fails at construction, so equals and hashCode never meet a null class.
        this.deviceClass = Objects.requireNonNull(deviceClass, "deviceClass");
    }

    public int getAmount() {
        return amount;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceConfiguration)) {
            return false;
        }
        DeviceConfiguration that = (DeviceConfiguration) obj;
        // DeviceClass equality is by ID, so a renamed class with the same ID still matches.
        return amount == that.amount && deviceClass.equals(that.deviceClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(amount, deviceClass);
    }

    @Override
    public String toString() {
        return amount + " x " + deviceClass;
    }
}
