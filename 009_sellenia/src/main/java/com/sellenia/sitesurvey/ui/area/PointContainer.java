/*
 * Pairs a settable point location with an associated object of type T.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;

public interface PointContainer<T> {

    void setLocation(Point<Double> point);

    T getIt();
}
