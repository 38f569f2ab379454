/*
 * Exposes HeatmapSetup's useCustomers as a boolean factory parameter; getValue and setValue read
 * and write that shared field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class SettingsBooleanParameterC 
	extends FactoryParameterBooleanImp {
	
	SettingsBooleanParameterC(HeatmapSetup settings, String parameterID) {
		super(parameterID);
		this.settings = settings;
	}
	final HeatmapSetup settings;
	
	public boolean getValue() {
		return settings.useCustomers; 
	}

	public void setValue(boolean newValue) {
		settings.useCustomers = newValue;
	}
}
