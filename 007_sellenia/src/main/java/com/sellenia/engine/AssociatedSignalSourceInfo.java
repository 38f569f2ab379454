/*
 * Holds one reading from a signal source: the source id, its signal strength, an optional data
 * rate, an optional WLAN band and a flag telling whether a source was found, each exposed through
 * a plain getter and setter.
 */
package com.sellenia.engine;

import com.sellenia.visualization.WLAN_BAND;

/**
 * Class contains the associated signal source ID and the signal level.
 */
public class AssociatedSignalSourceInfo {
	private double signalStrength;
	/**
	 * Stays NaN until setDataRate is called; neither constructor sets it.
	 */
	private double dataRate = Double.NaN;
	private int sourceId;
	private boolean associated = false;
	private WLAN_BAND band = null;

	/**
	 * The no-argument form means "no source": id -1 and NaN strength, with associated left false.
	 */
	public AssociatedSignalSourceInfo() {
		super();
		this.signalStrength = Double.NaN;
		this.sourceId = -1;
	}
	
	/**
	 * Only id and strength are set here; associated stays false and band stays null until their
	 * setters are called.
	 */
	public AssociatedSignalSourceInfo( double signalStrength, int sourceId) {
		this.sourceId = sourceId;
		this.signalStrength = signalStrength;
	}

	
	public int getSourceId() {
		return sourceId;
	}


	public void setBand(WLAN_BAND band) {
		this.band = band;
	}

	public WLAN_BAND getBand() {
		return band;
	}


	public boolean isAssociated() {
		return associated;
	}


	public void setAssociated(boolean associated) {
		this.associated = associated;
	}


	/**
	 * @param sourceId The sourceId to set.
	 */
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}


	/**
	 * @return Returns the signalStrength.
	 */
	public double getSignalStrength() {
		return signalStrength;
	}


	/**
	 * @param signalStrength The signalStrength to set.
	 */
	public void setSignalStrength(double signalStrength) {
		this.signalStrength = signalStrength;
	}

	public void setDataRate(double dataRate) {
		this.dataRate = dataRate;
	}

	public double getDataRate() {
		return dataRate;
	}

	@Override
	public String toString() {
		return "AssociatedSignalSourceInfo: id=" + sourceId + " dataRate=" + dataRate + " ss=" + signalStrength;
	}
}
