/*
 * Gson request body carrying a device id and an activation key id; it has only setters, so it is
 * filled in and then serialized.
 */
package com.sellenia.accesspoint;

import com.google.gson.annotations.SerializedName;

public class ActivationKeyRequest {

    @SerializedName("deviceId") private String deviceId;
    @SerializedName("activationKeyId") private String activationKeyId;

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public void setActivationKeyId(String activationKeyId) {
        this.activationKeyId = activationKeyId;
    }
}
