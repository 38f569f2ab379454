package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.event.EngineEvent;
import com.sellenia.engine.sdk.event.IEngineEventListener;

/**
 * An event of the event stream: the message type is the event type, with the rule that raised it
 * and its time. Event types without a class of their own reach listeners as this class, through
 * newEvent only.
 */
class EngineEventImpl implements EngineEvent {
    private final String mEventType;
    private final Long mRuleId;
    private final long mEventTime;

    EngineEventImpl(EMsg msg) throws EException {
        mEventType = msg.getMsgType();
        mRuleId = msg.getLong("ruleid", null);
        mEventTime = msg.getLong("eventtime", new Long(0L)).longValue();
    }

    protected void callListener(IEngineEventListener l) {
        l.newEvent(this, null, null);
    }

    public String toString() {
        return "Rule " + mRuleId + ": event=" + mEventType + " time=" + mEventTime;
    }
}
