/*
 * Stand-in for the visualization engine's set of quantity supports (com.sellenia.x.T, in no part): the WLAN
 * support, a second support callers leave null, and the support that finds quantities by id number.
 */
package com.sellenia.x;

import com.sellenia.positioning.quantity.service.WlanQuantitySupport;

public class T {

    private final WlanQuantitySupport wlanSupport;
    private final Object otherSupport;
    private final QuantityLookup quantities;

    public T(WlanQuantitySupport wlanSupport, Object otherSupport, QuantityLookup quantities) {
        this.wlanSupport = wlanSupport;
        this.otherSupport = otherSupport;
        this.quantities = quantities;
    }
}
