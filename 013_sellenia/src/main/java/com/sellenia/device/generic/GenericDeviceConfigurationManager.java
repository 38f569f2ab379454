package com.sellenia.device.generic;

/**
 * Changes are batched. Start and stop calls nest, and only the outermost stopConfigurationChange
 * applies the pending settings.
 */
public interface GenericDeviceConfigurationManager<DEVICE_TYPE> {

    /**
     * Ensure that multiple changes to measurement device configuration do not cause more actual changes than actually
     * needed.
     */
    void startConfigurationChange();

    /**
     * Set the "active" state of a measurement device.
     */
    void setActive(DEVICE_TYPE measurementDevice, boolean active);

    /**
     * End the configuration change state. Actual changes are done now.
     */
    void stopConfigurationChange();

    boolean isActive(DEVICE_TYPE measurementDevice);

    void addConfigurationChangeListener(GenericDeviceConfigurationChangeListener<DEVICE_TYPE> l);

    void removeConfigurationChangeListener(GenericDeviceConfigurationChangeListener<DEVICE_TYPE> l);
}
