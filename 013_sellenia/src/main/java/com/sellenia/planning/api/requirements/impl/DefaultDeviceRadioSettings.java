/*
 * Immutable value for one device radio: its band, channel bandwidth, technology, enabled flag and
 * parent device, plus optional placement settings. The static copy rebuilds a radio for another
 * band, and withPlacementSettings attaches placement data by returning a new object.
 * getBandChannel joins the technology with the placement channel when placement settings exist.
 * Equality and hashing use band, bandwidth, technology and placement settings, but not the parent
 * device or the enabled flag.
 */
package com.sellenia.planning.api.requirements.impl;

import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.planning.api.requirements.DeviceRadioSettings;
import com.sellenia.planning.api.requirements.DeviceRadioSettingsForPlacement;
import com.sellenia.planning.api.requirements.DeviceSettings;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.util.Optional;

import org.apache.log4j.Logger;

public class DefaultDeviceRadioSettings implements DeviceRadioSettings {
	/**
	 * Guava's goodFastHash(24) yields at least 24 bits and is seeded per JVM run, so hash codes
	 * differ between runs and must not be stored.
	 */
	private static final HashFunction hashFunc = Hashing.goodFastHash(24);
	
	/**
	 * Keeps the parent, enabled flag, bandwidth and technology and swaps in newBand; any placement
	 * settings are duplicated through their own copy() rather than shared as the same object.
	 */
	public static DeviceRadioSettings copy(DeviceRadioSettings orig, FrequencyBand newBand) {
		if (orig.getForPlacement().isPresent()) {
			return new DefaultDeviceRadioSettings(orig.getParentDeviceSettings(), orig.isRadioEnabled(),
					newBand,
					orig.getChannelBandwidth(),
					orig.getTechnology(),
					orig.getForPlacement().get().copy());
		} else {
			return new DefaultDeviceRadioSettings(orig.getParentDeviceSettings(), orig.isRadioEnabled(),
					newBand,
					orig.getChannelBandwidth(),
					orig.getTechnology());
		}
	}
	
	/**
	 * Power and height arrive as Double but the constructor takes double, so passing null for
	 * either throws NullPointerException on unboxing.
	 */
	public static DeviceRadioSettingsForPlacement forPlacement(
			DeviceSettings parentDeviceSettings,
			AntennaProperties antennaType,
			Double transmitPower_dBm,
			InformationElementLookup ieProps,
			Double antennaHeight,
			NextGenerationRadioChannel channel,
			RadioType sourceRadioType,
			boolean radioMayBeDisabled) {
		return new DefaultDeviceRadioSettingsForPlacement(
				parentDeviceSettings,
				antennaType,
				transmitPower_dBm,
				ieProps,
				antennaHeight,
				channel,
				sourceRadioType,
				radioMayBeDisabled);
	}

	private final DeviceSettings parentDeviceSettings;
	private final FrequencyBand band;
	private final ChannelBandwidth channelBandwidth;
	private final WlanBand technology;
	private final boolean radioEnabled;
	/**
	 * Empty when the radio was built with the five-argument constructor, which means placement
	 * data is not yet known.
	 */
	private final Optional<DeviceRadioSettingsForPlacement> placementSettings;
	
	public DefaultDeviceRadioSettings(DeviceSettings parentDeviceSettings,
			boolean radioEnabled,
			FrequencyBand band,
			ChannelBandwidth channelBandwidth,
			WlanBand technology) {
		
		this.parentDeviceSettings = parentDeviceSettings;		
		this.radioEnabled = radioEnabled;
		this.band = band;
		this.channelBandwidth = channelBandwidth;
		this.technology = technology;
		this.placementSettings = Optional.empty();
	}
	
	public DefaultDeviceRadioSettings(DeviceSettings parentDeviceSettings,
			boolean radioEnabled,
			FrequencyBand band,
			ChannelBandwidth channelBandwidth,
			WlanBand technology,
			DeviceRadioSettingsForPlacement placementSettings) {
		this.parentDeviceSettings = parentDeviceSettings;
		this.radioEnabled = radioEnabled;
		this.band = band;
		this.channelBandwidth = channelBandwidth;
		this.technology = technology;
		// Optional.of rejects null, so a radio without placement data must use the five-argument
		// constructor.
		this.placementSettings = Optional.of(placementSettings);
	}
	
	@Override
	public DeviceRadioSettings withPlacementSettings(DeviceRadioSettingsForPlacement placementParams) {
		return new DefaultDeviceRadioSettings(getParentDeviceSettings(),
				this.radioEnabled,
				this.band,
				this.channelBandwidth,
				this.technology,
				placementParams);
	}

	@Override
	public Optional<DeviceRadioSettingsForPlacement> getForPlacement() {
		return placementSettings;
	}

	@Override
	public FrequencyBand getBand() {
		return band;
	}

	@Override
	public ChannelBandwidth getChannelBandwidth() {
		return channelBandwidth;
	}

	@Override
	public WlanBand getTechnology() {
		return technology;
	}

	@Override
	public Optional<NextGenerationRadioBandChannel> getBandChannel() {
		// With placement settings on channel c and technology t this returns a band channel built
		// from t and c; without them it returns empty.
		if (placementSettings.isPresent()) {
			return Optional.of(new NextGenerationRadioBandChannel(technology, placementSettings.get().getChannel()));
		} else {
			return Optional.empty();
		}
	}

	public void toLogDebug(Logger log) {
		// A null logger makes the method do nothing; placement details follow the radio line only
		// when present.
		if (log != null) {
			log.debug("Radio band:" + this.band + " channelBandwidth:" + this.channelBandwidth + " technology:" + this.technology);
			if (placementSettings.isPresent()) {
				placementSettings.get().toLogDebug(log);
			}
		}
	}
	
	@Override
	public String toString() {
		String str = "Radio band:" + this.band + " channelBandwidth:" + this.channelBandwidth + " technology:" + this.technology;
		if (placementSettings.isPresent()) {
			str += " " + placementSettings.get().toString();
		}
		return str;
	}
	
	@Override
	public int hashCode() {
		// Uses enum ordinals, so reordering the constants of WlanBand, ChannelBandwidth or
		// FrequencyBand changes the hashes. Missing placement contributes 0, and the null-checks
		// before it are none, so a null band, bandwidth or technology throws.
		Hasher hasher = hashFunc.newHasher();
		return hasher
				.putInt(technology.ordinal())
				.putInt(channelBandwidth.ordinal())
				.putInt(band.ordinal())
				.putInt(placementSettings.isPresent() ? placementSettings.get().hashCode() : 0)
				.hash().asInt();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (!(obj instanceof DefaultDeviceRadioSettings)) return false;
		DefaultDeviceRadioSettings other = (DefaultDeviceRadioSettings)obj;
		
		// Two radios that differ only in parent device or enabled flag compare equal; hashCode
		// leaves out the same two fields, so the two methods agree.
		return band.equals(other.band) &&
				channelBandwidth.equals(other.channelBandwidth) &&
				technology.equals(other.technology) &&
				placementSettings.equals(other.placementSettings);
	}

	@Override
	public DeviceSettings getParentDeviceSettings() {
		return parentDeviceSettings;
	}

	@Override
	public boolean isRadioEnabled() {
		return radioEnabled;
	}
}
