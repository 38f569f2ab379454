/*
 * Layers a primary, site-specific data set over a secondary one and presents both as a single
 * RssiNormalizationData. Device and normalization lookups ask the primary first and fall back to
 * the secondary. Version and revision come from the secondary, and the site-specific revision
 * comes from the primary. The name, type and function-name indexes are built once in the
 * constructor.
 */
package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.conversion.RssiConversionFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class SiteSpecificRssiNormalizationData implements RssiNormalizationData 
{
	private RssiNormalizationData primaryRssiNormalizationData;
	private RssiNormalizationData secondaryRssiNormalizationData;

	private Map<Integer, Device> deviceTypeMap;
	private Map<DeviceIdentification, Device> deviceMap;
	private Map<String, LinkedList<Device>> deviceNameMap;

	private HashSet<String> allRssiFunctionNames;

	public SiteSpecificRssiNormalizationData(RssiNormalizationData primaryRssiNormalizationData,
			RssiNormalizationData secondaryRssiNormalizationData)
	{
		this.primaryRssiNormalizationData = primaryRssiNormalizationData;
		this.secondaryRssiNormalizationData = secondaryRssiNormalizationData;

		deviceTypeMap = new HashMap<Integer, Device>();
		
		// Construct devices.

		deviceMap = secondaryRssiNormalizationData.getDevices();
		Map<DeviceIdentification, Device> primaryDeviceMap =
			primaryRssiNormalizationData.getDevices();
		// putAll writes the primary's entries into the map obtained from the secondary, so a
		// primary device replaces a secondary one with an equal identification. When the secondary
		// is a DefaultRssiNormalizationData, getDevices hands out its own map, so these entries
		// are added to that object as well.
		deviceMap.putAll(primaryDeviceMap);
		
		// Construct devices by name.

    	Collection<String> allDeviceNamesInPrimary = primaryRssiNormalizationData.getAllDeviceNames();
    	Collection<String> allDeviceNamesInSecondary = secondaryRssiNormalizationData.getAllDeviceNames();
    	// Names from both sets are merged into one set, so each name is processed once.
    	HashSet<String> allDeviceNames = new HashSet<String>(allDeviceNamesInPrimary);
    	allDeviceNames.addAll(allDeviceNamesInSecondary);

    	deviceNameMap = new HashMap<String, LinkedList<Device>>();

    	for (String name : allDeviceNames){
    		LinkedList<Device> devicesForName = new LinkedList<Device>();

    		Collection<Device> primaryList = primaryRssiNormalizationData.getDevicesByName(name);
    		// Primary devices come first in each name's list.
    		devicesForName.addAll(primaryList);

    		Collection<Device> secondaryList = secondaryRssiNormalizationData.getDevicesByName(name);
    		for (Device deviceInSecondaryList : secondaryList){
    			DeviceIdentification deviceIdent = deviceInSecondaryList.getDeviceId();
    	        // Add anything from the secondary list not found in the primary list
    	        Device correspondingDeviceInPrimary = primaryRssiNormalizationData.getDevice(deviceIdent);
    	        // getDevice may return a coarser fallback match, so only an exact identification
    	        // match counts as already present. Example: for a secondary device (v, c, r) and a
    	        // primary holding only (v, "", ""), the primary lookup returns the vendor-only
    	        // device; its identification differs, so the secondary device is still added.
    	        if (correspondingDeviceInPrimary != null && correspondingDeviceInPrimary.getDeviceId().equals(deviceIdent)){
    	        	// already included (there might be double entries there, but we don't care)
    	        } else {
    	        	devicesForName.add(deviceInSecondaryList);
    	        }
    		}

    		// Names with no devices in either set get no entry, and getDevicesByName then returns
    		// an empty set for them.
    		if (!devicesForName.isEmpty()){
    			deviceNameMap.put(name, devicesForName);
    		}
    	}

		// Collect RSSI normalization function names.

    	Collection<String> allFunctionNamesInPrimary = primaryRssiNormalizationData.getRSSINormalizationFunctionNames();
    	Collection<String> allFunctionNamesInSecondary = secondaryRssiNormalizationData.getRSSINormalizationFunctionNames();

    	allRssiFunctionNames = new HashSet<String>(allFunctionNamesInPrimary);
    	allRssiFunctionNames.addAll(allFunctionNamesInSecondary);
    	
		// Map devices by type and mark site specific devices

		Map<DeviceIdentification, Device> allDevices = getDevices();
		for (Device device : allDevices.values())
		{
			// A null type also becomes a HashMap key; when several devices share a type, the one
			// iterated last wins.
			deviceTypeMap.put(device.getDeviceType(), device);
			
			String deviceRssiID = device.getRssiNormalizationId();
			// Any device, including one from the secondary set, counts as site-specific when the
			// primary defines a normalization under its id. The flag is set on the shared Device
			// object.
			RssiNormalization function = primaryRssiNormalizationData.getRSSINormalization(deviceRssiID);
			if (function != null)
				device.setIsSiteSpecific(true);
		}
	}
	
	@Override
    public ConversionFunction findFunction(DeviceIdentification devId)
    {
		if (devId == null)
		{
			throw new NullPointerException();
		}

		// This is a reference comparison, so only the constant itself yields the identity
		// conversion.
		if (devId == DeviceIdentification.NULL_DEVICE)
		{
			return IdentityConversionFunction.INSTANCE;
		}
	
		Device dev = getDevice(devId);
		if (dev == null)
		{
			return null;
		}
	
		// The normalization is resolved through the layered lookup, so a primary function
		// overrides a secondary one of the same name.
		RssiNormalization testN =
			getRSSINormalization(dev.getRssiNormalizationId());
		return new RssiConversionFunction(testN);
    }

	@Override
	public Device getDevice(DeviceIdentification devId)
	{		
		Device dev = primaryRssiNormalizationData.getDevice(devId);
		if (dev != null)
			return dev;

		dev = secondaryRssiNormalizationData.getDevice(devId);
		return dev;
	}

	@Override
	public Device getDeviceByType(Integer type)
	{
		return deviceTypeMap.get(type);
	}

	@Override
	public Map<DeviceIdentification, Device> getDevices()
	{
		return deviceMap;
	}

	@Override
	public Collection<Device> getDevicesByName(String name)
	{
		if (name == null || "".equals(name)){
			return Collections.emptySet(); // empty collection
		}
		// The keys come from the underlying sets' device names, which the file reader stores
		// lower-cased.
		LinkedList<Device> ll = deviceNameMap.get(name.toLowerCase());
		if (ll == null){
			return Collections.emptySet(); // empty collection
		}
		return Collections.unmodifiableCollection(ll);
	}

	@Override
	public RssiNormalization getRSSINormalization(String name)
	{
		RssiNormalization primaryNormalization =
			primaryRssiNormalizationData.getRSSINormalization(name);
		if (primaryNormalization != null)
			return primaryNormalization;

		return secondaryRssiNormalizationData.getRSSINormalization(name);
	}

    @Override
    public Collection<String> getRSSINormalizationFunctionNames()
    {
    	return Collections.unmodifiableCollection(allRssiFunctionNames);
    }

	@Override
	public String getRevision()
	{
		return secondaryRssiNormalizationData.getRevision();
	}

	@Override
	public int getVersionMajor()
	{
		return secondaryRssiNormalizationData.getVersionMajor();
	}

	@Override
	public int getVersionMinor()
	{
		return secondaryRssiNormalizationData.getVersionMinor();
	}

    @Override
    public String getSiteSpecificRevision()
    {
    	return primaryRssiNormalizationData.getRevision();
    }

    @Override
	public Collection<String> getAllDeviceNames() 
    {
		if (deviceNameMap == null || deviceNameMap.isEmpty())
		{
			return Collections.emptySet();
		}
		else
		{
			return Collections.unmodifiableCollection(deviceNameMap.keySet());
		}
	}
}
