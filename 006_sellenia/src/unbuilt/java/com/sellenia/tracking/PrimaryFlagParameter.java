package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

/**
 * A boolean setter and getter paired to a field from the HeatmapSetup2
 * owning class.
 * 
 */
class PrimaryFlagParameter extends FactoryParameterBooleanImp {

	final HeatmapSetup2 owner;

	PrimaryFlagParameter(
		final HeatmapSetup2 owner, 
		final String name)
	{
		super(name);
		this.owner = owner;
	}

	/**
	 * Reads and writes the owner's useCustomers directly; this parameter holds no state of its
	 * own.
	 */
	public boolean getValue() {
		return owner.useCustomers;
	}

	public void setValue(boolean value) {
		owner.useCustomers = value;
	}
}
