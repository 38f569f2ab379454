/*
 * Exposes GainSetup.fullGainCount as a bounded double parameter, reading and writing the shared
 * settings object directly.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class SettingBackedParameter extends FactoryParameterDoubleImp {
    final GainSetup settings;

    SettingBackedParameter(GainSetup settings, String key, double min, double max) {
        super(key, min, max);
        this.settings = settings;
    }

    public double getValue() {
        return this.settings.fullGainCount;
    }

    public void setValue(double newValue) {
        // The value is narrowed to float, so any precision beyond float is lost.
        this.settings.fullGainCount = (float) newValue;
    }
}
