package com.sellenia.support;

/**
 * Body of the cloud's device release request, sent as JSON.
 */
public class ReleaseRequest {

    private String usernameOrId;
    private String visibleName;

    public void setUsernameOrId(String usernameOrId) { this.usernameOrId = usernameOrId; }

    public void setVisibleName(String visibleName) { this.visibleName = visibleName; }
}
