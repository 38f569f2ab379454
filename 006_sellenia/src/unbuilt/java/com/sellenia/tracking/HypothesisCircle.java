/*
 * Gathers the cells of one slot for a HypothesisEstimator and turns them into a
 * MapPointHypothesis. accumulate adds each cell's position to an error-ellipse accumulator at unit
 * weight, and sums the owner's lookup weight and three per-cell arrays. reset clears all of this
 * for the next slot. buildHypothesis takes a spread from the ellipse axes relative to the access
 * point's range, divides the three sums by the total weight, and scores the result with a
 * probability function.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.util.ErrorEllipse;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.estimate.PositionEstimateType;
import com.sellenia.positioning.estimate.imp.MapPointHypothesis;

class HypothesisCircle {
    final HypothesisEstimator owner;
    int slotIndex;
    ErrorEllipseAccumulator accumulator;
    long pointIndex;
    long zoneId;
    double sumX;
    double weightSum;
    double sumY;
    double sumZ;

    HypothesisCircle(HypothesisEstimator estimator) {
        owner = estimator;
        slotIndex = 0;
        accumulator = new ErrorEllipseAccumulator();
        pointIndex = -1L;
        zoneId = -1L;
        sumX = 0.0;
        weightSum = 0.0;
        sumY = 0.0;
        sumZ = 0.0;
    }

    void accumulate(int cellId) {
        // The lookup weight feeds only weightSum; the ellipse receives each cell with weight 1.0.
        double weight = owner.lookup.lookupValue(cellId);
        double x = owner.weightedA[cellId];
        double y = owner.weightedB[cellId];
        double z = owner.weightedC[cellId];
        accumulator.accumulate(owner.cells[cellId], 1.0);
        weightSum += weight;
        sumX += x;
        sumY += y;
        sumZ += z;
    }

    void reset(int slotId) {
        // Clears the sums and the ellipse, and marks pointIndex and zoneId as unset with -1.
        slotIndex = slotId;
        accumulator.reset();
        sumX = 0.0;
        weightSum = 0.0;
        sumY = 0.0;
        sumZ = 0.0;
        zoneId = -1L;
        pointIndex = -1L;
    }

    MapPointHypothesis buildHypothesis(long timestamp, ProbabilityFunction probFunc, PositionEstimateType estimateType, boolean lookupZone) {
        // The result is null when the ellipse cannot be computed.
        if (!accumulator.computeEllipse()) {
            System.err.println("HypoCircle init failed");
            return null;
        }
        double meanX = accumulator.getMeanX();
        double meanY = accumulator.getMeanY();
        if (Double.isNaN(meanX) || Double.isInfinite(meanY)) {
            return null;
        }
        ErrorEllipse ellipse = accumulator.getEllipse();
        AccessPoint ap = owner.accessPoints.getAccessPoint(pointIndex);
        // Both axes are multiplied by 2.45 and divided by the access point range. The PI factors
        // below cancel, leaving sqrt((0.1 + a1) * (0.1 + a2)); scaled axes 0.9 and 0.3 give
        // sqrt(1.0 * 0.4) ≈ 0.632.
        double scaledAxis1 = 2.45d * ellipse.getAxis1Length() / ap.getRange();
        double scaledAxis2 = 2.45d * ellipse.getAxis2Length() / ap.getRange();
        double stdDev = Math.sqrt(Math.PI * (0.1d + scaledAxis1) * (0.1d + scaledAxis2) / Math.PI);
        // A NaN spread, or one below minVectorEvidence, is raised to minVectorEvidence.
        if (Double.isNaN(stdDev) || stdDev < owner.settings.minVectorEvidence) {
            stdDev = owner.settings.minVectorEvidence;
        }
        // A weightSum of zero makes these three averages NaN or infinite.
        double meanVal = sumX / weightSum;
        double meanW = sumY / weightSum;
        double corrCoeff = sumZ / weightSum;
        double totalWeight = weightSum;
        double quality = probFunc.evaluate(totalWeight, meanVal, stdDev, meanW, corrCoeff);
        MapPoint point = new MapPoint(pointIndex, meanX, meanY);
        // Uses the first located zone when a lookup is requested and a locator exists; otherwise
        // the stored zoneId stays, and any negative value is normalized to -1.
        if (lookupZone && owner.zoneLocator != null) {
            long[] zones = owner.zoneLocator.locate(point);
            if (zones != null && zones.length > 0) {
                zoneId = zones[0];
            } else {
                zoneId = -1L;
            }
        }
        if (zoneId < 0L) {
            zoneId = -1L;
        }
        MapPointHypothesis hypo = new MapPointHypothesis(zoneId, point, timestamp, totalWeight, stdDev, meanVal, meanW, corrCoeff, estimateType);
        hypo.setExactQualityLevel(quality);
        return hypo;
    }
}
