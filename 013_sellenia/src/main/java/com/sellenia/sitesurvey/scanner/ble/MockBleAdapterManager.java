/*
 * Mock BLE adapter manager reusing the generic mock device manager, supplying new BLE adapter
 * configurations whose active flag starts unset.
 */
package com.sellenia.sitesurvey.scanner.ble;

import com.sellenia.device.generic.MockGenericDeviceManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;

public class MockBleAdapterManager extends MockGenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration>  {

	@Override
	protected BleAdapterConfiguration createConfiguration() {
		return new BleAdapterConfiguration();
	}

}
