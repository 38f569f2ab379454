package com.sellenia.engine.sdk.impl;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.engine.sdk.Asset;
import com.sellenia.engine.sdk.DeviceLocation;
import com.sellenia.engine.sdk.Event;
import com.sellenia.engine.sdk.route.RoutePoint;
import com.sellenia.engine.sdk.sensor.TemperatureMeasurement;
import com.sellenia.engine.sdk.status.StatusChangeEntry;

/**
 * Factory for implementation classes.
 */
public class ImplFactory {
    /**
     * Creates new <code>DeviceLocation</code> instance from device location
     * data received from a message.
     * 
     * @param msg message to create device location data from.
     * @return <code>DeviceLocation</code> instance created from device location
     *  data found from the message.
     */
    public static DeviceLocation createDeviceLocation(EMsg msg)
        throws EException
    {
        // Each call parses the message into a new instance.
        return new DeviceLocationImpl(msg);
    }
 
    /**
     * Returns a new asset from the message.
     */
    public static Asset createAsset(EMsg msg) throws EException {
    	// assetid and name are read without defaults, unlike fields read with a fallback value.
    	Long assetId = msg.getLong("assetid");
        String assetName = msg.get("name");
        
        return new Asset(assetId, assetName);
    }

    /**
     * Returns a new sensor measurement from the message.
     */
    public static TemperatureMeasurement createSensorMeasurement(EMsg msg)
    	throws EException {
        return new TemperatureMeasurementImpl(msg);
    }

    /**
     * Returns a new status change entry with information retrieved from the
     * message.
     */
    public static StatusChangeEntry createStatusChangeEntry(EMsg msg)
    	throws EException {
        String type = msg.get("statustype");
        String value = msg.get("status");
        // Only reason has a fallback, the empty string. Status type, value and time are read
        // without defaults.
        String reason = msg.get("reason", "");
        long time = msg.getLong("statustime");
        
        return new StatusChangeEntryImpl(type, value, reason, time);
    }

	/**
	 * Returns a new event instance. 
	 *
	 * @param msg The event message.
	 *
	 * @throws EException The message is not event message or can't be parsed.
	 */
	public static Event createEvent(EMsg msg) throws EException {
		return new EventImpl(msg);
	}
	
	/**
	 * Returns a new route point from the message.
	 */
	public static RoutePoint createRoutePoint(EMsg msg) throws EException {
	    return new RoutePointImpl(msg);
	}


}
