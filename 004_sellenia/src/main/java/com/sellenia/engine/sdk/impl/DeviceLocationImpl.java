package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.Location;

/**
 * Implementation for <code>DeviceLocation</code> class.
 */
class DeviceLocationImpl implements Location, DeviceLocation {
    private final Device mDevice;
    private final long mTimeStamp;
    private final int mEventType;
    private final Integer mX;
    private final Integer mY;
    private final Long mModelId;
    private final Integer mMapId;
    private final Integer mZoneId;
    private final String mMapName;
    private final String mZoneName;
    private final Integer mQuality;
    private final Integer mBatteryLevel;
    private final boolean mChargingStatus;
    private final boolean mSafetySwitchStatus;
    private final Integer mMenuItem;
    private final Integer mMessageId;
    
    /**
     * Creates an <code>DeviceLocationImpl</code> object with specified
     * information.
     * 
     * @param pMsg <code>EMsg</code> message to extract device location data.
     */
    DeviceLocationImpl(EMsg pMsg)
        throws EException
    {
    	// The device identity is built from the whole message.
    	mDevice = new Device(pMsg);
        // A missing "postime" gives 0. A missing "posreason" also gives 0, which getReasonString
        // reports as "None".
        mTimeStamp = pMsg.getLong("postime", new Long(0L));
        mEventType = pMsg.getInt("posreason", new Integer(0));
        // The position fields below are null when the message has no location data.
        mX = pMsg.getInt("posx", null);
        mY = pMsg.getInt("posy", null);
        mModelId = pMsg.getLong("posmodelid", null);
        mMapId = pMsg.getInt("posmapid", null);
        mZoneId = pMsg.getInt("poszoneid", null);
        mMapName = pMsg.get("posmapname", null);
        mZoneName = pMsg.get("poszonename", null);
        mQuality = pMsg.getInt("posquality", null);
        
        // "battery" is preferred and "batterylevel" is the fallback. If both are absent the level
        // is null.
        Integer tempBatteryLevel = pMsg.getInt("battery",
            null);
        
        if (tempBatteryLevel == null)
            tempBatteryLevel = pMsg.getInt("batterylevel",
                null);
        
        mBatteryLevel = tempBatteryLevel;
        
        String charging = pMsg.get("charging", null);
        String safetySwitch = pMsg.get("safetyswitch", null);
        
        // Only the exact, case-sensitive string "TRUE" counts as charging. A missing field or any
        // other value gives false.
        mChargingStatus = charging != null && charging.equals("TRUE");
        // Only the exact string "ALARM" sets the safety switch status. A missing field gives
        // false.
        mSafetySwitchStatus = safetySwitch != null && safetySwitch.equals("ALARM");
        mMenuItem = pMsg.getInt("menuitem", null);
        mMessageId = pMsg.getInt("messageid", null);
    }
    
    /**
     * Returns the MAC address of the device.
     */
    public String getMAC() {
        return mDevice.getMAC();
    }

    /**
     * Returns the ID of the device.
     */
    public Long getDeviceId() {
        return mDevice.getId();
    }

    /**
     * Returns the name of the device.
     */
    public String getName() {
        return mDevice.getName();
    }

    public Long getAssetId() {
        return mDevice.getAssetId();
    }
    
    /**
     * Returns the timestamp of the device location.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }
    
    /**
     * Returns the location reason code of the device.
     *
     */
    public int getEventType() {
        return mEventType;
    }
    
    /**
     * Returns the x-coordinate of the device or <code>null</code> if the
     * location is not defined.
     */
    public Integer getX() {
        return mX;
    }

    /**
     * Returns the y-coordinate of the device or <code>null</code> if the
     * location is not defined.
     */
    public Integer getY() {
        return mY;
    }

    /**
     * Returns the model ID of the device or <code>null</code> if the location
     * is not defined.
     */
    public Long getModelId() {
        return mModelId;
    }

    /**
     * Returns the map ID of the device or <code>null</code> if the location is
     * not defined.
     */
    public Integer getMapId() {
        return mMapId;
    }

    /**
     * Returns the zone ID of the device or <code>null</code> if the location is
     * not defined.
     */
    public Integer getZoneId() {
        return mZoneId;
    }

    /**
     * Returns the map name of the device or <code>null</code> if the location is
     * not defined.
     */
    public String getMapName() {
        return mMapName;
    }

    /**
     * Returns the zone name of the device or <code>null</code> if the location is
     * not defined.
     */
    public String getZoneName() {
        return mZoneName;
    }
    
    /**
     * Returns the quality of the device location or <code>null</code> if the
     * location is not defined.
     */
    public Integer getQuality() {
        return mQuality;
    }
    
    /**
     * Returns the device type string.
     */
    public String getType() {
        return mDevice.getType();
    }
    
    /** 
     * Returns battery level of the device.
     * Only returns a value if known, otherwise null is returned.
     */
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }
    
    /**
     * Returns charging status of the device
     */
    public boolean getChargingStatus() {
        return mChargingStatus;
    }
    
    /**
     * Returns safety switch status of the device
     */
    public boolean getSafetySwitchStatus() {
        return mSafetySwitchStatus;
    }
    
	/**
	 * Returns the numeric identifier of the menu item which has been selected
     * or NULL if no item has been selected from the tag menu.
	 */
	public Integer getMenuItemSelection() {
		return mMenuItem;
	}
	
	/**
	 * Returns message ID. This returns NULL if the message related to the
	 * the location event has no ID.
	 */
	public Integer getMessageId() {
	    return mMessageId;
	}
    
    /**
     * Codes with no case here, such as 17 to 19, negative values or anything above 20, return
     * "Unknown".
     */
    static String getReasonString(int pReason) {
        switch (pReason) {
        case 0: return "None";
        case 1: return "Button";
        case 2: return "MotionStart";
        case 3: return "Periodic";
        case 4: return "Calibrate";
        case 5: return "AfterMotion";
        case 6: return "Button2";
        case 7: return "TamperAlarm";
        case 8: return "Button3";
        case 9: return "ChargerStatus";
        case 10: return "SafetySwitchStatus";
        case 11: return "LowBattery";
        case 12: return "MotionStagnant";
        case 13: return "MenuSelection";
        case 14: return "Supplementary";
        case 15: return "LocationBeacon";
        case 16: return "PriorityMessageAck";
        case 20: return "Network";
        }
        return "Unknown";
    }
    
    public String getEventTypeString()
    {
        return getReasonString(mEventType);
    }
    
    /**
     * Absent optional values appear as "null" in this string.
     */
    public String toString() {
        return "[MAC=" + mDevice.getMAC() + 
               " name=" + mDevice.getName() + 
               " timestamp=" + mTimeStamp +
               " event=" + getEventTypeString() +
               " x=" + mX +
               " y=" + mY + 
               " modelid=" + mModelId +
               " mapid=" + mMapId +
               " zoneid=" + mZoneId + 
               " mapname=" + mMapName +
               " zonename=" + mZoneName +
               " quality=" + mQuality +
               " type=" + mDevice.getType() +
               " battery=" + mBatteryLevel +
               " charging=" + mChargingStatus +
               " safetyswitch=" + mSafetySwitchStatus +
               " menuitem=" + mMenuItem +
               " messageid=" + mMessageId + "]";
    }
}
