/*
 * Holds a BLE adapter reached through an endpoint and identified there by an integer id, together
 * with its reported adapter information, optional scan device information and a configuration
 * object of its own. Every value except the configuration is fixed at construction. Those fixed
 * values together define equality and hashing.
 */
package com.sellenia.client.esp;

import com.sellenia.accesspoint.EspEndpoint;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;

import java.util.Optional;

public class EspBleAdapter implements BleAdapter {

	private final EspEndpoint endpoint;
	private final int id;
	private final BleAdapterInformation bleAdapterInformation;
	private final BleAdapterConfiguration configuration;
	private final Optional<ScanDeviceInformation> scanDeviceInformation;

	public EspBleAdapter(EspEndpoint endpoint,
						 int id,
						 BleAdapterInformation bleAdapterInformation,
						 Optional<ScanDeviceInformation> scanDeviceInformation) {
		this.endpoint = endpoint;
		this.id = id;
		this.bleAdapterInformation = bleAdapterInformation;
		this.scanDeviceInformation = scanDeviceInformation;
		// Every adapter gets a fresh default configuration that is not passed in and plays no part
		// in equals or hashCode.
		this.configuration = new BleAdapterConfiguration();
	}

	public EspEndpoint getEndpoint() {
		return endpoint;
	}

	public int getId() {
		return id;
	}

	@Override
	public BleAdapterInformation getBleAdapterInformation() {
		return bleAdapterInformation;
	}

	public Optional<ScanDeviceInformation> scanDeviceInformation() {
		return scanDeviceInformation;
	}

	public BleAdapterConfiguration getConfiguration() {
		return this.configuration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same four fields that equals compares, in the 31-multiplier style, so equal
		// adapters hash alike; a null field contributes 0.
		result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
		result = prime * result + id;
		result = prime * result + ((bleAdapterInformation == null) ? 0 : bleAdapterInformation.hashCode());
		result = prime * result + ((scanDeviceInformation == null) ? 0 : scanDeviceInformation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals an EspBleAdapter even
		// when its fields match.
		if (getClass() != obj.getClass())
			return false;
		EspBleAdapter other = (EspBleAdapter) obj;
		if (endpoint == null) {
			if (other.endpoint != null)
				return false;
		} else if (!endpoint.equals(other.endpoint))
			return false;
		if (id != other.id)
			return false;
		if (bleAdapterInformation == null) {
			if (other.bleAdapterInformation != null)
				return false;
		} else if (!bleAdapterInformation.equals(other.bleAdapterInformation))
			return false;
		// The field is an Optional, so this null branch only matters if null was passed instead of
		// an empty Optional.
		if (scanDeviceInformation == null) {
			if (other.scanDeviceInformation != null)
				return false;
		} else if (!scanDeviceInformation.equals(other.scanDeviceInformation))
			return false;
		return true;
	}
}
