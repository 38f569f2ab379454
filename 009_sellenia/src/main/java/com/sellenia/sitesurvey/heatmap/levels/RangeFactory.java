/*
 * Turns an evenly spaced series of limits into an array of consecutive Range objects, one per
 * level. The limits are base + index * step for index 0 to levels, and each range spans two
 * neighbouring limits. The half-closed variants replace the last limit with an infinity, so the
 * top range has no upper end.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

public class RangeFactory {

    @SuppressWarnings("MagicNumber")
    public Range[] createHalfClosedRange(final int levels, final double step) {
        // For levels 3 and step 10, the limits 0, 10, 20, 30 become 0, 10, 20, infinity, giving
        // the ranges 0–10, 10–20 and 20–infinity.
        return createRanges(createLimitsWithOpenEnd(levels, step));
    }

    public Range[] createClosedRange(final int levels, final double step, final double base) {
        return createRanges(createLimits(levels, step, base));
    }

    public Range[] createHalfClosedRangesWithBase(final int levels, final double step,
            final double base) {
        return createRanges(createLimitsWithOpenEndFromBase(levels, step, base));
    }

    private double[] createLimitsWithOpenEndFromBase(final int levels, final double step,
            final double base) {
        double[] limits = createLimits(levels, step, base);
        markLastLimitAsOpen(step, limits);
        return limits;
    }

    private double[] createLimitsWithOpenEnd(final int levels, final double step) {
        double[] limits = createLimits(levels, step);
        markLastLimitAsOpen(step, limits);
        return limits;
    }

    private Range[] createRanges(final double[] limits) {
        // There is one range per pair of neighbouring limits, so levels + 1 limits yield levels
        // ranges.
        Range[] ranges = new Range[limits.length - 1];
        for (int index = 0; index < ranges.length; index++) {
            ranges[index] = new RangeImp(limits[index], limits[index + 1]);
        }
        return ranges;
    }

    @SuppressWarnings("MagicNumber")
    private void markLastLimitAsOpen(final double step, final double[] limits) {
        // Multiplying by step keeps the sign of the step, so a negative step, which gives a
        // descending series, ends in negative infinity.
        limits[limits.length - 1] = Double.POSITIVE_INFINITY * step;
    }

    private double[] createLimits(final int levels, final double step) {
        return createLimits(levels, step, 0.);
    }

    private double[] createLimits(final int levels, final double step, final double base) {
        // Holds levels + 1 entries so that the last level also has an upper edge.
        double[] limits = new double[levels + 1];
        for (int index = 0; index < limits.length; index++) {
            limits[index] = base + (index * step);
        }

        return limits;
    }
}
