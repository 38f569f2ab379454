/*
 * Manages BLE adapters on top of the generic main device manager, recording activation changes as
 * pending configuration per adapter. Activating an adapter also marks every known adapter of a
 * different vendor or model as inactive. Restoring a configuration and connecting an adapter while
 * scanning is enabled both go through setActive. While scanning is disabled, connects and
 * disconnects instead update a stored configuration to apply when scanning is restored and raise a
 * flag saying that stored set changed.
 */
package com.sellenia.sitesurvey.scanner.ble;

import com.sellenia.device.generic.GenericDeviceConfigurationManager;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceScanningEnabledState;
import com.sellenia.device.generic.GenericMainDeviceManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.UnknownBleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;

import java.util.Map;

public class MainBleAdapterManager extends GenericMainDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> implements GenericDeviceConfigurationManager<BleAdapter>{
	
	
	public MainBleAdapterManager(GenericDeviceScanningEnabledState scanningEnabledState) {
		super(scanningEnabledState);
	}
	
	@Override
	public void setActive(BleAdapter adapter, boolean active) {
		ensureConfigurationStarted();
		synchronized (pendingConfiguration) {
			// No pending change is recorded when the latest applied state already matches; an
			// adapter with no applied entry, as after a disconnect, always gets one.
			if (latestAppliedConfiguration.get(adapter) != null && latestAppliedConfiguration.get(adapter).isActive() == active) {
				return;
			}
			getPendingConfiguration(adapter).setActive(active);
			
			if(active) LOGGER.info("Activating BLE adapter " + adapter.getBleAdapterInformation().toString());
			else LOGGER.info("Deactivating BLE adapter " + adapter.getBleAdapterInformation().toString());
			
			// When activating, deactivate all adapters of a different vendor or model
			if(active) {
				for(BleAdapter otherAdapter : managersByMeasurementDevice.keySet()) {
					if(!otherAdapter.getBleAdapterInformation().getVendorName().equals(adapter.getBleAdapterInformation().getVendorName()) ||
						!otherAdapter.getBleAdapterInformation().getModelName().equals(adapter.getBleAdapterInformation().getModelName())) {
						LOGGER.info("Deactivating BLE adapter " + otherAdapter.getBleAdapterInformation().toString() + " as it's model is incompatible with " + adapter.getBleAdapterInformation().toString());
						getPendingConfiguration(otherAdapter).setActive(false);
					}
				}
			}
		}
	}	

	@Override
	protected BleAdapterConfiguration createConfiguration(BleAdapterConfiguration configuration) {
		return new BleAdapterConfiguration(configuration);
	}

	@Override
	protected BleAdapterConfiguration createConfiguration() {
		return new BleAdapterConfiguration();
	}

	@Override
	protected void doRestoreConfiguration(BleAdapter adapter, BleAdapterConfiguration configuration) {
		// An unset flag leaves the adapter as it is; a set flag goes through setActive, so
		// restoring an active adapter also deactivates incompatible ones.
		if (configuration.isActiveSet()) {
			setActive(adapter, configuration.isActive());
		}
	}

	/**
	 * BLE adapters need no extra work when a configuration change ends.
	 */
	protected void doStopConfigurationChange(Map<GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration>, Map<BleAdapter, BleAdapterConfiguration>> affectedConfManagers) {
		// Nothing to do here
	}

	@Override
	protected BleAdapter getUnknownDeviceType() {
		return UnknownBleAdapter.getInstance();
	}
	
	@Override
	protected void doMeasurementDeviceConnected(BleAdapter device) {
		// While scanning is disabled, a newly connected adapter is stored as active for when
		// scanning is restored. The flag records that the stored set changed. While scanning is
		// enabled, it is activated at once.
		if (!measurementDeviceScanningEnabledState.getState()) {
			synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
				BleAdapterConfiguration conf = createConfiguration();
				conf.setActive(true);
				measurementDeviceConfigurationWhenScanningIsRestored.put(device, conf);
			}
			activeMeasurementDevicesChangedWhileScanningWasDisabled.set(true);
		} else {
			// The bracket puts the activation and any deactivations of incompatible adapters it
			// records inside one configuration change.
			startConfigurationChange();
			setActive(device, true);
			stopConfigurationChange();
		}
	}

	@Override
	protected void doMeasurementDeviceDisconnected(BleAdapter device) {
		// Its applied state goes with it, so that it is activated again when it comes back.
		synchronized (pendingConfiguration) {
			latestAppliedConfiguration.remove(device);
		}
		// While scanning is enabled nothing more is done here; while disabled the adapter is also
		// dropped from the stored configuration, so it is not restored later.
		if (!measurementDeviceScanningEnabledState.getState()) {
			synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
				measurementDeviceConfigurationWhenScanningIsRestored.remove(device);
			}
			activeMeasurementDevicesChangedWhileScanningWasDisabled.set(true);
		}
	}

}
