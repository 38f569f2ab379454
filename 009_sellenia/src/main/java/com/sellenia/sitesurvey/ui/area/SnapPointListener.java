/*
 * Callback that receives a snapped point as double coordinates.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;

public interface SnapPointListener {

    void update(Point<Double> snapped);
}
