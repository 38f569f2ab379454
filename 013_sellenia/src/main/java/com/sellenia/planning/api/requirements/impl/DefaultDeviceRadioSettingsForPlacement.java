/*
 * Immutable per-radio placement parameters tied to a parent device. copy and withChannel build new
 * instances that share the referenced antenna, lookup and channel objects, and withChannel
 * replaces only the channel. The source access point type is not stored but read from the parent
 * device on each call. Equality and hashing cover antenna, power, lookup, height, channel and
 * source radio type, but leave out the may-be-disabled flag and the parent.
 */
package com.sellenia.planning.api.requirements.impl;

import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.planning.api.requirements.DeviceRadioSettingsForPlacement;
import com.sellenia.planning.api.requirements.DeviceSettings;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import org.apache.log4j.Logger;

public class DefaultDeviceRadioSettingsForPlacement implements DeviceRadioSettingsForPlacement {
	/**
	 * Seeded per JVM run, so hashCode values are not stable across runs.
	 */
	private static final HashFunction hashFunc = Hashing.goodFastHash(24);
			
	private final AntennaProperties antennaType;
	private final double transmitPower_dBm;
	private final InformationElementLookup ieProps;
	private final double antennaHeight;
	private final NextGenerationRadioChannel channel;
	private final RadioType sourceRadioType;
	private final boolean radioMayBeDisabled;
	
	/**
	 * Used only to answer getSourceAccessPointType, so this must not be null when that method,
	 * toString or toLogDebug runs.
	 */
	private final DeviceSettings parentDeviceSettings;

	public DefaultDeviceRadioSettingsForPlacement(DeviceSettings parentDeviceSettings,
			AntennaProperties antennaType,
			double transmitPower_dBm,
			InformationElementLookup ieProps,
			double antennaHeight,
			NextGenerationRadioChannel channel,
			RadioType sourceRadioType,
			boolean radioMayBeDisabled) {
		this.parentDeviceSettings = parentDeviceSettings;
		this.antennaType = antennaType;
		this.transmitPower_dBm = transmitPower_dBm;
		this.ieProps = ieProps;
		this.antennaHeight = antennaHeight;
		this.channel = channel;
		this.sourceRadioType = sourceRadioType;
		this.radioMayBeDisabled = radioMayBeDisabled;
	}
	
	@Override
	public DeviceRadioSettingsForPlacement withChannel(NextGenerationRadioChannel channel) {
		return new DefaultDeviceRadioSettingsForPlacement(parentDeviceSettings,
				antennaType,
				transmitPower_dBm,
				ieProps,
				antennaHeight,
				channel,
				sourceRadioType,
				radioMayBeDisabled);
	}
	
	@Override
	public InformationElementLookup getInformationElementLookup() {
		return ieProps;
	}

	@Override
	public double getAntennaHeight() {
		return antennaHeight;
	}

	@Override
	public AntennaProperties getAntennaProperties() {
		return antennaType;
	}
	
	@Override
	public NextGenerationRadioChannel getChannel() {
		return channel;
	}

	@Override
	public double getTransmitPower_dBm() {
		return transmitPower_dBm;
	}

	@Override
	public DeviceRadioSettingsForPlacement copy() {
		return new DefaultDeviceRadioSettingsForPlacement(parentDeviceSettings,
				antennaType,
				transmitPower_dBm,
				ieProps,
				antennaHeight,
				channel,
				sourceRadioType,
				radioMayBeDisabled);
	}
	
	@Override
	public void toLogDebug(Logger log) {
		// A null logger makes the method do nothing; the message reads the access point type
		// through the parent device.
		if (log != null) {
			log.debug("Radio antennaTypeId:" + antennaType.getAntennaTypeId() +
					" antennaHeight:" + this.antennaHeight +
					" channel:" + this.channel +
					" txPower:" + this.transmitPower_dBm +
					" sourceAccessPointType:" + getSourceAccessPointType() +
					" sourceRadioType:" + sourceRadioType);
		}
	}
	
	@Override
	public String toString() {
		return "" + "antennaTypeId:" + antennaType.getAntennaTypeId() +
				" antennaHeight:" + this.antennaHeight +
				" channel:" + this.channel +
				" txPower:" + this.transmitPower_dBm +
				" sourceAccessPointType:" + getSourceAccessPointType() +
				" sourceRadioType:" + sourceRadioType;
	}
	
	@Override
	public int hashCode() {
		// The may-be-disabled flag and the parent are not hashed, matching equals; a null antenna,
		// lookup, channel or source radio type throws here.
		Hasher hasher = hashFunc.newHasher();
		return hasher
				.putInt(antennaType.hashCode())
				.putDouble(transmitPower_dBm)
				.putInt(ieProps.hashCode())
				.putDouble(antennaHeight)
				.putInt(channel.hashCode())
				.putInt(sourceRadioType.hashCode())
				.hash().asInt();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (!(obj instanceof DefaultDeviceRadioSettingsForPlacement)) return false;
		DefaultDeviceRadioSettingsForPlacement other = (DefaultDeviceRadioSettingsForPlacement)obj;
		
		// Power and height are compared exactly with ==, so 20.0 and 20.0000001 dBm count as
		// different settings.
		return antennaType.equals(other.antennaType) &&
				transmitPower_dBm == other.transmitPower_dBm &&
				ieProps.equals(other.ieProps) &&
				antennaHeight == other.antennaHeight &&
				channel.equals(other.channel) &&
				sourceRadioType.equals(other.sourceRadioType);
	}
	
	@Override
	public AccessPointType getSourceAccessPointType() {
		return parentDeviceSettings.getAccessPointType();
	}

	@Override
	public RadioType getSourceRadioType() {
		return sourceRadioType;
	}


	@Override
	public boolean mayBeDisabled() {
		return radioMayBeDisabled;
	}	
}
