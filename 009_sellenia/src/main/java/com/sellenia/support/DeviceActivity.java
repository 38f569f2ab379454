/*
 * Mutable record of one device's activity window plus connectedSidekick, offline state, product,
 * operating system, model, processors, memory and startup times, each bound to a fixed JSON key.
 * Only activeFrom, activeTo and product have getters. The other fields have no accessor here, so
 * their values leave the object through Gson's reflective serialization, for example in
 * ActiveUsageReport.toJson.
 */
package com.sellenia.support;

import com.sellenia.accesspoint.NotSerialized;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

public class DeviceActivity {
    @SerializedName(value = "deviceId")
    private String deviceId;

    @SerializedName(value = "activeFrom")
    private OffsetDateTime activeFrom;

    @SerializedName(value = "activeTo")
    private OffsetDateTime activeTo;

    @SerializedName(value = "connectedSidekick")
    private String connectedSidekick;

    /**
     * A primitive, so it defaults to false when the JSON lacks the key and is always written. The
     * String fields are left out when null, because the Gson built in ActiveUsageReport does not
     * enable null serialization.
     */
    @SerializedName(value = "offline")
    private boolean offline;

    @SerializedName(value = "product")
    private String product;

    @SerializedName(value = "deviceOs")
    private String deviceOs;

    @SerializedName(value = "deviceModel")
    private String deviceModel;

    @SerializedName(value = "deviceProcessors")
    private String deviceProcessors;

    /**
     * Defaults to 0 when never set or missing from the input, and is written even when 0.
     */
    @SerializedName(value = "deviceMemory")
    private int deviceMemory;

    /**
     * The JSON key is singular while the field is an array. Each element goes through the
     * ZonedDateTime adapter when the Gson in ActiveUsageReport serializes it.
     */
    @SerializedName(value = "essStartupUtcTime")
    private ZonedDateTime[] essStartupUtcTimes;

    /**
     * Transient, so Gson neither reads nor writes it; nothing in this class fills it.
     */
    @NotSerialized
    private final transient Map<String, JsonElement> additionalProperties = new HashMap<>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public OffsetDateTime getActiveFrom() {
        return activeFrom;
    }

    public void setActiveFrom(OffsetDateTime activeFrom) {
        this.activeFrom = activeFrom;
    }

    public OffsetDateTime getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(OffsetDateTime activeTo) {
        this.activeTo = activeTo;
    }

    public void setConnectedSidekick(String connectedSidekick) {
        this.connectedSidekick = connectedSidekick;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceProcessors(String deviceProcessors) {
        this.deviceProcessors = deviceProcessors;
    }

    public void setDeviceMemory(int deviceMemory) {
        this.deviceMemory = deviceMemory;
    }

    /**
     * Stores the array reference without copying, so later changes to the caller's array appear in
     * the serialized output.
     */
    public void setEssStartupUtcTimes(ZonedDateTime[] essStartupUtcTimes) {
        this.essStartupUtcTimes = essStartupUtcTimes;
    }
}
