/*
 * Named double parameter whose min and max go to its base class. Its value reads and writes the
 * heatmapMinValueShown field of the shared HeatmapSetup, so a change lands directly in that setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class HeatmapMinValueParameter extends FactoryParameterDoubleImp {
    final HeatmapSetup setup;


    HeatmapMinValueParameter(HeatmapSetup setup, String name, double min, double max) {
        super(name, min, max);
        this.setup=setup;
    }

    public double getValue() {
        return setup.heatmapMinValueShown;
    }

    public void setValue(double value) {
        setup.heatmapMinValueShown = value;
    }
}
