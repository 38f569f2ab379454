/*
 * Lists the device classes an interference event or an Interferer can be labelled with, each with
 * a readable description that describe returns. Interferer starts as UNKNOWN until its cluster
 * supplies a type.
 */
package com.sellenia.sitesurvey.model.interferer;

/**
 * Types of interfering devices, each with a human-readable description.
 */
public enum InterfererDeviceType {
	UNKNOWN("Unknown signal"),
	BLUETOOTH("Bluetooth piconet"),
	BLUETOOTH_INQUIRY("Bluetooth inquiry"),
	BLE("Bluetooth low energy"),
	DECT("DECT-like phone"),
	FH80211("802.11 frequency hopping"),
	CONTINUOUS("Continuous transmitter"),
	TDD("Time Division Duplex transmitter"),
	ZIGBEE("ZigBee"),
	WIFI("WiFi"),
	MWO("Microwave oven"),
	JAM("Jammer"),
	GAME_CONTROLLER("Game controller"),
	RC_CONTROLLER("Remote control transmitter"),
	BABY_MONITOR("Generic frequency hopping"),
	HEADSET("Headset"),
	INTERCOM("Intercom"),
	VIDEO_CAMERA("Video camera"),
	LAVALIER("Lavelier/lapel microphone"),
	RADAR("Weather/military radar"),
	HIDDEN("Debug/analysis");
	
	private String description;
	
	private InterfererDeviceType(String description) {
	    this.description = description;
	}
	
	public String describe() {
	    return description;
	}
	
	/**
	 * Tries an exact constant name through valueOf, then a case-insensitive name scan, then falls
	 * back to UNKNOWN. For example, "bluetooth" fails valueOf but matches BLUETOOTH in the scan,
	 * while "Microwave oven" matches no name and yields UNKNOWN.
	 */
	public static InterfererDeviceType fromString(String text) {
	    try {
    	    return InterfererDeviceType.valueOf(text);
	    } catch (IllegalArgumentException iae) {
	        for (InterfererDeviceType type : InterfererDeviceType.values()) {
	            if (type.name().equalsIgnoreCase(text)) {
	                return type;
	            }
	        }
	        
	        return UNKNOWN;
	    }
	}
}
