package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.Event;
import com.sellenia.engine.sdk.Location;

/**
 * Implementation for <code>Event</code> class.
 */
class EventImpl implements Event {
    private final long mRuleId;
    private final long mEventTime;
    private final String mEventType;
    private final Location mLocation;
    private final Device mDevice;
    private final Long mActiveModelId;
    private final Long mOldAreaId;
    private final Integer mBatteryLevel;
    private final String mSerialNumber;
    private final String mSwVersion;
    private final String mHwVersion;
    private final String mWlanFirmware;
    private final Long mTagGroupId;
    private final String mTagGroupAction;

    /**
     * Creates an event instance from the message.<br>
     *
     * @throws EException The message is not event message or can't be parsed.
     */
    EventImpl(EMsg msg) throws EException {
        // ruleid and eventtime are read without a default, unlike the optional fields below.
        mRuleId = msg.getLong("ruleid");
        mEventTime = msg.getLong("eventtime");
        // The message type doubles as the event type and selects which old area key is read at the
        // end.
        mEventType =  msg.getMsgType();
        
        String mac = msg.get("mac", null);
        if (mac != null) {
        	String name = msg.get("name", null);
        	String type = msg.get("type", null);
        	Long assetId = msg.getLong("assetid", null);
        	mDevice = new Device(mac, name, type, assetId);
            
            // We have device information here. Attempt to look for device
            // location information from the same message.
            Integer leftSample = msg.getInt("posx", null);

            if (leftSample != null) {
                // The location parses the same message, so it holds its own Device instance built
                // from the same fields as mDevice.
                mLocation = new DeviceLocationImpl(msg);
            } else {
                mLocation = null;
            }
        } else {
        	mDevice = null;
            mLocation = null;
        }
        
        mActiveModelId = msg.getLong("activemodelid", null);
        // Here only "batterylevel" is read. DeviceLocationImpl checks "battery" first.
        mBatteryLevel = msg.getInt("batterylevel", null);
        mSerialNumber = msg.get("serialnumber", null);
        mSwVersion = msg.get("swversion", null);
        mHwVersion = msg.get("hwversion", null);
        mWlanFirmware = msg.get("wlanfirmware", null);
        
        mTagGroupId = msg.getLong("taggroupid", null);
        mTagGroupAction = msg.get("action", null);
        // MAP events read "oldmapid" and ZONE events read "oldzoneid". Every other event type
        // leaves mOldAreaId null.
        if (mEventType.equals("MAPENTERED")
            || mEventType.equals("MAPEXITED"))
            mOldAreaId = msg.getLong("oldmapid", null);
        else if (mEventType.equals("ZONEENTERED")
            || mEventType.equals("ZONEEXITED"))
            mOldAreaId = msg.getLong("oldzoneid", null);
        else
            mOldAreaId = null;
    }
    
    /**
     * Returns the ID of event rule. This identifies the rule that caused the
     * event.
     */
    public long getRuleId() {
        return mRuleId;
    }
    
    /**
     * Returns time of the occurred event.
     */
    public long getEventTime() {
        return mEventTime;
    }
    
    /**
     * Returns the event type. The type is identified by the message type.
     */
    public String getEventType() {
        return mEventType;
    }
    
    /**
     * Returns location of the object related to the event.<br>
     * This returns <code>null</code> if location is not applicable for
     * the event or object related to the event has no location.
     */
    public Location getLocation() {
        return mLocation;
    }
    
    /**
     * Returns the object related to the event.<br>
     * This return <code>null</code> if object is not device or device is not
     * applicable for the event.
     */
    public Device getDevice() {
        return mDevice;
    }

    /**
     * Returns ID of the active model in positioning engine.
     * This return <code>null</code> if model information is not applicable for
     * the event type!
     */
    public Long getActiveModelId() {
        return mActiveModelId;
    }
    
    /**
     * Returns ID of old area (zone or map) before area change.<br>
     * This return <code>null</code> if area is not changed, i.e. the event is
     * not related to area change!
     */
    public Long getOldAreaId() {
        return mOldAreaId;
    }
    
    /**
     * Returns battery level of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }
    
    /**
     * Returns serial number of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }
    
    /**
     * Returns software version of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public String getSwVersion() {
        return mSwVersion;
    }
    
    /**
     * Returns hardware version of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public String getHwVersion() {
        return mHwVersion;
    }
    
    /**
     * Returns WLAN firmware version of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public String getWlanFirmware() {
        return mWlanFirmware;
    }
    
    /**
     * Tag group id in some events.
     * If the event does not have a tag group id value, this returns null.
     */
    public Long getTagGroupId() {
        return mTagGroupId;
    }
    
    /**
     * Tag group action in some events.
     * If the event does not have a tag group action value, this returns null.
     */
    public String getTagGroupAction() {
        return mTagGroupAction;
    }
    
    public String toString()
    {
    	// The location string is preferred because it already includes the device MAC and name.
    	if (mLocation != null)
    		return "Rule " + mRuleId + ": event=" + mEventType + " " + mLocation.toString();
    	if (mDevice != null)
    		return "Rule " + mRuleId + ": event=" + mEventType + " " + mDevice.toString();
    	return "Rule " + mRuleId + ": event=" + mEventType;
    }
}
