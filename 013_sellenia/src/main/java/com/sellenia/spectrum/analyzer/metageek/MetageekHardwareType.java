/*
 * Keeps a fixed table of supported spectrum analyzers, mapping each HidHardwareId to a record of
 * that id, a model name and the API version the device speaks. The table is filled once in a
 * static initializer and then wrapped read-only. A caller looks a device up by its id and reads
 * getApiVersion to choose how to talk to it. Instances are immutable value objects whose equality
 * and hash use all three fields.
 */
package com.sellenia.spectrum.analyzer.metageek;

import com.sellenia.spectrum.hid.HidHardwareId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Known Metageek devices (Spectrum Analyzers). The device model (Wi-Spy DBx,
 * ...) determines the API version the device speaks.
 */
public class MetageekHardwareType {

	/**
	 * Shared lookup table, built once when the class loads; a get with an id that is not listed
	 * returns null from the map.
	 */
	public final static Map<HidHardwareId, MetageekHardwareType> KNOWN_HARDWARE;
	static {
		Map<HidHardwareId, MetageekHardwareType> tmp = new HashMap<>();

		// Reused for each entry, so the map key and the id stored inside the record are the same
		// object.
		HidHardwareId id;

		id = new HidHardwareId((short) 0x1DD5, (short) 0x5000);
		tmp.put(id, new MetageekHardwareType(id, "DBx", MetageekApiVersion.VERSION1));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x5001);
		tmp.put(id, new MetageekHardwareType(id, "DBx2", MetageekApiVersion.VERSION2));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x5002);
		tmp.put(id, new MetageekHardwareType(id, "DBx3", MetageekApiVersion.VERSION2));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x2400);
		tmp.put(id, new MetageekHardwareType(id, "24i", MetageekApiVersion.VERSION1));

		id = new HidHardwareId((short) 0x1779, (short) 0x083F);
		tmp.put(id, new MetageekHardwareType(id, "24x", MetageekApiVersion.VERSION1));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x2410);
		tmp.put(id, new MetageekHardwareType(id, "24x2", MetageekApiVersion.VERSION2));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x0900);
		tmp.put(id, new MetageekHardwareType(id, "900x", MetageekApiVersion.VERSION1));

		id = new HidHardwareId((short) 0x1DD5, (short) 0x0950);
		tmp.put(id, new MetageekHardwareType(id, "950x", MetageekApiVersion.VERSION1));

		// Only the read-only view is published; put or remove on KNOWN_HARDWARE throws
		// UnsupportedOperationException.
		KNOWN_HARDWARE = Collections.unmodifiableMap(tmp);
	}

	private final HidHardwareId hardwareId;
	private final String modelName;
	private final MetageekApiVersion apiVersion;

	public MetageekHardwareType(HidHardwareId hardwareId, String modelName, MetageekApiVersion apiVersion) {
		this.hardwareId = hardwareId;
		this.modelName = modelName;
		this.apiVersion = apiVersion;
	}

	public HidHardwareId getHardwareId() {
		return this.hardwareId;
	}

	public String getModelName() {
		return this.modelName;
	}

	public MetageekApiVersion getApiVersion() {
		return this.apiVersion;
	}

	@Override
	public String toString() {
		return "MetageekHardwareType [hardwareId=" + this.hardwareId + ", modelName=" + this.modelName + ", apiVersion="
				+ this.apiVersion + "]";
	}

	@Override
	public int hashCode() {
		// Standard 31-based fold over apiVersion, hardwareId and modelName, using 0 for a null
		// field, so it agrees with the fields equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.apiVersion == null) ? 0 : this.apiVersion.hashCode());
		result = prime * result + ((this.hardwareId == null) ? 0 : this.hardwareId.hashCode());
		result = prime * result + ((this.modelName == null) ? 0 : this.modelName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetageekHardwareType other = (MetageekHardwareType) obj;
		// Enum constants are singletons, so reference comparison is enough here; for the other two
		// fields a null counts as equal only to null.
		if (this.apiVersion != other.apiVersion)
			return false;
		if (this.hardwareId == null) {
			if (other.hardwareId != null)
				return false;
		} else if (!this.hardwareId.equals(other.hardwareId))
			return false;
		if (this.modelName == null) {
			if (other.modelName != null)
				return false;
		} else if (!this.modelName.equals(other.modelName))
			return false;
		return true;
	}

}
