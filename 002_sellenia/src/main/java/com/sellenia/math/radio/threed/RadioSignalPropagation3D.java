/*
 * Computes a WLAN link budget in dB: received strength is transmit power in dBm minus a
 * log-distance path loss, plus antenna gains, minus line losses. It also inverts that formula to
 * estimate distance or required transmit power. Path loss is basePathLoss, derived from frequency,
 * plus airAbsorption times log10 of the distance. The setters refresh the cached transmitPowerDbm
 * and basePathLoss. When an Antenna3D is set, its angle-dependent gain replaces the fixed scalar
 * gain in the angle-aware methods.
 */
package com.sellenia.math.radio.threed;

import com.sellenia.geometry.Geometry;

public class RadioSignalPropagation3D {

	/**
	 * Transmit power in watts; 0.001 W is 0 dBm.
	 */
	private double transmitPower = 0.001;
	private double transmitPowerDbm;
	private double transmitAntennaGain = 0;
	private double receiveAntennaGain = 0;
	private double transmitLineLoss = 0;
	private double receiveLineLoss = 0;

	/**
	 * Frequency in MHz; this default gives basePathLoss = 32.4 + 20*log10(2.445) ≈ 40.17 dB.
	 */
	private double frequency = 2445.0;
	/**
	 * Path-loss slope in dB per decade of distance; 30 means each tenfold increase in distance
	 * adds 30 dB.
	 */
	private double airAbsorption = 30.0;
	private double basePathLoss;

	private Antenna3D transmitterAntenna = null;

	private Antenna3D receiverAntenna = null;

	public RadioSignalPropagation3D() {
		transmitPowerDbm = todBm(transmitPower);
		this.basePathLoss = getBasePathLoss();
	}

	public void setFrequency(double mhz) {
		this.frequency = mhz;
		this.basePathLoss = getBasePathLoss();
	}

	public void setAirAbsorption(double absorption) {
		this.airAbsorption = absorption;
	}

	public void setTransmitPower(double overwriteTransmitPower) {
		this.transmitPower = overwriteTransmitPower;
		transmitPowerDbm = todBm(transmitPower);
	}

	public void setTransmitLineLoss(double overwriteTransmitLineLoss) {
		this.transmitLineLoss = overwriteTransmitLineLoss;
	}

	public void setReceiveLineLoss(double overwriteReceiveLineLoss) {
		this.receiveLineLoss = overwriteReceiveLineLoss;
	}

	public void setTransmitAntennaGain(double overwriteTransmitAntennaGain) {
		this.transmitAntennaGain = overwriteTransmitAntennaGain;
	}

	public void setReceiveAntennaGain(double overwriteReceiveAntennaGain) {
		this.receiveAntennaGain = overwriteReceiveAntennaGain;
	}

	public double getTransmitterAntennaElevationInDegrees() {
		// With epsilon 0 the elevation is clamped to [-90, 90], e.g. 120 becomes 90 and -100
		// becomes -90. A transmitter antenna must be set first.
		double epsilon = 0;
		double elevation = transmitterAntenna
				.getAntennaElevationAngleInDegrees();
		if (elevation < 0) {
			elevation = Math.max(-90 + epsilon, elevation);
		} else {
			elevation = Math.min(90 - epsilon, elevation);
		}
		return elevation;
	}

	public double getTransmitterAntennaAzimuthInDegrees() {
		return transmitterAntenna.getAntennaAzimuthAngleInDegrees();
	}

	public double getReceiverAntennaGain(double elevationAngleInRadians,
			double azimuthAngleInRadians) {
		// Angles arrive in radians and are converted to degrees for Antenna3D; with no antenna the
		// angles are ignored and the fixed receive gain is returned.
		double gain = receiverAntenna != null ? receiverAntenna.getGain(
				Geometry.toDeg(elevationAngleInRadians), Geometry
						.toDeg(azimuthAngleInRadians)) : receiveAntennaGain;
		return gain;
	}

	public double getTransmitterAntennaGain(double elevationAngleInRadians,
			double azimuthAngleInRadians) {
		return transmitterAntenna != null ? transmitterAntenna
				.getGain(Geometry.toDeg(elevationAngleInRadians), Geometry
						.toDeg(azimuthAngleInRadians))
				: transmitAntennaGain;
	}

	private double getMaxReceiverAntennaGain() {
		return receiverAntenna != null ? receiverAntenna.getMaxGain()
				: receiveAntennaGain;
	}

	private double getMaxTransmitterAntennaGain() {
		return transmitterAntenna != null ? transmitterAntenna.getMaxGain()
				: transmitAntennaGain;
	}

	public void setTransmitterAntenna(Antenna3D antenna3d) {
		transmitterAntenna = antenna3d;
	}

	public void setReceiverAntenna(Antenna3D antenna3d) {
		receiverAntenna = antenna3d;
	}

