package com.sellenia.accesspoint;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

/**
 * Talks to the licence server, the cloud's activation API. The base URL comes from the
 * "cloud.url" setting. A refusal arrives as a CloudStorageException whose error code tells why.
 */
public class LicenseHttpClient {

    private static final Gson gson = new GsonBuilder().create();

    /**
     * Activates this device with an activation key.
     */
    public ActivationInfo activate(ActivationRequest request) throws CloudStorageException, IOException {
        return post("device/activate", gson.toJson(request));
    }

    /**
     * Asks the server for the current state of an activation of this device.
     */
    public ActivationInfo refresh(ActivationKeyRequest request) throws CloudStorageException, IOException {
        return post("device/refresh", gson.toJson(request));
    }

    /**
     * Has the server confirm an offline activation response; the request carries the activation
     * key the response names.
     */
    public ActivationInfo verify(ActivationKeyRequest request) throws CloudStorageException, IOException {
        return post("device/verify", gson.toJson(request));
    }

    /**
     * Releases the activation of this device.
     */
    public void deactivate(ActivationKeyRequest request) throws CloudStorageException, IOException {
        CloudServiceHelper.postJson(CloudServiceHelper.ACTIVATION_BASE_URL + "device/release",
                gson.toJson(request), "");
    }

    private ActivationInfo post(String path, String json) throws CloudStorageException, IOException {
        String response = CloudServiceHelper.postJson(CloudServiceHelper.ACTIVATION_BASE_URL + path, json, "");
        return gson.fromJson(response, ActivationInfo.class);
    }
}
