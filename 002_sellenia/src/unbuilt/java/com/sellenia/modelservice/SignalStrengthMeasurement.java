/*
 * Records one signal level reading: its strength, scan channel, optional noise and MIMO data, on
 * top of the survey, time, scan and logical source fields that SignalMeasurement handles. The
 * shorter constructors chain down to the full one and supply belief 1.0, unknown noise and
 * NullMimoData.INSTANCE as defaults. Strength, channel and noise can be changed through setters,
 * while the MIMO data is fixed at construction.
 */
package com.sellenia.modelservice;

import java.util.Date;

/**
 * Class representing individual signal level measurement
 * 
 *
 */
public class  SignalStrengthMeasurement extends SignalMeasurement {

	/**
	 * A marker for a missing noise reading that hasNoise compares against, so this exact value
	 * always reads as absent.
	 */
	public static final int UNKNOWN_NOISE = Integer.MIN_VALUE;

	/**
	 * The signal strength in dBm
	 */
	protected double	signalStrength;
		
	/**
	 * The channel of the scan
	 */
	protected int		scanChannel;
	/**
	 * Both the full constructor and the copy constructor assign noise, so this initial value is
	 * always replaced.
	 */
	protected int noise = UNKNOWN_NOISE;
	private final MimoData mimoData;
	
	public SignalStrengthMeasurement( long surveyId, Date time, long scanningId, long logicalSignalSourceId, double signalStrength, int scanChannel)
	{
		// Sets belief to full confidence, 1.0.
		this (surveyId, time, scanningId, logicalSignalSourceId, signalStrength, scanChannel, 1.0f);
	}

	public SignalStrengthMeasurement( long surveyId, Date time, long scanningId, long logicalSignalSourceId, double signalStrength, int scanChannel, float belief)
	{
		this(surveyId, time, scanningId, logicalSignalSourceId, signalStrength, scanChannel, belief, UNKNOWN_NOISE);
	}

	public SignalStrengthMeasurement( long surveyId, Date time, long scanningId, long logicalSignalSourceId, double signalStrength, int scanChannel, float belief, int noise) {
		this(surveyId, time, scanningId, logicalSignalSourceId, signalStrength, scanChannel, belief, noise, NullMimoData.INSTANCE);
	}

	public SignalStrengthMeasurement(long surveyId, Date time, long scanningId, long logicalSignalSourceId, double signalStrength, int scanChannel, float belief, int noise, MimoData mimoData) {
		super( surveyId, time, scanningId, logicalSignalSourceId, belief);
		this.signalStrength = signalStrength;
		this.scanChannel = scanChannel;
		this.noise = noise;
		this.mimoData = mimoData;
	}

	/**
	 * The copy shares the source's MIMO data object and does not duplicate it.
	 */
	public SignalStrengthMeasurement( SignalStrengthMeasurement ss)
	{
		super(ss);
		signalStrength = ss.signalStrength;
		scanChannel = ss.scanChannel;
		noise = ss.noise;
		mimoData = ss.mimoData;
	}
	public double getSignalStrength() {
		return signalStrength;
	}
	public int getScanChannel() {
		return scanChannel;
	}
	public void setSignalStrength(double sig){
		signalStrength = sig;
	}
	public void setScanChannel(int channel){
		scanChannel = channel;
	}

	public void setNoise(int noise){
		this.noise = noise;
	}
	public int getNoise(){
		return this.noise;
	}
	public boolean hasNoise() {
		// For example, a noise of -95 gives true, while after the six- or seven-argument
		// constructors noise is UNKNOWN_NOISE and this gives false.
		return noise != UNKNOWN_NOISE;
	}

	@Override
    public String toString() {
        // Noise and MIMO data are left out of this text.
        return "(SIGNAL_STRENGTH "
            + "surveyID=" + surveyId
            + " lssid=" + super.getLogicalSignalSourceId()
            + " scanId=" + super.getScanningId() 
            + " time=" + timestamp 
            + " rssi=" + signalStrength
            + " ch=" + scanChannel
            + ")";
    }

	public MimoData getMimoData() {
		return mimoData;
	}
}
