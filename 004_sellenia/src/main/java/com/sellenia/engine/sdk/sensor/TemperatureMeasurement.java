package com.sellenia.engine.sdk.sensor;

/**
 * Describes a temperature measurement.
 * 
 */

public interface TemperatureMeasurement {
	/**
	 * Returns a timestamp for the measurement.
	 */
	public long getTimeStamp();

	/**
	 * Returns the reason code for the measurement.
	 * 
	 * @see #getReasonString()
	 */
	public int getReason();

	/**
	 * Returns a string describing the measurement reason.
	 * 
	 * @see #getReason()
	 */
	public String getReasonString();

	/**
	 * Returns the temperature in degrees Celsius.
	 */
	public float getTemperature();

	/**
	 * Returns the second temperature reading in degrees Celsius, or null if
	 * there is none.
	 */
	public Float getTemperature2();
}
