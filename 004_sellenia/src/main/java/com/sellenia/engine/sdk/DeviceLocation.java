package com.sellenia.engine.sdk;

/**
 * Read-only view of one location report, for a tag or, with EVENT_TYPE_NETWORK, for an
 * infrastructure device. Most getters return boxed types. Zone id, zone name and menu selection
 * are documented to return null when they do not apply.
 */
public interface DeviceLocation
{
	/**
	 * These are the codes getEventType() returns. Branch on them, not on getEventTypeString().
	 * Codes run without gaps from 0 to 16. No constant exists for 17 to 19, and network events use
	 * 20, so a new code needs a value not yet taken.
	 */
	public final static int EVENT_TYPE_NONE         		= 0;		
	/** Button was pressed or tag was placed into an ambulatory mode */
	public final static int EVENT_TYPE_BUTTON       		= 1; 
	/** The motion started after predefined motion stagnation time*/
	public final static int EVENT_TYPE_MOTION_START 		= 2; 
	/** Periodic report */
    public final static int EVENT_TYPE_PERIODIC     		= 3; 
    /** Wi-Fi calibration data is collected*/
    public final static int EVENT_TYPE_CALIBRATE    		= 4; 
    /** The motion started after a button press or ambulatory mode*/
    public final static int EVENT_TYPE_AFTER_MOTION 		= 5; 
    /** The button2 (help) was pressed*/
    public final static int EVENT_TYPE_BUTTON2      		= 6; 
    /** The tamper alarm was triggered*/
    public final static int EVENT_TYPE_TAMPER_ALARM	        = 7;
    /** The button3 (cancel) was pressed*/
    public final static int EVENT_TYPE_BUTTON3 		        = 8;
    /** Charger connection status change or periodic report*/
    public final static int EVENT_TYPE_CHARGER_STATUS       = 9;
    /** The safety withdraw switch got closed*/
    public final static int EVENT_TYPE_SAFETY_SWITCH_STATUS = 10;
    /** The battery power level got below threshold*/
    public final static int EVENT_TYPE_LOW_BATTERY          = 11;
    /** No motion after EVENT_TYPE_AFTER_MOTION or button press event */
    public final static int EVENT_TYPE_MOTION_STAGNANT      = 12;    
    /** The menu item is selected */
    public final static int EVENT_TYPE_MENU_SELECTION       = 13;
    /** Supplementary scans */
    public final static int EVENT_TYPE_SUPPLEMENTARY		= 14;
    /** Bluetooth location beacon */
    public final static int EVENT_TYPE_LOCATION_BEACON		= 15;
    /** Priority message ACK */
    public final static int EVENT_TYPE_PRIORITY_MESSAGE_ACK = 16;
    /** Events from the network infrastructure devices */
    public final static int EVENT_TYPE_NETWORK              = 20;
    
	/** Returns the mac address of the tag */
	public String getMAC();

	/** Returns the id of the tag */
	public Long getDeviceId();

	/** Returns the friendly name attached to the tag in the location system. Attaches the name of 
	 *  infrastructure device for network events */
	public String getName();
	
	/** Returns the optional asset id attached to the tag in the location system */
	public Long getAssetId();
	
	/** Returns the time stamp when the tag location was calculated */
	public long getTimeStamp();
	
	/** Returns the calculated event when the <code>DeviceLocation</code> structure was composed */  
	public int getEventType();
	
	/** Returns the textual presentation of the calculated event. It is for information purpose only. 
	 *  To check the event, use <code>getEventType()</code> method */ 
	public String getEventTypeString();
	
	/** Returns the location x coordinate */
	public Integer getX();
	/** Returns the location y coordinate */
	public Integer getY();
	
	/** Returns the map model id on which the location is calculated and in the coordinate system */
	public Long getModelId();

	/** Returns the map id on which the location is calculated and in the coordinate system */
	public Integer getMapId();
	
	/** Returns zone id where the location is located. Returns null if the location is not part of any zone or the zone partition is not defined */
	public Integer getZoneId();
	
	/** Returns map name on which the location is calculated */
	public String getMapName();
	
	/** Returns zone name where the location is located. Returns null if the location is not part of any zone or the zone partition is not defined */
	public String getZoneName();
	
	/** Returns the location quality number. */
	public Integer getQuality();
	
	/** Returns the type of the tag. I.e. "sellenia-works" or "sellenia-rtls" */
	public String getType();
	
	/** Returns the battery level in millivolts */
	public Integer getBatteryLevel();
	
	/** Returns charger connection status */
	public boolean getChargingStatus();
		
	/** Returns the safety withdraw switch status triggering the message */
	public boolean getSafetySwitchStatus();
	
	/** Returns the option of the selected menu item. Returns null if the location message isn't menu selection message */
	public Integer getMenuItemSelection();
	
	/** Returns the message id */
	public Integer getMessageId();
}
