package com.sellenia.engine.sdk.status;

import com.sellenia.engine.sdk.Device;

/**
 * A listener that can be used for listening to changes in device status.
 *
 */

public interface IStatusListener {

    /**
     * Called when the status of a device changes.
     *
     */
    public void newDeviceStatus(StatusChangeEntry pStatus, Device pDevice);

    /**
     * This method is invoked when the engine connection is closed. The pReason
     * argument describes the possible reason.
     */
    public void connectionClosed(Exception pReason);

}
