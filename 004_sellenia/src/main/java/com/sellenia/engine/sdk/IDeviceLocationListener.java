package com.sellenia.engine.sdk;

/**
 * A listener for device locations from the position stream.
 */
public interface IDeviceLocationListener {

	public void newDeviceLocation(DeviceLocation pDeviceLocation);

	/**
	 * This method is invoked when the engine connection is closed. The pReason argument describes
	 * the possible reason.
	 */
	public void connectionClosed(Exception pReason);
}
