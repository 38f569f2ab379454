/*
 * Holds a BLE adapter's device configuration, whose one setting, the active flag, may be left
 * unset. The copy, clone, complement and set-all operations carry the flag over only when the
 * source has it set, so partial configurations can be layered without overwriting values with
 * defaults.
 */
package com.sellenia.sitesurvey.scanner.ble;

import com.sellenia.device.generic.GenericDeviceConfiguration;

import java.util.Optional;

public class BleAdapterConfiguration implements GenericDeviceConfiguration {
	
	/**
	 * Empty means not set, which is different from an explicit false; isActiveSet tells the two
	 * apart.
	 */
	private Optional<Boolean> active = Optional.empty();
	
	public BleAdapterConfiguration() {}
	
	public BleAdapterConfiguration(BleAdapterConfiguration configuration) {
		setAllFrom(configuration);
	}

	@Override
	public boolean isActiveSet() {
		return active.isPresent();
	}

	@Override
	public boolean isActive() {
		// Reads as false when unset, so callers that need to know whether false was chosen must
		// check isActiveSet first.
		return active.isPresent() ? active.get() : false;
	}

	public void setActive(boolean newValue) {
		this.active = Optional.of(newValue);
	}

	public void unsetActive() {
		this.active = Optional.empty();
	}


	@Override
	public BleAdapterConfiguration clone() {
		BleAdapterConfiguration newInstance = new BleAdapterConfiguration();
		// Copies the flag only when set, so a clone of an unset configuration stays unset rather
		// than becoming false.
		if (isActiveSet()) {
			newInstance.setActive(isActive());
		}
		return newInstance;
	}

	/**
	 * Fills in only what is missing: if this already holds false and the other holds true, this
	 * keeps false.
	 */
	public void complementWith(GenericDeviceConfiguration configuration) {
		if (! isActiveSet() && configuration.isActiveSet()) {
			setActive(configuration.isActive());
		}
	}

	/**
	 * Unlike complementWith, the source wins when it has a value, but an unset source leaves this
	 * value in place rather than clearing it.
	 */
	public void setAllFrom(GenericDeviceConfiguration configuration) {
		if (configuration.isActiveSet()) {
			setActive(configuration.isActive());
		}
	}



	@Override
	public String toString() {
		return "BleAdapterConfiguration [active=" + active + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((active == null) ? 0 : active.hashCode());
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
		BleAdapterConfiguration other = (BleAdapterConfiguration) obj;
		if (active == null) {
			if (other.active != null)
				return false;
		} else if (!active.equals(other.active))
			return false;
		return true;
	}
}
