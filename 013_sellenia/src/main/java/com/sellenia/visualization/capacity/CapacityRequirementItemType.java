/*
 * Gives the immutable pair of a device class and a usage profile value equality, so it can work as
 * a map key. Equality and hashing use both parts.
 */
package com.sellenia.visualization.capacity;

import java.util.Objects;

/**
 * A class of devices together with the usage profile they run: the key under which capacity
 * statistics are kept per kind of client.
 */
public final class CapacityRequirementItemType {

    private final DeviceClassType deviceType;
    private final CapacityUsageProfile userDefinedProfile;

    public CapacityRequirementItemType(DeviceClassType deviceType, CapacityUsageProfile userDefinedProfile) {
        this.deviceType = deviceType;
        this.userDefinedProfile = userDefinedProfile;
    }

    public DeviceClassType getDeviceType() {
        return deviceType;
    }

    public CapacityUsageProfile getUserDefinedProfile() {
        return userDefinedProfile;
    }

    public String toShortString() {
        // For a device class named "Laptop" and a profile named "Office" this gives
        // "Laptop/Office"; toString uses it too, so both parts must be non-null.
        return deviceType.getName() + "/" + userDefinedProfile.getName();
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, userDefinedProfile);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapacityRequirementItemType)) {
            return false;
        }
        CapacityRequirementItemType other = (CapacityRequirementItemType) obj;
        // Objects.equals accepts null parts here, unlike toShortString, and hashCode uses the same
        // two fields, which keeps the two consistent.
        return Objects.equals(deviceType, other.deviceType) && Objects.equals(userDefinedProfile, other.userDefinedProfile);
    }

    @Override
    public String toString() {
        return "CapacityRequirementItemType [" + toShortString() + "]";
    }
}
