/*
 * Stand-in for the visualization engine's slot locator (com.sellenia.x.ec, in no part): the map points ("slots")
 * a visualization is computed at, laid out by a(slot model, ...), and the slot a map point falls in. The engine's
 * slot layout is not rebuilt: a locator holds no slots and finds none.
 */
package com.sellenia.x;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.visualization.VisualizationResolutionSetting;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ec {

    public static ec b_2() {
        return new ec();
    }

    public void a(el slotModel, CoordinateSystemManager coordinateSystem, wA modelInfo, VisualizationResolutionSetting resolution,
            ExtrapolationModeEnumTypeValue extrapolationMode, Optional<bJ> measurementIndex, Optional<?> limits) {
    }

    public List<IdentifiableMapPoint> a_3() {
        return Collections.emptyList();
    }

    public tP a() {
        return new tP();
    }

    public IdentifiableMapPoint a(MapPoint point, tP context) {
        return null;
    }
}
