/*
 * Describes one device entry: its identification, the name of the normalization it uses, an
 * optional numeric type, a description and a name. Only the site-specific flag can change after
 * construction.
 */
package com.sellenia.rssinormalization;

public class Device {

	private final DeviceIdentification deviceId;

	private final String rssiNormalizationId;

	private final Integer deviceType;

	private final String description;

	private final String name;

	/**
	 * Set by SiteSpecificRssiNormalizationData when the primary data holds a normalization under
	 * this device's normalization id.
	 */
	private boolean isSiteSpecific = false;

	public Device(DeviceIdentification deviceId, String rssiNormalizationId,
			Integer deviceType, String description, String name) {
		this.deviceId = deviceId;
		this.rssiNormalizationId = rssiNormalizationId;
		this.deviceType = deviceType;
		this.description = description;
		this.name = name;
	}

	public DeviceIdentification getDeviceId() {
		return deviceId;
	}

	public String getRssiNormalizationId() {
		return rssiNormalizationId;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public boolean getIsSiteSpecific()
	{
		return isSiteSpecific;
	}

	public void setIsSiteSpecific(boolean isSiteSpecific)
	{
		this.isSiteSpecific = isSiteSpecific;
	}
}
