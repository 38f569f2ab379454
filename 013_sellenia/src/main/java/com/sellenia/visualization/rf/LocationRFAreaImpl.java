/*
 * Collects one location's per-angle RF samples in a list. As each sample arrives through
 * addAngleData, maximum trackers record its distance and weight and a variance/min/max tracker
 * records its space distance. Traversals visit the list in insertion order, by ascending angle, or
 * rotated to begin at the sample matching a start angle and wrap upward or downward. The maxima
 * and isValid read the trackers rather than the list, so samples must enter through addAngleData
 * to be counted there.
 */
package com.sellenia.visualization.rf;

import com.sellenia.math.angle.AngleMath;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.math.series.VarianceMinMaxCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class LocationRFAreaImpl implements LocationRFArea {
    
    private final int locationId;
    /**
     * Kept in insertion order; getAngleData hands out this same list, so entries added through it
     * skip the three trackers below and are missing from the maxima and isValid.
     */
    private final List<RFAngleData> angleData;
    private final MaximumCalculator maxDistance = new MaximumCalculator();
    private final MaximumCalculator maxWeight = new MaximumCalculator();
    private final VarianceMinMaxCalculator maxSpaceDistance = new VarianceMinMaxCalculator();
    /**
     * Stored as given and only returned by getDistanceToPlanningAreaEnclosingPolygonM.
     */
    private final double distanceLocationToPlanningAreaEnclosingPolygon;

    /**
     * The samples go through addAngleData, so the distance, weight and space-distance trackers
     * receive all of them.
     */
    public LocationRFAreaImpl(LocationRFArea src) {
        this(src.getLocationId(), src.getDistanceToPlanningAreaEnclosingPolygonM());
        // Samples are appended in the order the source's forEach visits them, and each angle
        // passes through checkAngleDegrees again.
        src.forEach(angleData -> addAngleData(angleData.getAngleDegrees(), angleData.getDistanceM(),
            angleData.getMaxSpaceDistanceForAngleM(), angleData.getWeight()));
    }

    /**
     * Creates LocationRFAreaImpl
     * 
     * @param locationId is the identifier of the location.
     */
    public LocationRFAreaImpl(int locationId, double distanceLocationToPlanningAreaEnclosingPolygon) {
        this.locationId = locationId;
        this.distanceLocationToPlanningAreaEnclosingPolygon = distanceLocationToPlanningAreaEnclosingPolygon;
        angleData = new ArrayList<>();
    }
    
    @Override
    public int getLocationId() {
        return locationId;
    }

    /**
     *  Adds new angleData data value to this LocationRFAreaImpl.
     */
    public void addAngleData(double angleDegrees, double distanceM, double maxSpaceDistanceM, double weight) {
        // Duplicate angles are not merged; each call appends a new entry. The angle goes through
        // AngleMath.checkAngleDegrees with 360, as start angles do in forEachUp and forEachDown,
        // so both sides are compared in the same form.
        angleData.add(new RFAngleData(AngleMath.checkAngleDegrees(angleDegrees, 360), distanceM, maxSpaceDistanceM, weight));
        maxDistance.update(distanceM);
        maxWeight.update(weight);
        maxSpaceDistance.update(maxSpaceDistanceM);
    }
    
    @Override
    public void forEach(Consumer<RFAngleData> oper) {
        angleData.forEach(t -> oper.accept(t));
    }
    
    @Override
    public void forEachOrdered(Consumer<RFAngleData> oper) {
        // Sorts a stream view by RFAngleData.compareTo, in ascending angle, leaving the stored
        // order unchanged.
        angleData.stream().sorted().forEach(t -> oper.accept(t));
    }
    
    @Override
    public void forEachUp(double startAngleDegrees, Consumer<RFAngleData> oper) {
        // Sorting a copy keeps the stored insertion order intact for forEach and getAngleData.
        List<RFAngleData> list = new ArrayList<>(angleData);

        Collections.sort(list);
        // If no sample lies within 0.001 degrees of the start angle, the index is -1 and the
        // consumer is never called.
        int startIndex = findIndexForAngle(list, AngleMath.checkAngleDegrees(startAngleDegrees, 360));
        if (startIndex >= 0) {
            List<RFAngleData> result = new ArrayList<>(list.size());
            // Rotates the sorted list so it starts at the match and wraps: angles 0, 90, 180, 270
            // with start 180 are visited as 180, 270, 0, 90.
            result.addAll(list.subList(startIndex, list.size()));
            result.addAll(list.subList(0, startIndex));
            result.stream().forEach(t -> oper.accept(t));
        }
    }

    @Override
    public void forEachDown(double startAngleDegrees, Consumer<RFAngleData> oper) {
        List<RFAngleData> list = new ArrayList<>(angleData);

        Collections.sort(list);
        // Descending order makes the same rotation run downward: 270, 180, 90, 0 with start 90
        // becomes 90, 0, 270, 180.
        Collections.reverse(list);
        int startIndex = findIndexForAngle(list, AngleMath.checkAngleDegrees(startAngleDegrees, 360));
        if (startIndex >= 0) {
            List<RFAngleData> result = new ArrayList<>(list.size());
            result.addAll(list.subList(startIndex, list.size()));
            result.addAll(list.subList(0, startIndex));
            result.stream().forEach(t -> oper.accept(t));
        }
    }
    
    private static int findIndexForAngle(List<RFAngleData> list, double targetAngleDegrees) {
        // Linear search for the first angle within a small tolerance of the target.
        for (int i = 0; i < list.size(); i++) {
            if (Math.abs(targetAngleDegrees - list.get(i).getAngleDegrees()) < 0.001) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSampleCount() {
        // Counts every entry, duplicate angles included.
        return angleData.size();
    }

    @Override
    public String toString() {
        return "Location360RFAreaImpl locationId:" + locationId + " maxDistanceM:" + maxDistance.getValue() + " maxSpaceDistanceM:" +  maxSpaceDistance
            + " maxWeight:" + maxWeight.getValue() + " [angleData(" + angleData.size() + ")=" + Arrays.toString(angleData.toArray()) +"]";
    }

    @Override
    public List<RFAngleData> getAngleData() {
        return angleData;
    }

    @Override
    public double getMaxWeight() {
        return maxWeight.getValue();
    }
    
    @Override
    public double getMaximumDistance() {
        return maxDistance.getValue();
    }
    
    @Override
    public VarianceMinMax getMaxSpaceDistance() {
        return maxSpaceDistance.get();
    }

    @Override
    public double getDistanceToPlanningAreaEnclosingPolygonM() {
        return distanceLocationToPlanningAreaEnclosingPolygon;
    }

    @Override
    public boolean isValid() {
        // An instance with no samples added, or with a negative location ID, is reported invalid.
        return locationId >= 0
            && !angleData.isEmpty()
            && maxWeight.hasValue()
            && maxDistance.hasValue() 
            && maxSpaceDistance.hasValue();
    }
}
