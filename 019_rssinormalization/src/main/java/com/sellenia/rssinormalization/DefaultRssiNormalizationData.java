/*
 * Holds one parsed set of normalization functions and devices and answers lookups on them.
 * Normalizations are stored under lower-cased names and are finished as they are added. Devices
 * are indexed three ways: by full identification, by type and by name. getDevice falls back from
 * the exact identification to coarser ones, and findFunction uses it to pair a device with its
 * normalization, wrapped as a conversion function. Version numbers and revision are fixed at
 * construction.
 */
package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.conversion.RssiConversionFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class DefaultRssiNormalizationData implements RssiNormalizationData {
	private Map<String, RssiNormalization> rssiNormalizations;
	/**
	 * Keeps insertion order; a second device with an equal identification replaces the first one
	 * here.
	 */
	private Map<DeviceIdentification, Device> devices = new LinkedHashMap<DeviceIdentification, Device>();
	/**
	 * Holds only the last device added for each type.
	 */
	private Map<Integer, Device> deviceTypeMap;
	private Map<String, LinkedList<Device>> deviceNameMap;

	private int mVersionMajor;
	private int mVersionMinor;
	private String mRevision;

	public DefaultRssiNormalizationData(final int pVersionMajor, final int pVersionMinor, final String pRevision) {
		rssiNormalizations = new HashMap<String, RssiNormalization>();
		deviceTypeMap = new HashMap<Integer, Device>();
		deviceNameMap = new HashMap<String, LinkedList<Device>>();
		mVersionMajor = pVersionMajor;
		mVersionMinor = pVersionMinor;
		mRevision = pRevision;
	}

	public void addRSSINormalization(DefaultRssiNormalization normalization)
    {
    	if (normalization.getName() != null)
    	{
            // The function is built here, so an instance must have all its samples before it is
            // added. A later normalization with the same name, ignoring case, replaces the earlier
            // one.
            normalization.completeMeasurements();
	        rssiNormalizations.put(normalization.getName().toLowerCase(), normalization);
    	}
    	else
    	{
    		throw new NullPointerException("Normalization name cannot be null");
    	}
    }

    public void addDevice(DeviceIdentification devId, Device device)
	{
		devices.put(devId, device);
		Integer type = device.getDeviceType();
		if (type != null)
		{
			deviceTypeMap.put(type, device);
		}
		String name = device.getName();
		if (name != null){
			// A name keeps every device added under it, in order, even one whose identification
			// replaced an earlier entry in devices.
			LinkedList<Device> lst = deviceNameMap.get(name);
			if (lst == null){
				lst = new LinkedList<Device>();
				deviceNameMap.put(name, lst);
			}
			lst.add(device);
		}
	}

	@Override
    public RssiNormalization getRSSINormalization(String name)
    {
    	if (name != null)
	        return rssiNormalizations.get(name.toLowerCase());
    	else
    		return null;
    }

	@Override
	public Device getDevice(DeviceIdentification pDevId)
	{
		// The order here is important, as there may be
		// more specific devices where even the revision
		// nr should have significance...
		if (pDevId == null) return null;

		// Primary test, full data.
		Device dev = devices.get(pDevId);
		if (dev != null) return dev;

		// Vendor and chipset are never null after DeviceIdentification's constructor, so the
		// empty-string tests decide these branches.
		String vendor = pDevId.getVendor();
		String chipset = pDevId.getChipset();
		if ((vendor == null || vendor.equals("")) &&
			(chipset == null || chipset.equals("")))
		{
			// Not identifiable in other ways
			return null;
		}

		// Secondary test, no revision.
		DeviceIdentification testId =
			new DeviceIdentification(vendor, chipset, null);
		// Example: a query for (v, c, r2) with only (v, c, "") stored misses the exact lookup and
		// is found here; if only (v, "", "") were stored, it would be found at the last step.
		dev = devices.get(testId);
		if (dev != null) return dev;

		// Tertiary test,  only vendor.
		if (vendor == null || vendor.equals(""))
		{
			// Can't be identified by anything else...
			return null;
		}

		testId = new DeviceIdentification(vendor, null, null);
		return devices.get(testId);
	}

	@Override
	public Device getDeviceByType(Integer type)
	{
		return deviceTypeMap.get(type);
	}

	@Override
	public Collection<Device> getDevicesByName(String name)
	{
		// No case folding happens here; the file reader lower-cases device names before adding
		// them.
		LinkedList<Device> ll = deviceNameMap.get(name);
		if (ll == null){
			return Collections.emptySet(); // empty collection
		}
		return Collections.unmodifiableCollection(ll);
	}

	@Override
	public Map<DeviceIdentification, Device> getDevices()
	{
		// Returns the map itself, not a copy, so a caller's changes affect this object's lookups.
		return devices;
	}

	/**
	 * The map containing the RSSI normalization functions.
	 */
	public Map<String, RssiNormalization> getRssiNormalizations()
	{
		return rssiNormalizations;
	}

	@Override
	public int getVersionMajor() {
		return mVersionMajor;
	}

	@Override
	public int getVersionMinor() {
		return mVersionMinor;
	}

	@Override
	public String getRevision() {
		return mRevision;
	}

	@Override
	public String getSiteSpecificRevision() {
		// Not in use here.
		return null;
	}


	@Override
	public ConversionFunction findFunction(DeviceIdentification pDevId) {
		if (pDevId == null){
			throw new NullPointerException();
		}

		// The comparison is by reference, so only this constant yields the identity function; any
		// other all-empty identification goes through getDevice.
		if (pDevId == DeviceIdentification.NULL_DEVICE) {
			return IdentityConversionFunction.INSTANCE;
		}

		Device dev = getDevice(pDevId);
		if (dev == null){
			return null;
		}

		// The device's normalization id is matched case-insensitively through
		// getRSSINormalization.
		RssiNormalization testN = getRSSINormalization(dev.getRssiNormalizationId());
		return new RssiConversionFunction(testN);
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

	@Override
	public Collection<String> getRSSINormalizationFunctionNames()
	{
		if (rssiNormalizations == null || rssiNormalizations.isEmpty())
		{
			return Collections.emptySet();
		}
		else
		{
			return Collections.unmodifiableCollection(rssiNormalizations.keySet());
		}
	}
}
