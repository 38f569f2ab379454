/*
 * Read-only view over normalization functions and devices. It offers lookups by name,
 * identification, type and device name, version and revision data, and findFunction, which turns a
 * device identification into a conversion function.
 */
package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.conversion.ConversionFunction;

import java.util.Collection;
import java.util.Map;

public interface RssiNormalizationData {
	RssiNormalization getRSSINormalization(String name);
	
	Device getDevice(DeviceIdentification devId);
	
	Device getDeviceByType(Integer type);
	
	Collection<Device> getDevicesByName(String name);
	
	Map<DeviceIdentification, Device> getDevices();
	
	int getVersionMajor();
	
	int getVersionMinor();
	
	String getRevision();
	
	String getSiteSpecificRevision();
	
	ConversionFunction findFunction(DeviceIdentification devId);

	Collection<String> getAllDeviceNames();

	Collection<String> getRSSINormalizationFunctionNames();

}
