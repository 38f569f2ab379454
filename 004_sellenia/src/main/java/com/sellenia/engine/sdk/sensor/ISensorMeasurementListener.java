package com.sellenia.engine.sdk.sensor;

import com.sellenia.engine.sdk.Device;

/**
 * A listener for measurements from device sensors.
 */
public interface ISensorMeasurementListener {

	public void newTemperatureMeasurement(TemperatureMeasurement pMeasurement, Device pDevice);

	/**
	 * This method is invoked when the engine connection is closed. The pReason argument describes
	 * the possible reason.
	 */
	public void connectionClosed(Exception pReason);
}
