/*
 * Stores one survey's position measurements in strictly increasing time order and estimates the
 * map position at any timestamp. The constructor drops each measurement that is not later than the
 * last one kept, removing it from the caller's list as well, and records the earliest and latest
 * kept times. findBracketingIndices writes the positions of the measurements on either side of a
 * timestamp into a two-slot array, and interpolateAt turns that pair into a MapPoint. The browsers
 * from createBrowser are handed this timeseries.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.positioning.model.survey.SurveyRoute;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;

import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class MapPositionTimeseries implements SurveyRoute  {

    public final long surveyId;
    private boolean ready = false;
    /**
     * Kept measurements in strictly increasing timestamp order; the search and the interpolation
     * depend on that order.
     */
    MapPositionMeasurement[] measurements;
    /**
     * The extreme starting values let the first kept measurement set both bounds; with no
     * measurements they stay as they are.
     */
    long latestTime = Long.MIN_VALUE;
    long earliestTime = Long.MAX_VALUE;
    private final static Logger logger = Logger.getLogger("com.sellenia.positioning.model.survey");

    public MapPositionTimeseries(long surveyId, List measurements) {
        super();
        this.surveyId = surveyId;
        // filter out non sequential timestamps
        long previousTimestamp = 0;
        for(ListIterator measurementIter = measurements.listIterator(); measurementIter.hasNext();) {
            MapPositionMeasurement measurement = (MapPositionMeasurement)measurementIter.next();
            long currentTimestamp = measurement.getTimestamp().getTime();
            // A measurement is kept when it is the first (previousTimestamp still 0) or strictly
            // later than the last kept time. For example, times 10, 20, 15, 30 keep 10, 20 and 30,
            // since 15 is compared with 20.
            if(previousTimestamp <= 0 ||  currentTimestamp > previousTimestamp) {
                previousTimestamp = currentTimestamp;
            } else {
            	// Remove the non-sequential timestamp
                measurementIter.remove();    
                // Skipping the bound updates keeps dropped times out of the start and stop times.
                continue;
            }
            if(currentTimestamp < earliestTime) {
                earliestTime = currentTimestamp;
            }
            if(currentTimestamp > latestTime) {
                latestTime = currentTimestamp;
            }
        }
        // Sized after the removals, so the array holds only the kept measurements.
        this.measurements = new MapPositionMeasurement[measurements.size()];
        measurements.toArray(this.measurements);
    }

    /**
     * Writes the positions before and after timestamp into indices[0] and indices[1], so indices
     * must have two slots. Outside the range, or with a single measurement, one slot gets -1 and
     * the other names the nearest end measurement, for example (-1, 0) before the first of many.
     * With exactly two measurements, a time before the first gives (0, -1) instead.
     */
    public void findBracketingIndices(long timestamp, int[] indices) {
        int lowerBound = 0, upperBound = this.measurements.length;
        int currentIndex;
        int counter = 0;

        // One or two measurements are answered directly, because the loop's interval checks need
        // an index with a neighbour on each side.
        if(this.measurements.length == 1) {
            indices[0] = 0;
            indices[1] = -1;
            return;
        } else if (this.measurements.length == 2) {
            if(this.measurements[0].getTimestamp().getTime() > timestamp) {
                indices[0] = 0;
                indices[1] = -1;
                return;
            } else if ((this.measurements[0].getTimestamp().getTime() <= timestamp) && (this.measurements[1].getTimestamp().getTime() >= timestamp)) {
                indices[0] = 0;
                indices[1] = 1;
                return;
            } else if (this.measurements[1].getTimestamp().getTime() < timestamp) {
                indices[0] = -1;
                indices[1] = 1;
                return;
            }
        }

        do {
            // find our position
            currentIndex = (upperBound + lowerBound) >>> 1;

            // An interior index has both neighbours, so the intervals on both sides are tested.
            // For example, times 10, 20, 30, 40 with timestamp 25 try index 2, miss 30 to 40, hit
            // 20 to 30 and return (1, 2).
            if((currentIndex > 0) && (currentIndex < this.measurements.length -1)) {
                if(timestamp <= this.measurements[currentIndex + 1].getTimestamp().getTime() && timestamp >= this.measurements[currentIndex].getTimestamp().getTime()) {
                    indices[0] = currentIndex;
                    indices[1] = currentIndex + 1;
                    return;
                } else if (timestamp <= this.measurements[currentIndex].getTimestamp().getTime() && timestamp >= this.measurements[currentIndex - 1].getTimestamp().getTime()) {
                    indices[0] = currentIndex - 1;
                    indices[1] = currentIndex;
                    return;
                }
            }

            if(timestamp > this.measurements[currentIndex].getTimestamp().getTime()) {
                // upper half
                if (currentIndex == this.measurements.length - 1) {
                    indices[0] = currentIndex;
                    indices[1] = -1;
                    return;
                } else if(currentIndex == 0) {
                    indices[0] = -1;
                    indices[1] = currentIndex;
                    return;
                } else {
                    // The bounds move to currentIndex, not past it, so the range narrows until an
                    // interval check or an end index stops the search. For example, timestamp 5 in
                    // 10, 20, 30, 40 visits indices 2, 1 and 0 and returns (-1, 0).
                    lowerBound = currentIndex;
                }
            } else if (timestamp <= this.measurements[currentIndex].getTimestamp().getTime()) {
                // lower half
                if (currentIndex == this.measurements.length - 1) {
                    indices[0] = currentIndex;
                    indices[1] = -1;
                    return;
                } else if(currentIndex == 0) {
                    indices[0] = -1;
                    indices[1] = currentIndex;
                    return;
                } else {
                    upperBound = currentIndex ;
                }
            }
            // After more than length + 1 rounds the search stops, logs its bounds at debug level
            // and leaves indices as the caller passed them.
            if(counter > this.measurements.length + 1) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Internal error @ MapPositionTimeseries.binarySearch() : Forced search halt due to an infinite loop");
                    logger.debug("timestamp=" + timestamp + " m[current]=" + this.measurements[currentIndex].getTimestamp().getTime());
                    logger.debug("lowerBound = " + lowerBound + " currentIndex=" + currentIndex + " upperBound=" + upperBound);
                    logger.debug("\tmapPosMeasurements.length=" + this.measurements.length);
                    logger.debug("mapPosMeasuremnts[lower]=" + this.measurements[lowerBound].getTimestamp().getTime());
                    logger.debug("mapPosMeasurements[upper]=" + this.measurements[upperBound].getTimestamp().getTime());
                }
                break;
            }
            counter++;
        } while(true);
    }

    /**
     * Maps each -1 slot from findBracketingIndices to a null measurement before interpolating.
     */
    MapPoint interpolateAt(long timestamp, final int[] boundingIndicesRef) {
    	MapPositionMeasurement upperBoundMeasurement;
    	MapPositionMeasurement lowerBoundMeasurement;
    	
        if(boundingIndicesRef[0] == -1) {
            lowerBoundMeasurement =  null;
        } else {
            lowerBoundMeasurement =  this.measurements[boundingIndicesRef[0]];
        }

        if(boundingIndicesRef[1] == -1) {
            upperBoundMeasurement =  null;
        } else {
            upperBoundMeasurement =  this.measurements[boundingIndicesRef[1]];
        }
        return interpolateMapPoint(lowerBoundMeasurement, upperBoundMeasurement, timestamp);
    }

    /**
     * Returns null when both sides are missing, which also prints to standard error, or when a
     * present side has belief below 1e-07. With only one side present, it copies that side's
     * point.
     */
    MapPoint interpolateMapPoint(MapPositionMeasurement lowerBoundMeasurement, MapPositionMeasurement upperBoundMeasurement, long timestamp) {
        if((lowerBoundMeasurement == null) && (upperBoundMeasurement == null)) {
            System.err.println("Internal error @ interpolateMapPoint...");
            return null;
        } else if ((lowerBoundMeasurement != null) && (lowerBoundMeasurement.getBelief() < 1e-07)) {
        	return null;
        } else if ((upperBoundMeasurement != null) && (upperBoundMeasurement.getBelief() < 1e-07)) {
        	return null;
        } else if (lowerBoundMeasurement == null) {
            return new MapPoint(upperBoundMeasurement.getMapPoint().getMapId(), upperBoundMeasurement.getMapPoint().getX(), upperBoundMeasurement.getMapPoint().getY());
        } else if (upperBoundMeasurement == null) {
            return new MapPoint(lowerBoundMeasurement.getMapPoint().getMapId(), lowerBoundMeasurement.getMapPoint().getX(), lowerBoundMeasurement.getMapPoint().getY());
        }
        double lowerBoundX = lowerBoundMeasurement.getMapPoint().getX();
        double lowerBoundY = lowerBoundMeasurement.getMapPoint().getY();

        double upperBoundX = upperBoundMeasurement.getMapPoint().getX();
        double upperBoundY = upperBoundMeasurement.getMapPoint().getY();

        long lowerBoundTime = lowerBoundMeasurement.getTimestamp().getTime();
        long upperBoundTime = upperBoundMeasurement.getTimestamp().getTime();

        double linearInterpolation;

        // Computes how far timestamp lies from the lower time to the upper time, in double to
        // avoid integer division; for example, lower 100, upper 200 and timestamp 150 give 0.5. A
        // time at or before the lower one gives 0, and a time after the upper one, or equal bound
        // times, give 1.
        if ((upperBoundTime >= timestamp) && (lowerBoundTime != upperBoundTime)) {
            if((lowerBoundTime <= timestamp) && (lowerBoundTime != timestamp)) {
                linearInterpolation = (timestamp - lowerBoundTime) / (double)(upperBoundTime - lowerBoundTime);
            } else {
                linearInterpolation = 0.0;
            }
        } else {
            linearInterpolation = 1.0;
        }
        // Only points with the same map id are blended. Across maps, a fraction above 0.5 (such as
        // 0.6) picks the upper point, and anything else, including exactly 0.5, picks the lower
        // one.
        if(lowerBoundMeasurement.getMapPoint().getMapId() == upperBoundMeasurement.getMapPoint().getMapId()){
            return new MapPoint(lowerBoundMeasurement.getMapPoint().getMapId(), lowerBoundX + linearInterpolation*(upperBoundX - lowerBoundX), lowerBoundY + linearInterpolation*(upperBoundY - lowerBoundY));
        } else if(linearInterpolation > 0.5) {
            return new MapPoint(upperBoundMeasurement.getMapPoint().getMapId(), upperBoundX, upperBoundY);
        } else {
            return new MapPoint(lowerBoundMeasurement.getMapPoint().getMapId(), lowerBoundX, lowerBoundY);
        }
    }

    @Override
    public SurveyRouteBrowser createBrowser() {
        return new MapPositionRouteBrowser(this);
    }

    @Override
    public SurveyRouteBrowser createBrowser(long timestamp) {
        return new MapPositionRouteBrowser(this, timestamp);
    }

    @Override
    public long getStartTime() {
        // Long.MAX_VALUE when no measurement was kept.
        return earliestTime;
    }

    @Override
    public long getStopTime() {
        // Long.MIN_VALUE when no measurement was kept.
        return latestTime;
    }

    @Override
    public long getSurveyID() {
        return surveyId;
    }

}
