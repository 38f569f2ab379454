package com.sellenia.planning.api.requirements;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.Optional;

/**
 * Settings of one radio of a device. Placement details are optional and present only when they can
 * be determined without creating a placement.
 */
public interface DeviceRadioSettings {

	WlanBand getTechnology();
	FrequencyBand getBand();
	ChannelBandwidth getChannelBandwidth();

	/**
	 * Should return non-empty value when the device settings for placement can be determined.
	 * (that is - don't require creating the placement for a device)
	 */
	Optional<DeviceRadioSettingsForPlacement> getForPlacement();

	/**
	 * Should return non-empty value when there are device settings for placement available in the 'parent'
	 *  DeviceSettings and the DeviceRadioSettingsForPlacement can be determined.
	 */
	Optional<NextGenerationRadioBandChannel> getBandChannel();

	/**
	 * Returns a new settings object carrying the given placement settings. The shown
	 * implementation leaves the receiver unchanged.
	 */
	DeviceRadioSettings withPlacementSettings(DeviceRadioSettingsForPlacement placementSettings);

	DeviceSettings getParentDeviceSettings();

	boolean isRadioEnabled();
}
