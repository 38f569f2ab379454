/*
 * Stand-in for the visualization engine's slot locator (com.sellenia.x.ec, in no part): the map points
 * ("slots") a visualization is computed at. The engine's slot layout is not rebuilt: a locator holds no slots.
 */
package com.sellenia.x;

import com.sellenia.positioning.model.IdentifiableMapPoint;

import java.util.Collections;
import java.util.List;

public class ec {

    public static ec b_2() {
        return new ec();
    }

    public List<IdentifiableMapPoint> a_3() {
        return Collections.emptyList();
    }
}
