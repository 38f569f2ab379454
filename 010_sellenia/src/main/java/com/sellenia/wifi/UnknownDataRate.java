/*
 * A DataRate fixed at zero whose text is the localized UnknownDataRate.0 message; INSTANCE gives
 * one shared copy.
 */
package com.sellenia.wifi;

import com.sellenia.locale.Messages;

public class UnknownDataRate extends DataRate {

    public static final UnknownDataRate INSTANCE = new UnknownDataRate();

    public UnknownDataRate() {
        super(0);
    }

    @Override
    public String toString() {
        return Messages.getString("UnknownDataRate.0");
    }

}
