/*
 * Immutable holder for an antenna type id with its azimuth and elevation, set once in the
 * constructor and then only read.
 */
package com.sellenia.planning.api.propagation;

/**
 *  This object represents antenna type and other properties that are related to antenna.
 */
public class AntennaProperties {
	private final long antennaTypeId;
	private final double azimuth;
	private final double elevation;

	public AntennaProperties(long antennaTypeId, double azimuth, double elevation) {
		this.antennaTypeId = antennaTypeId;
		this.azimuth = azimuth;
		this.elevation = elevation;
	}

	public long getAntennaTypeId() {
		return antennaTypeId;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public double getElevation() {
		return elevation;
	}

	@Override
	public String toString() {

		// Builds text such as "antennaTypeId=7 , azimuth=90.0 , elevation=0.0", with the doubles
		// in Java's default decimal form.
		StringBuffer s = new StringBuffer();
		s.append("antennaTypeId=" + antennaTypeId + " , azimuth=" + azimuth + " , elevation=" + elevation);
		return s.toString();
	}
}
