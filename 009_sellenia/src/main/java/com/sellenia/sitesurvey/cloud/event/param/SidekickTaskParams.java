/*
 * Carries device-specific task event parameters on top of the shared TaskParams fields: a value,
 * an id, a model, firmware and hardware versions, battery level, storage used and a timestamp. The
 * nested Builder extends the base builder, and build() passes the builder to the constructor,
 * which hands it to the superclass before copying its own fields. Each instance keeps the
 * builder's values as they were when build() ran. Any field never set stays null.
 */
package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.fraction.Percentage;

import java.util.Optional;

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
     * super(builder) must run first so the shared fields are filled from the same builder. Only
     * references are copied, so a later change to the builder does not affect this instance.
     */
    public SidekickTaskParams(SidekickTaskParams.Builder builder) {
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

    /**
     * Call these device setters before any inherited setter. Inherited setters return
     * TaskParams.Builder, which does not expose these methods, but build() on that reference still
     * dispatches to the override below.
     */
    public static class Builder extends TaskParams.Builder {

        String value;
        String sidekickId;
        String sidekickModel;
        String firmwareVersion;
        Percentage batteryLevel;
        Long storageUsed;
        Long timeStamp;
        String hardwareVersion;

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder sidekickId(String sidekickId) {
            this.sidekickId = sidekickId;
            return this;
        }

        public Builder sidekickModel(String sidekickModel) {
            this.sidekickModel = sidekickModel;
            return this;
        }

        public Builder firmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        /**
         * An empty Optional leaves the current value untouched, so it cannot clear a battery level
         * set earlier. Passing null instead of an Optional throws NullPointerException at
         * ifPresent.
         */
        public Builder batteryLevel(Optional<Percentage> batteryLevel) {
            batteryLevel.ifPresent(f -> this.batteryLevel = f);
            return this;
        }

        public Builder storageUsed(Long storageUsed) {
            this.storageUsed = storageUsed;
            return this;
        }

        public Builder timeStamp(Long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }
        public Builder hardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
            return this;
        }

        /**
         * The covariant return type lets callers holding this Builder type get a
         * SidekickTaskParams without a cast.
         */
        @Override
        public SidekickTaskParams build() { return new SidekickTaskParams(this); }

    }
}
