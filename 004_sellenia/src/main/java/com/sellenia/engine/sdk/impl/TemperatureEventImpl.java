/*
 * Adds one temperature reading with no fallback and an optional second reading to a device event
 * parsed by DeviceEventImpl, and delivers it to a listener through callListener.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.event.IEngineEventListener;
import com.sellenia.engine.sdk.event.TemperatureEvent;

class TemperatureEventImpl extends DeviceEventImpl implements TemperatureEvent {
    private final float mTemperature;
    private final Float mTemperature2;


    TemperatureEventImpl(EMsg msg) throws EException {
        super(msg);

        mTemperature = msg.getFloat("temperature");
        // Null is the fallback here, so a message without temperature2 leaves the second reading
        // null.
        mTemperature2 = msg.getFloat("temperature2", null);
    }

    public float getTemperature() {
        return mTemperature;
    }

    // Can be null
    public Float getTemperature2() {
        return mTemperature2;
    }

    protected void callListener(IEngineEventListener l) {
        // No location goes with a temperature event, so the generic callback gets null for it; the
        // temperature-specific callback follows.
        l.newEvent(this, getDevice(), null);

        l.newTemperatureEvent(this, getDevice());
    }

    public String toString() {
        return new StringBuffer()
                .append(super.toString())
                .append(" [")
                .append("temperature=")
                .append(mTemperature)
                .append(" temperature2=")
                .append(mTemperature2)
                .append("]")
                .toString();
    }
}
