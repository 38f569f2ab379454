/*
 * Named double parameter whose min and max go to its base class. Its value reads and writes the
 * heatmapGridEdgeM field of the shared HeatmapSetup, so a change lands directly in that setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class HeatmapGridEdgeParameter extends FactoryParameterDoubleImp {
    final HeatmapSetup setup;


    HeatmapGridEdgeParameter(HeatmapSetup setup, String name, double min, double max) {
        super(name, min, max);
        this.setup=setup;
    }

    public double getValue() {
        return setup.heatmapGridEdgeM;
    }

    public void setValue(double value) {
        setup.heatmapGridEdgeM=value;
    }
}
