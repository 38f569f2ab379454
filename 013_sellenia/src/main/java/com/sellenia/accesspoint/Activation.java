/*
 * Holds one activation record for an owner and customer pair, serialized by Gson under
 * single-letter JSON keys. The primary flag marks which of that pair's activations is active. The
 * extras map is both transient and marked NotSerialized, so it stays out of the JSON.
 */
package com.sellenia.accesspoint;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Activation {

    @NotSerialized
    private final transient Map<String, JsonElement> extras = new HashMap<>();
    @SerializedName("a")
    String activationId;
    @SerializedName("p")
    boolean primary;
    @SerializedName("o")
    String owner;
    @SerializedName("c")
    String customer;
    @SerializedName("s")
    String serialNumber;
    @SerializedName("k")
    String secret;

    public Activation(String activationId, boolean primary, String owner, String customer,
            String serialNumber, String secret) {
        super();
        this.activationId = activationId;
        this.primary = primary;
        this.owner = owner;
        this.customer = customer;
        this.serialNumber = serialNumber;
        this.secret = secret;
    }

}
