/*
 * Declares a source that supplies quantity measurements together with a Marker and a count.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.quantity.QuantityMeasurements;

public interface MeasurementSource
{
    QuantityMeasurements getMeasurements();
    Marker getMarker();
    int getCount();
}
