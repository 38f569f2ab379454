/*
 * Collects the sorted, duplicate-free boundary values for a RangeLimits object in a TreeSet:
 * cutout and absolute bounds, a grid of evenly spaced values across the absolute range, and every
 * requirement value, all kept within the cutout bounds.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

class LimitsBuilder {

    private final Set<Double> limits;

    final RangeLimits rangeLimits;
    LimitsBuilder(RangeLimits rangeLimits) {
        this.rangeLimits = rangeLimits;
        limits = new TreeSet<>();
    }

    /**
     * Drops NaN, infinities and values outside the cutout bounds, so an infinite cutout bound
     * never enters the set.
     */
    private void add( double limit) {
        if (!Double.isFinite(limit)) {
            return;
        }
        if (limit < rangeLimits.cutoutRangeMin) {
            return;
        }
        if (limit > rangeLimits.cutoutRangeMax) {
            return;
        }
        limits.add(limit);
    }

    private void addEvenlySpacedLimits(double lowerLimit, double upperLimit, double xAxis) {
        double min = Math.max(rangeLimits.cutoutRangeMin, lowerLimit);
        double max = Math.min(rangeLimits.cutoutRangeMax, upperLimit);
        // Indices cover the multiples of spacing from xAxis inside the clamped span: span 0..10,
        // spacing 3, xAxis 0 gives indices 0..3, values 0, 3, 6, 9.
        int startIndex = (int) Math.ceil((min - xAxis) / rangeLimits.spacing);
        int endIndex = (int) Math.floor((max - xAxis) / rangeLimits.spacing);
        for (int i = startIndex; i <= endIndex; i++) {
            double value = xAxis + i * rangeLimits.spacing;
            limits.add(value);
        }
    }

    Collection<Double> build() {
        add( rangeLimits.cutoutRangeMin);
        add( rangeLimits.cutoutRangeMax);
        add( rangeLimits.absoluteRangeMin);
        add( rangeLimits.absoluteRangeMax);
        if (rangeLimits.alignRangesToZero) {
            addEvenlySpacedLimits(rangeLimits.absoluteRangeMin, rangeLimits.absoluteRangeMax, 0);
        } else {
            // Without zero alignment the grid leaves a gap around zero: spacing 3 gives xAxis 2,
            // so absolute range -10..10 yields -8, -5, -2 and 2, 5, 8.
            double xAxis = Math.ceil(rangeLimits.spacing / 2);
            double lowerLimit = Math.min(rangeLimits.absoluteRangeMax, -xAxis);
            double upperLimit = Math.max(xAxis, rangeLimits.absoluteRangeMin);
            addEvenlySpacedLimits(rangeLimits.absoluteRangeMin, lowerLimit, -xAxis);
            addEvenlySpacedLimits(upperLimit, rangeLimits.absoluteRangeMax, xAxis);
        }
        for (RequirementLimit requirementLimit : rangeLimits.requirementLimits) {
            add(requirementLimit.getLimit());
        }
        return limits;
    }

}
