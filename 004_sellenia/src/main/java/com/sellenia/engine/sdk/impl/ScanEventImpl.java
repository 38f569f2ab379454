/*
 * Turns a scan message into a ScanEvent. The constructor reads the device, the location estimate,
 * the scan time and reason, and the optional menu, message and battery values, and it turns the
 * charging and safety-switch strings into flags. callListener hands the event to an
 * IEngineEventListener, first as a generic event and then as a scan event, each time with the same
 * device and location. DeviceLocationImpl turns the reason code into text, as it also does for
 * temperature measurements.
 */
package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.event.IEngineEventListener;
import com.sellenia.engine.sdk.event.LocationEstimate;
import com.sellenia.engine.sdk.event.ScanEvent;

class ScanEventImpl extends EngineEventImpl implements ScanEvent {
    private final Device mDevice;
    private final LocationEstimate mLocation;
    private final long mTimeStamp;
    private final int mScanReason;
    private final boolean mChargingStatus;
    private final boolean mSafetySwitchStatus;
    private final Integer mMenuItem;
    private final Integer mMessageId;
    private final Integer mBatteryLevel;


    /**
     * The superclass constructor parses the shared event fields first. Menu item, message ID and
     * battery level use null as their fallback, which is why their getters can return null.
     */
    public ScanEventImpl(EMsg msg) throws EException {
        super(msg);

        mDevice = new Device(msg);
        mLocation = LocationEstimateImpl.parseLocation(msg);
        mTimeStamp = msg.getLong("postime");

        mScanReason = msg.getInt("posreason");
        mMenuItem = msg.getInt("menuitem", null);
        mMessageId = msg.getInt("messageid", null);
        mBatteryLevel = msg.getInt("batterylevel", null);

        String charging = msg.get("charging", null);
        String safetySwitch = msg.get("safetyswitch", null);
        // These are exact, case-sensitive matches: only "TRUE" sets charging and only "ALARM" sets
        // the safety switch, so "true" or a missing value gives false.
        mChargingStatus = "TRUE".equals(charging);
        mSafetySwitchStatus = "ALARM".equals(safetySwitch);
    }

    public String getScanReasonString() {
        return DeviceLocationImpl.getReasonString(mScanReason);
    }

    public int getScanReason() {
        return mScanReason;
    }

    public boolean getChargingStatus() {
        return mChargingStatus;
    }

    // Can be null
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    // Can be null
    public Integer getMenuItemSelection() {
        return mMenuItem;
    }

    // Can be null
    public Integer getMessageId() {
        return mMessageId;
    }

    public boolean getSafetySwitchStatus() {
        return mSafetySwitchStatus;
    }

    public long getScanTime() {
        return mTimeStamp;
    }

    protected void callListener(IEngineEventListener l) {
        // The generic callback runs before the scan-specific one, so a listener that handles both
        // sees each scan twice, in that order.
        l.newEvent(this, mDevice, mLocation);

        l.newScanEvent(this, mDevice, mLocation);
    }

    public String toString() {
        return new StringBuffer()
                .append(super.toString())
                .append(" [")
                .append("postime=")
                .append(mTimeStamp)
                .append(" scanreason=")
                .append(mScanReason)
                .append(" charging=")
                .append(mChargingStatus)
                .append(" safetyswitch=")
                .append(mSafetySwitchStatus)
                .append(" menuitem=")
                .append(mMenuItem)
                .append(" messageid=")
                .append(mMessageId)
                .append(" battery=")
                .append(mBatteryLevel)
                .append("]")
                .toString();
    }
}
