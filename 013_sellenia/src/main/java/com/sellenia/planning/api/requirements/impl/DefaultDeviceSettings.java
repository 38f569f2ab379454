/*
 * Holds one device's model, vendor, source access point type and its radios grouped by frequency
 * band, and tracks whether any added radio uses N technology. Radios enter through addRadioType,
 * which files each under its band and may set that flag; they are then read per band, merged
 * across bands, counted or logged. clearRadios empties the radios but leaves the N flag as it was.
 */
package com.sellenia.planning.api.requirements.impl;

import com.sellenia.planning.api.requirements.DeviceRadioSettings;
import com.sellenia.planning.api.requirements.DeviceSettings;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class DefaultDeviceSettings implements DeviceSettings {

	private final Optional<String> deviceModel;
	private final Optional<String> deviceVendor;
	/**
	 * A band gets an entry only when its first radio is added; each list keeps insertion order.
	 */
	private final Map<FrequencyBand,List<DeviceRadioSettings>> radioSettingsMap;
	private final AccessPointType sourceAccessPointType;
	/**
	 * The no-argument constructor leaves this empty, the full constructor starts it at false, and
	 * any added N radio sets it to true.
	 */
	private Optional<Boolean> b80211NDevice = Optional.empty();
	
	public DefaultDeviceSettings() {
		deviceModel = Optional.empty();
		deviceVendor = Optional.empty();
		sourceAccessPointType = null;
		radioSettingsMap = new HashMap<>();
	}
	
	public DefaultDeviceSettings(String deviceModel,String deviceVendor, AccessPointType accessPointType) {
		sourceAccessPointType = accessPointType;
		// Optional.of rejects null, so model and vendor must both be non-null here.
		this.deviceModel = Optional.of(deviceModel);
		this.deviceVendor = Optional.of(deviceVendor);
		radioSettingsMap = new HashMap<>();
		b80211NDevice = Optional.of( Boolean.FALSE );
	}

	@Override
	public Optional<String> getDeviceModel() {
		return deviceModel;
	}

	@Override
	public Optional<String> getDeviceVendor() {
		return deviceVendor;
	}

	@Override
	public void clearRadios() {
		radioSettingsMap.clear();
	}

	@Override
	public void addRadioType(DeviceRadioSettings radioType) {
		// Nothing checks for duplicates, so a radio added twice appears twice in its band list.
		List<DeviceRadioSettings> radioSettings = radioSettingsMap.get( radioType.getBand() );
		if(radioSettings == null) {
			radioSettings = new ArrayList<DeviceRadioSettings>();
			radioSettingsMap.put(radioType.getBand(), radioSettings);
		}
		
		radioSettings.add(radioType);
		
		if(WlanBand.N.equals( radioType.getTechnology() )) {
			b80211NDevice = Optional.of(Boolean.TRUE);
		}
		
	}

		
	@Override
	public Optional<Boolean> is80211NDevice() {
		return b80211NDevice;
	}

	@Override
	public List<DeviceRadioSettings> getRadioSettingsForBand(FrequencyBand band) {
		List<DeviceRadioSettings> radioSettings = radioSettingsMap.get( band );
		if( radioSettings != null) {
			// A read-only view of the stored list, so it shows radios added later but callers
			// cannot change it.
			return Collections.unmodifiableList( radioSettings );
		}
		return Collections.emptyList();
	}

	@Override
	public List<DeviceRadioSettings> getAllRadioSettings() {
		List<DeviceRadioSettings> allRadios = new ArrayList<>();
		for(List<DeviceRadioSettings> radios : radioSettingsMap.values()) {
			allRadios.addAll( radios );
		}
		// Collections.sort is stable, so radios keep insertion order within a band while bands
		// follow enum declaration order.
		Collections.sort( allRadios, new Comparator<DeviceRadioSettings>() {

			@Override
			public int compare(DeviceRadioSettings o1, DeviceRadioSettings o2) {
				return Integer.compare( o1.getBand().ordinal(), o2.getBand().ordinal() );
			}});
		return allRadios;
	}
	
	private int countRadios() {
		int count = 0;
		for(FrequencyBand band : radioSettingsMap.keySet()) {
			List<DeviceRadioSettings> radioSettings = radioSettingsMap.get( band );
			count += radioSettings != null ? radioSettings.size() : 0;
		}
		return count;
	}
	
	@Override
	public void toLogDebug(Logger logger) {
		if( logger != null ) {
			// The suffix is " 802.11N device" only when the flag is present and true; empty or
			// false both print a single space.
			logger.debug("Device vendor:" + deviceVendor + " model:" + deviceModel + " radios:" + countRadios() 
					+ ( ( b80211NDevice.isPresent() && b80211NDevice.get()) ? " 802.11N device" : " " ) );
			
			for(FrequencyBand band : radioSettingsMap.keySet()) {
				List<DeviceRadioSettings> radioSettings = radioSettingsMap.get( band );
				// Each stored radio must be a DefaultDeviceRadioSettings, or the cast below
				// throws.
				for(DeviceRadioSettings radio : radioSettings) {
					((DefaultDeviceRadioSettings)radio).toLogDebug( logger );
				}
			}
			
			
		}		
	}

	@Override
	public AccessPointType getAccessPointType() {
		return sourceAccessPointType;
	}

	

	
}
