/*
 * BLE adapter configuration manager that does nothing: change brackets, activation and listener
 * registration are all ignored, and nothing is stored.
 */
package com.sellenia.sitesurvey.scanner.ble;

import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.device.generic.GenericDeviceConfigurationManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;

public class NullBleAdapterConfigurationManager implements GenericDeviceConfigurationManager<BleAdapter> {

	public void startConfigurationChange() {
	}

	@Override
	public void setActive(BleAdapter device, boolean active) {
	}

	public void stopConfigurationChange() {
	}

	/**
	 * Returns false for any adapter, even right after setActive with true, because setActive keeps
	 * no state.
	 */
	@Override
	public boolean isActive(BleAdapter device) {
		return false;
	}

	public void addConfigurationChangeListener(GenericDeviceConfigurationChangeListener<BleAdapter> listener) {
	}

	public void removeConfigurationChangeListener(GenericDeviceConfigurationChangeListener<BleAdapter> listener) {
	}
}
