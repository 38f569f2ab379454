/*
 * Exposes HeatmapSetup's heatmapTypeZones as a boolean factory parameter; getValue and setValue
 * read and write that shared field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class SettingsBooleanParameterB 
	extends FactoryParameterBooleanImp {
	
	SettingsBooleanParameterB(HeatmapSetup settings, String parameterID) {
		super(parameterID);
		this.settings = settings;
	}
	final HeatmapSetup settings;
	
	public boolean getValue() {
		return settings.heatmapTypeZones; 
	}

	public void setValue(boolean newValue) {
		settings.heatmapTypeZones = newValue;
	}
}