	public double getFreeSpacePathLoss(double meters) {
		// Distances under 1 m are raised to 1 so the log term is never negative and the loss never
		// falls below basePathLoss. With the defaults, 10 m gives 40.17 + 30 = 70.17 dB.
		if (meters < 1) {
			meters = 1;
		}
		return basePathLoss + airAbsorption * Math.log(meters) / ln10;
	}

	public double todBm(double watts) {
		// Computes log10 as the natural log divided by ln10; 0.1 W gives 10*log10(100) = 20 dBm.
		return 10.0 * Math.log(1000.0 * watts) / ln10;
	}

	public double toMilliWatts(double dBm) {
		return Math.pow(10.0, dBm / 10.0);
	}

	/**
	 * Returns the maximum signal strength of this signal propagation (i.e. the signalstrength at a distance of 0 m)
	 * @return
	 */
	public double getMaxSignalStrength() {
		// Uses only the scalar transmit gain, even when a transmitter Antenna3D is set.
		return todBm(transmitPower) + transmitAntennaGain - transmitLineLoss;
	}

	
	/**
	 * Returns the current received signal strength 
	 * @param meters
	 * @return
	 */
	public double getReceivedSignalStrength(double meters, double transmitElevationAngle, double transmitAzimuthAngle, double receiveElevationAngle, double receiveAzimuthAngle){
		return transmitPowerDbm - getFreeSpacePathLoss(meters) +  getReceiverAntennaGain(receiveElevationAngle, receiveAzimuthAngle) + getTransmitterAntennaGain(transmitElevationAngle, transmitAzimuthAngle) - transmitLineLoss - receiveLineLoss; 
	}
	
	
	/**
	 * Returns the received signal strength at a given distance for a certain point 
	 * @param meters
	 * @return
	 */
	public double getReceivedSignalStrength(double meters, double elevationAngleInRadians, double azimuthAngleInRadians){
		// The receiver angles mirror the transmitter's (elevation + PI, PI - azimuth), so one
		// direction serves both ends of the link.
		return transmitPowerDbm - getFreeSpacePathLoss(meters) + getReceiverAntennaGain(Math.PI + elevationAngleInRadians, Math.PI - azimuthAngleInRadians) + getTransmitterAntennaGain(elevationAngleInRadians, azimuthAngleInRadians) - transmitLineLoss - receiveLineLoss; 
	}
	
	/**
	 * Returns the received signal strength at a given distance 
	 * @param meters
	 * @return
	 */
	public double getReceivedSignalStrength(double meters){
		// Uses only the scalar gains and ignores any Antenna3D.
		return transmitPowerDbm - getFreeSpacePathLoss(meters) + receiveAntennaGain + transmitAntennaGain - transmitLineLoss - receiveLineLoss; 
	}
	

	public double getTransmitPower(double meters, double signalStrength) {
		// Inverts getReceivedSignalStrength(meters) and returns the needed power in milliwatts,
		// not watts.
		return toMilliWatts(signalStrength + getFreeSpacePathLoss(meters) - receiveAntennaGain - transmitAntennaGain + transmitLineLoss + receiveLineLoss);
	}

	public double getBasePathLoss() {
		return 32.4 + 20.0 * (Math.log(frequency / 1000.0) / ln10);
	}

	public double getBaseSignalStrength() {
		return transmitPowerDbm + transmitAntennaGain - transmitLineLoss + receiveAntennaGain - receiveLineLoss;
	}
	
	public double getDistance(double signalStrength){		
		// Solves S = P + gains - losses - basePathLoss - airAbsorption*log10(d) for d. With the
		// defaults and S = -60: 10^((0 - 40.17 + 60)/30) ≈ 4.58 m. There is no 1 m floor here.
		double d = Math.pow(10.0, (transmitPowerDbm + receiveAntennaGain + transmitAntennaGain - transmitLineLoss - receiveLineLoss - basePathLoss - signalStrength) / airAbsorption);
		return d;
	}

	public double getDistance(double signalStrength, double degreeAngleInRadians){		
		// Only the elevation is used: azimuth is fixed at 0, and the receiver elevation is
		// mirrored by adding PI.
		double d = Math.pow(10.0, (transmitPowerDbm + getReceiverAntennaGain(degreeAngleInRadians + Math.PI, 0.0) + getTransmitterAntennaGain(degreeAngleInRadians, 0.0) - transmitLineLoss - receiveLineLoss - basePathLoss - signalStrength) / airAbsorption);
		return d;
	}
	
	public double getMaxDistance(double signalStrength) {
		// Uses the peak gains, so the result is the largest reach over all directions.
		double d = Math.pow(10.0, (transmitPowerDbm + getMaxReceiverAntennaGain() + getMaxTransmitterAntennaGain() - transmitLineLoss - receiveLineLoss - basePathLoss - signalStrength) / airAbsorption);
		return d;
	}
	
	public double getAirAbsorption() {
		return airAbsorption;
	}
	
	public double getTransmitPower_dBm() {
		return transmitPowerDbm;
	}

	/**
	 * Static, so it is set before any constructor calls todBm or getBasePathLoss even though it is
	 * declared last.
	 */
	public static final double ln10 = Math.log(10.0);

}
