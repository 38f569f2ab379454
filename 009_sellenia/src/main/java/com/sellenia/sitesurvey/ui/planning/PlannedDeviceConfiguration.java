/*
 * Pairs a device configuration with a separately chosen planned amount; the other getters read
 * straight through to the wrapped configuration.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;

public class PlannedDeviceConfiguration {
    private final DeviceConfiguration configuration;
    private final long plannedAmount;

    public PlannedDeviceConfiguration(final DeviceConfiguration configuration, final long plannedAmount) {
        this.configuration = configuration;
        this.plannedAmount = plannedAmount;
    }

    public DeviceConfiguration getConfiguration() {
        return configuration;
    }

    public long getPlannedAmount() {
        return plannedAmount;
    }

    /**
     * The configuration's int amount is widened to long for the comparison, so a planned amount of
     * 5 against a configured 7 returns true.
     */
    public boolean plannedAmountDiffersFromTotal() {
        return this.plannedAmount != this.configuration.getAmount();
    }

    public DeviceClass getDeviceClass() {
        return this.configuration.getDeviceClass();
    }

    public int getAmount() {
        return this.configuration.getAmount();
    }
}
