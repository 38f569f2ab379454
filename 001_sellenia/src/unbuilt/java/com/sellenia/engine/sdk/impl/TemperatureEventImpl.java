/*
 * Wraps an engine message that carries a device temperature reading, reads the value once at
 * construction, and notifies a listener first generically, then specifically.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.event.IEngineEventListener;
import com.sellenia.engine.sdk.event.TemperatureEvent;

public class TemperatureEventImpl
        extends DeviceEventImpl
        implements TemperatureEvent
{
    /**
     * Boxed reading from the message's "temperature" field, fixed after construction.
     */
    private final Float mTemperature;
    
    TemperatureEventImpl(EMsg msg)
    throws EException
    {
        super(msg);
        mTemperature = msg.getFloat("temperature");
    }

    public float getTemperature()
    {
        // Unboxes the stored reading, so this throws NullPointerException if it was stored as
        // null.
        return mTemperature.floatValue();
    }

    protected void callListener(IEngineEventListener l)
    {
        l.newEvent(this, getDevice(), null);
        // Follows the generic newEvent callback, in the same order as CommandsSentEventImpl.
        l.newTemperatureEvent(this, getDevice());
    }
    
    public String toString()
    {
        // A missing reading prints as "null".
        return new StringBuffer()
                .append(super.toString())
                .append(" [temperature=")
                .append(mTemperature)
                .append("]")
                .toString();
    }
}
