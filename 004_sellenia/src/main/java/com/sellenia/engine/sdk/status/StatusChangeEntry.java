package com.sellenia.engine.sdk.status;

/**
 * StatusChangeEntry defines a device status change.
 *
 */

public interface StatusChangeEntry {

    /**
     * Returns the type of the status.
     */
    public String getStatusType();

    /**
     * Returns the value of the status.
     */
    public String getStatusValue();

    /**
     * Returns the timestamp of the reported status change.
     */
    public long getStatusChangeTime();

}
