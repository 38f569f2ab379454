/*
 * Read-only view of one location's RF samples, each an angle with distance, space distance and
 * weight. It can be walked in stored order, by ascending angle, or wrapping upward or downward
 * from a start angle, and it reports the sample count, maxima and a validity flag.
 */
package com.sellenia.visualization.rf;

import com.sellenia.math.series.VarianceMinMax;

import java.util.List;
import java.util.function.Consumer;

/**
 * The average 360 signals presented by their angle and distance.
 *
 */
public interface LocationRFArea {

    int getLocationId();
    
    void forEach(Consumer<RFAngleData> oper);
    
    void forEachOrdered(Consumer<RFAngleData> oper);

    void forEachUp(double startAngleDegrees, Consumer<RFAngleData> oper);
    
    void forEachDown(double startAngleDegrees, Consumer<RFAngleData> oper);

    int getSampleCount();

    List<RFAngleData> getAngleData();

    double getMaximumDistance();

    double getMaxWeight();

    VarianceMinMax getMaxSpaceDistance();

    boolean isValid();
    
    double getDistanceToPlanningAreaEnclosingPolygonM();

}
