package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.fraction.Percentage;

import java.util.Optional;

/**
 * Fields are package-private so the SidekickTaskParams constructor can read them directly.
 */
public class SidekickTaskParams$Builder extends TaskParams$Builder {

    String value;
    String sidekickId;
    String sidekickModel;
    String firmwareVersion;
    Percentage batteryLevel;
    Long storageUsed;
    Long timeStamp;
    String hardwareVersion;

    public SidekickTaskParams$Builder value(String value) {
        this.value = value;
        return this;
    }

    public SidekickTaskParams$Builder sidekickId(String sidekickId) {
        this.sidekickId = sidekickId;
        return this;
    }

    public SidekickTaskParams$Builder sidekickModel(String sidekickModel) {
        this.sidekickModel = sidekickModel;
        return this;
    }

    public SidekickTaskParams$Builder firmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    /**
     * An empty Optional keeps the earlier value instead of clearing it. A null argument throws
     * NullPointerException.
     */
    public SidekickTaskParams$Builder batteryLevel(Optional<Percentage> batteryLevel) {
        batteryLevel.ifPresent(f -> this.batteryLevel = f);
        return this;
    }

    public SidekickTaskParams$Builder storageUsed(Long storageUsed) {
        this.storageUsed = storageUsed;
        return this;
    }

    public SidekickTaskParams$Builder timeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }
    public SidekickTaskParams$Builder hardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
        return this;
    }

    /**
     * Returns the subclass type, so callers get the Sidekick getters without a cast.
     */
    @Override
    public SidekickTaskParams build() { return new SidekickTaskParams(this); }

}
