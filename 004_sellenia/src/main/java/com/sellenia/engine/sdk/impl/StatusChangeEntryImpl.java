/*
 * Holds one device status change as four immutable values supplied by the caller: type, value,
 * reason and change time. Type, value and time have getters from StatusChangeEntry, while the
 * reason appears only in the toString text.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.engine.sdk.status.StatusChangeEntry;

class StatusChangeEntryImpl implements StatusChangeEntry {
    private final String mType;
    private final String mValue;
    private final String mReason;
    private final long mTime;

    /**
     * Stores the arguments as given, with no checks, so null strings are kept and print as "null".
     */
    StatusChangeEntryImpl(String pType, String pValue, String pReason,
                          long pTime) {
        mType = pType;
        mValue = pValue;
        mReason = pReason;
        mTime = pTime;
    }

    public String getStatusType() {
        return mType;
    }

    public String getStatusValue() {
        return mValue;
    }

    public long getStatusChangeTime() {
        return mTime;
    }

    public String toString() {
        return new StringBuffer()
                .append("type=")
                .append(mType)
                .append(" value=")
                .append(mValue)
                .append(" reason=")
                .append(mReason)
                .append(" time=")
                .append(mTime)
                .toString();
    }
}
