package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.fraction.Percentage;

/**
 * Task parameters with Sidekick device state added. Every field is copied once from the builder
 * and stays null if its setter was never called.
 */
public class SidekickTaskParams extends TaskParams {

    private final String value;
    private final String sidekickId;
    private String sidekickModel;
    private final String firmwareVersion;
    private final Percentage batteryLevel;
    private final Long storageUsed;
    private final Long timeStamp;
    private final String hardwareVersion;

    /**
     * super(builder) runs first, so the shared fields and the Sidekick fields come from the same
     * builder.
     */
    public SidekickTaskParams(SidekickTaskParams$Builder builder) {
        super(builder);
        this.value = builder.value;
        this.sidekickId = builder.sidekickId;
        this.sidekickModel = builder.sidekickModel;
        this.firmwareVersion = builder.firmwareVersion;
        this.batteryLevel = builder.batteryLevel;
        this.storageUsed = builder.storageUsed;
        this.timeStamp = builder.timeStamp;
        this.hardwareVersion = builder.hardwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getValue() { return value; }

    public String getSidekickId() { return sidekickId; }

    public String getSidekickModel() { return sidekickModel; }

    public String getFirmwareVersion() { return firmwareVersion; }

    public Percentage getBatteryLevel() { return batteryLevel; }

    public Long getStorageUsed() { return storageUsed; }

}
