/*
 * Exposes HeatmapSetup's heatmapNeglibleParticleWeight as a double factory parameter with the
 * given min and max passed to the base class; getValue and setValue use the field directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class SettingsDoubleParameter 
	extends FactoryParameterDoubleImp {
	
	SettingsDoubleParameter(HeatmapSetup settings, String parameterID, double min, double max) {
		super(parameterID, min, max);
		this.settings = settings;
	}
	final HeatmapSetup settings;
	
	public double getValue() {
		return settings.heatmapNeglibleParticleWeight; 
	}

	public void setValue(double newValue) {
		settings.heatmapNeglibleParticleWeight = newValue;
	}
}
