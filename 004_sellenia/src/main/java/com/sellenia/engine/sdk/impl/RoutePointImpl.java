/*
 * Builds an immutable route point from the fields of an EMsg message and exposes them through the
 * RoutePoint getters. All parsing happens once in the constructor, which passes on any EException
 * from the message getters. The getters only read the stored fields, turning a null zone ID or
 * scan time into -1 and 0.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.route.RoutePoint;

class RoutePointImpl implements RoutePoint {
    private final long mTimeStamp;
    private final Integer mX;
    private final Integer mY;
    private final Integer mMapId;
    private final Long mZoneId;
    private final Long mTimeToScan;
    private final boolean mJump;


    /**
     * Required fields are read with the one-argument getters, while zone ID falls back to -1 and
     * the jump flag to the string "false".
     */
    RoutePointImpl(EMsg pMsg) throws EException {
        mTimeStamp = pMsg.getLong("timestamp");
        mX = pMsg.getInt("x");
        mY = pMsg.getInt("y");
        mMapId = pMsg.getInt("mapid");
        mZoneId = pMsg.getLong("zoneid", new Long(-1));
        mTimeToScan = pMsg.getLong("timetoscan");

        String jumpStr = pMsg.get("jump", "false");
        // The match ignores case, so "true" and "TRUE" both mark a jump; any other value,
        // including the default "false", does not.
        mJump = "true".equalsIgnoreCase(jumpStr);
    }

    public int getMapId() {
        return mMapId.intValue();
    }

    public long getTimestamp() {
        return mTimeStamp;
    }

    public boolean isJump() {
        return mJump;
    }

    public int getX() {
        return mX.intValue();
    }

    public int getY() {
        return mY.intValue();
    }

    // Returns -1 if no zone ID is known
    public long getZoneId() {
        if (mZoneId != null) {
            return mZoneId.longValue();
        } else
            return -1;
    }

    // Returns the time to scan for the routepoint if available or 0
    public long getTimeToScan() {
        if (mTimeToScan != null) {
            return mTimeToScan.longValue();
        } else
            return 0;
    }

    public String toString() {
        return new StringBuffer()
                .append("time=")
                .append(mTimeStamp)
                .append(" x=")
                .append(mX)
                .append(" y=")
                .append(mY)
                .append(" mapid=")
                .append(mMapId)
                .append(" zoneid=")
                .append(mZoneId)
                .append(" jump=")
                .append(mJump)
                .append(" timetoscan=")
                .append(mTimeToScan)
                .toString();
    }
}
