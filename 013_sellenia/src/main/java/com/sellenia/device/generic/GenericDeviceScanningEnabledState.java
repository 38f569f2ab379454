package com.sellenia.device.generic;

public interface GenericDeviceScanningEnabledState {

    /**
     * @return Whether devices should currently be active and operating, or if they should be inactive.
     */
    boolean getState();

    /**
     * Listeners run after a state change and are expected to read getState themselves.
     */
    void addStateListener(Runnable l);

    void removeStateListener(Runnable l);
}
