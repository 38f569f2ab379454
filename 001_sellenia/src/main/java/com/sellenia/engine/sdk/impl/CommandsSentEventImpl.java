/*
 * Wraps an engine message reporting that commands were sent to a device, keeps its raw success
 * text, and notifies a listener first generically, then specifically.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.event.CommandsSentEvent;
import com.sellenia.engine.sdk.event.IEngineEventListener;

public class CommandsSentEventImpl extends DeviceEventImpl
        implements CommandsSentEvent
{
    /**
     * Raw "success" text from the message, or null when the field is missing.
     */
    private final String mSuccess;
    
    CommandsSentEventImpl(EMsg msg)
    throws EException
    {
        super(msg);
        mSuccess = msg.get("success", null); 
    }
    
    public boolean getSuccess()
    {
        // Exact, case-sensitive match: "TRUE" gives true, while null, "true" or any other text
        // gives false.
        return "TRUE".equals(mSuccess);
    }

    protected void callListener(IEngineEventListener l)
    {
        // The generic callback runs before the type-specific one.
        l.newEvent(this, getDevice(), null);
        l.newCommandsSentEvent(this, getDevice());
    }
    
    public String toString()
    {
        return new StringBuffer()
                .append(super.toString())
                .append("[success=")
                .append(mSuccess)
                .append("]")
                .toString();
    }
}
