/*
 * Stand-in for the visualization engine's data handling parameter holder (com.sellenia.x.dH, in no part): the
 * extrapolation mode per radio technology with the slot model, and the target area.
 */
package com.sellenia.x;

import com.sellenia.analysis.engine.MapTargetArea;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class dH implements dF {

    private final Map<RadioTechnology, ExtrapolationModeEnumTypeValue> extrapolationModes = new HashMap<>();
    private el slotModel;
    private MapTargetArea targetArea;

    public void a(Map<RadioTechnology, ExtrapolationModeEnumTypeValue> extrapolationModes, el slotModel) {
        this.extrapolationModes.putAll(extrapolationModes);
        this.slotModel = slotModel;
    }

    public void a(MapTargetArea targetArea, Optional<?> limits) {
        this.targetArea = targetArea;
    }
}
