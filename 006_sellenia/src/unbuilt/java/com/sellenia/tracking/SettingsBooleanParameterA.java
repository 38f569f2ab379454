/*
 * Exposes HeatmapSetup's useGaussianSmoothing as a boolean factory parameter; getValue and
 * setValue read and write that shared field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterBooleanImp;

class SettingsBooleanParameterA 
	extends FactoryParameterBooleanImp {
	
	SettingsBooleanParameterA(HeatmapSetup settings, String parameterID) {
		super(parameterID);
		this.settings = settings;
	}
	final HeatmapSetup settings;
	
	public boolean getValue() {
		return settings.useGaussianSmoothing; 
	}

	public void setValue(boolean newValue) {
		settings.useGaussianSmoothing = newValue;
	}
}
