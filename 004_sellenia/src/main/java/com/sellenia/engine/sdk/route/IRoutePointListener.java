package com.sellenia.engine.sdk.route;

import com.sellenia.engine.sdk.Device;

/**
 * A listener that can be used for listening to device route points.
 *
 */

public interface IRoutePointListener {

    /**
     * Called when a new route point is received.
     *
     */
    public void newRoutePoint(RoutePoint pRP, Device pDevice);

    /**
     * This method is invoked when the engine connection is closed. The pReason
     * argument describes the possible reason.
     */
    public void connectionClosed(Exception pReason);

}
