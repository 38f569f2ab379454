/*
 * Write-only request body: it has setters and no getters, so its values can be read only through
 * its fields, for example by a reflective JSON serializer. Each setter stores its argument
 * unchanged.
 */
package com.sellenia.support;

/**
 * Body of the cloud's device activation request, sent as JSON.
 */
public class ActivationRequest {

    private String usernameOrId;
    private String version;
    private String accessToken;
    private String instanceId;
    private String visibleName;
    private String hostName;
    private String externalDeviceId;
    private String consent;
    /**
     * The two primitives, currentRunTime and freeze, default to 0 and false rather than null, so
     * they always have a value even if never set.
     */
    private int currentRunTime;
    private boolean freeze;

    public void setUsernameOrId(String usernameOrId) { this.usernameOrId = usernameOrId; }

    public void setVersion(String version) { this.version = version; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public void setInstanceId(String instanceId) { this.instanceId = instanceId; }

    public void setVisibleName(String visibleName) { this.visibleName = visibleName; }

    public void setHostName(String hostName) { this.hostName = hostName; }

    public void setExternalDeviceId(String externalDeviceId) { this.externalDeviceId = externalDeviceId; }

    public void setConsent(String consent) { this.consent = consent; }

    public void setCurrentRunTime(int currentRunTime) { this.currentRunTime = currentRunTime; }

    public void setFreeze(boolean freeze) { this.freeze = freeze; }
}
