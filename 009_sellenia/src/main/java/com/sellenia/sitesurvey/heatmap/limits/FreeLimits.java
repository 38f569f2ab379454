/*
 * Limits backed by an explicit list of boundary values, kept sorted and without duplicates, where
 * neighbouring values form the ranges. Static helpers build the list from an evenly divided
 * interval or from an array of ranges. It carries no requirement: no range is grayed out, the
 * requirement limit is NaN, and the requirement list holds one NONE placeholder for the default
 * area.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class FreeLimits extends AbstractLimits {

    private final List<Double> limits;

    private static void appendValues(List<Double> sink,
                                     double base,
                                     double step,
                                     int levelCount) {
        // Adds levelCount + 1 values so that the last level has its upper edge.
        for (int jj = 0; jj < levelCount + 1; ++jj) {
            sink.add(base + step * jj);
        }
    }

    public static Limits createLimitsWithinInterval(double lowBound, double upBound, int levelCount) {
        return new FreeLimits(createLimitValuesWithinInterval(lowBound, upBound, levelCount));
    }

    public static List<Double> createLimitValuesWithinInterval(double lowBound, double upBound, int levelCount) {
        List<Double> limits = new ArrayList<>();
        // From 0 to 30 with 3 levels, the step is 10 and the limits are 0, 10, 20, 30.
        double stepSize = (upBound - lowBound) / levelCount;
        appendValues(limits, lowBound, stepSize, levelCount);
        return limits;
    }

    public static Limits fromRanges(Range[] ranges) {
        if ((ranges == null) || (ranges.length == 0)) {
            return new FreeLimits(Collections.emptyList());
        }
        List<Double> rangeList = new ArrayList<>(ranges.length + 1);
        for (Range range : ranges) {
            // Each range adds its lower bound, and only the last range's upper bound is read. The
            // result therefore reproduces the input only when the ranges follow one another
            // without gaps.
            rangeList.add(range.getLowerBound());
        }
        rangeList.add(ranges[ranges.length - 1].getUpperBound());
        return new FreeLimits(rangeList);
    }

    /**
     * The TreeSet turns 10, 0, 10, 5 into 0, 5, 10, and the new ArrayList means later changes to
     * the passed list do not reach the stored limits.
     */
    public FreeLimits(List<Double> limits) {
        // sorted, without duplicates
        this.limits = new ArrayList<>(new TreeSet<>(limits));
    }

    @Override
    public int getRangeCount() {
        // One limit or none gives no range.
        if (limits.size() < 2) {
            return 0;
        }
        return limits.size() - 1;
    }

    @Override
    public Range getRange(int index) {
        // index must lie from 0 to getRangeCount() - 1; otherwise List.get throws
        // IndexOutOfBoundsException.
        return new RangeImp(limits.get(index), limits.get(index + 1));
    }

    @Override
    public List<Double> listLimits() {
        // Returns a copy, so callers cannot change the stored limits.
        return new ArrayList<>(limits);
    }

    @Override
    public int hashCode() {
        return limits.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so a subclass instance never equals a FreeLimits that holds
        // the same values.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }

        return ((FreeLimits) obj).limits.equals(limits);
    }

    @Override
    public String toString() {
        return limits.toString();
    }

    @Override
    public boolean isRangeGrayedOut(UUID areaId, int index) {
        return false;
    }

    @Override
    public List<RequirementLimit> getRequirementLimits() {
        List<RequirementLimit> limits = new ArrayList<>();
        limits.add(
            new RequirementLimit(
                Levels.DEFAULT_AREA_ID,
                RangeLimits.RequirementLimitType.NONE,
                Double.NaN,
                ""));
        return limits;
    }

    @Override
    public double getRequirementLimit(UUID areaId) {
        return Double.NaN;
    }

    @Override
    public Map<UUID, String> getRequirementDisplayNames(UUID areaId) {
        // Callers receive null here, not an empty map.
        return null;
    }
}
