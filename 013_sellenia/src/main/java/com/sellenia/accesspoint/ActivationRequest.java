/*
 * Gson request body that describes a device and the activation it asks for. Each setter fills one
 * field, and Gson writes that field under the JSON key given in its annotation. String fields that
 * are never set stay null, which Gson leaves out by default. The two primitive fields fall back to
 * 0 and false.
 */
package com.sellenia.accesspoint;

import com.google.gson.annotations.SerializedName;

public class ActivationRequest {

    @SerializedName("deviceId") private String deviceId;
    @SerializedName("deviceName") private String deviceName;
    @SerializedName("activationKeyId") private String activationKeyId;
    @SerializedName("product") private String product;
    @SerializedName("version") private String version;
    @SerializedName("deviceOs") private String deviceOs;
    @SerializedName("deviceModel") private String deviceModel;
    @SerializedName("deviceProcessors") private String deviceProcessors;
    /**
     * Held as a long, so values beyond the int range fit.
     */
    @SerializedName("deviceMemory") private long deviceMemory;
    @SerializedName("allowConsumeActivation") private boolean allowConsumeActivation;
    @SerializedName("email") private String email;

    public void setDeviceId(String id) { this.deviceId = id; }

    public void setDeviceName(String name) { this.deviceName = name; }

    public void setActivationKeyId(String id) { this.activationKeyId = id; }

    public void setProduct(String product) { this.product = product; }

    public void setVersion(String version) { this.version = version; }

    public void setDeviceOs(String deviceOs) { this.deviceOs = deviceOs; }

    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    public void setDeviceProcessors(String deviceProcessors) { this.deviceProcessors = deviceProcessors; }

    public void setDeviceMemory(long deviceMemory) { this.deviceMemory = deviceMemory; }

    public void setAllowConsumeActivation(boolean allowConsumeActivation) { this.allowConsumeActivation = allowConsumeActivation; }

    public void setEmail(String email) { this.email = email; }
}
