/*
 * Stand-in for the visualization engine's context of a visualization run (com.sellenia.x.dV, in no part): the
 * switches, the data handling parameters, how slot values are kept and the slot value provider.
 */
package com.sellenia.x;

public interface dV {

    dR getEngineVisualizationSwitchController();

    dF getDataHandlingParameterProvider();

    ValueStorageType getNumericModelsValueStorageType();

    aw getSlotValueProvider();
}
