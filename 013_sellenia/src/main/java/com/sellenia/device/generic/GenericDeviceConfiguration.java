package com.sellenia.device.generic;

/**
 * Per-device settings in which each value may be left unset. The active flag has three states,
 * handled through isActiveSet, setActive and unsetActive.
 */
public interface GenericDeviceConfiguration {

    /**
     * Return true if setActive has been called. If not, isActive and setActive are of no use.
     */
    boolean isActiveSet();

    boolean isActive();

    /**
     * Set whether the measurement device is currently active.
     */
    void setActive(boolean active);

    void unsetActive();

    /**
     * Fill this configuration with values from the given other configuration.
     */
    void complementWith(GenericDeviceConfiguration other);

    /**
     * Set all values to those provided in <code>other</code>. Values not set in <code>other</code> are filled in with
     * <code>null</code>, or otherwise, decent defaults.
     */
    void setAllFrom(GenericDeviceConfiguration other);
}
