/*
 * Holds one access point's id, channel, band, enabled and simulated flags, position and
 * measurements, plus the radio, antenna and quantity properties attached from the model service.
 * applyProperties copies the simulated flag and band before it sets the channel, so the
 * ChannelInfo built in setChannel uses the new band. getChannelInfo builds that info lazily if
 * setChannel has never run. The antenna properties and signal level can be read only for simulated
 * points.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;

public class AccessPoint {
	private final long id;
	/**
	 * Raw list of boxed Long values filled by addSourceId, in call order and with duplicates kept.
	 */
	private ArrayList sourceIds = new ArrayList();  // source IDs
	private RadioProperties radioProperties;
	private double thresholdDbm = -85;
	private PhysicalSignalSourceAntennaProperties antennaProperties;
	private QuantityID quantityId;

	private boolean enabled = true;
	protected int channel;
	protected WLAN_BAND band;
	private double signalLevel;
	private boolean simulated;
	private ChannelInfo channelInfo;
	private Position position;
	private Measurement[] measurements;

	public AccessPoint(long id, double signalLevel) {
		this.id = id;
		this.signalLevel = signalLevel;
	}

	public void setQuantityId(QuantityID s) { this.quantityId = s; }

	public void setAntennaProperties(PhysicalSignalSourceAntennaProperties s) {
		this.antennaProperties = s;
	}

	public void setRadioProperties(RadioProperties p) {
		this.radioProperties = p;
	}
	
	public void addSourceId(long sourceId) {
		sourceIds.add(Long.valueOf(sourceId));
	}
	
	public void applyProperties(WlanAccessPointProperties p) {
		simulated = p.isSimulated();
		band = p.getWlanBand();
		// Must come after the band assignment, because setChannel captures the current band in a
		// new ChannelInfo.
		setChannel(p.getAccessPointChannel());
	}
	
	public void setPosition(Position position)
	{
		this.position = position;
	}
	
	public void setChannel(int channel)
	{
		this.channel = channel;
		// Rebuilt on every call, so a later change to band alone leaves this info with the old
		// band.
		this.channelInfo = new ChannelInfo(channel, band);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getChannel()
	{
		return channel;
	}
	
	public WLAN_BAND getBand()
	{
		return band;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSimulated() {
		return simulated;
	}
	
	public long getId() {
		return id;
	}
	
	public Position getPosition()
	{
		return position;
	}
	
	public ChannelInfo getChannelInfo()
	{
		// Covers points whose channel was never set, using the default channel 0 and whatever band
		// is present, possibly null.
		if (channelInfo == null) {
			channelInfo = new ChannelInfo(channel, band);
		}
		return channelInfo;
	}

	public double getSignalLevel() throws AnalysisException {
		// Only available for simulated access points.
		if (isSimulated()) {
			return thresholdDbm;
		} else {
			throw new AnalysisException();
		}
	}
	
	public PhysicalSignalSourceAntennaProperties getAntennaProperties() throws AnalysisException {
		// Only available for simulated access points.
		if (isSimulated()) {
			return antennaProperties;
		} else {
			throw new AnalysisException();
		}
	}
	
	
	@Override
	public String toString()
	{
		return "AP["+getChannel() + "] at position:" + position;
	}

	public Measurement[] getMeasurements() {
		// Returns the stored array itself, or null until setMeasurements is called.
		return measurements;
	}

	public void setMeasurements(Measurement[] measurements) {
		this.measurements = measurements;
	}
	
}
