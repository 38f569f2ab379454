/*
 * Exposes the owning HeatmapSetup2's heatmapTypeZones field as a named boolean factory parameter,
 * reading and writing the owner's field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class SecondaryFlagParameter extends FactoryParameterBooleanImp {

	final HeatmapSetup2 owner;

	SecondaryFlagParameter(
		final HeatmapSetup2 owner, 
		final String name)
	{
		super(name);
		this.owner = owner;
	}

	public boolean getValue() {
		return owner.heatmapTypeZones;
	}

	public void setValue(boolean value) {
		owner.heatmapTypeZones = value;
	}
}
