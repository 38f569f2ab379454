/*
 * Handle source backed by a single-handle policy; setting the handle or calling update fires a
 * handles-updated notification, and the getter reads through the policy.
 */
package com.sellenia.sitesurvey.ui.handle;

public class SingleHandleSource extends BaseHandleSource {

    public SingleHandleSource() {
        super(new SingleHandlePolicy());
    }

    public void setHandle(Handle handle) {
        getSingleHandlePolicy().setHandle(handle);
        fireHandlesUpdated();
    }

    private SingleHandlePolicy getSingleHandlePolicy() {
        return (SingleHandlePolicy) getPolicy();
    }

    public void update() {
        fireHandlesUpdated();
    }

    public Handle getHandle() {
        return getSingleHandlePolicy().getHandle();
    }
}
