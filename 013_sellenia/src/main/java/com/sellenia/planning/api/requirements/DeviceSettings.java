/*
 * Describes one device: optional vendor and model, its access point type and its radio settings.
 * Radios can be read per band or all together, and the radio list can be cleared and refilled one
 * radio at a time.
 */
package com.sellenia.planning.api.requirements;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public interface DeviceSettings {

	Optional<String> getDeviceVendor();
	Optional<String> getDeviceModel();
	AccessPointType getAccessPointType();

	/**
	 * May return several entries for one band, or none.
	 */
	List<DeviceRadioSettings> getRadioSettingsForBand(FrequencyBand band);
	List<DeviceRadioSettings> getAllRadioSettings();	

	/**
	 * Three states: empty when unknown, otherwise true or false.
	 */
	Optional<Boolean> is80211NDevice();

	void clearRadios();
	void addRadioType(DeviceRadioSettings radioProps);
	void toLogDebug(Logger log);
}
