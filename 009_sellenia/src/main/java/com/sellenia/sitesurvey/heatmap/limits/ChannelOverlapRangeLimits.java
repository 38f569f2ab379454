/*
 * RangeLimits variant whose ranges come from ChannelOverlapRangeLimitsBuilder. The constructor
 * hands every argument to RangeLimits. initRanges packs the inherited bounds, cutout limits,
 * requirement limits and spacing into a RangeLimitsSettings and returns the builder's list.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.visualization.Range;

import java.util.List;

public class ChannelOverlapRangeLimits extends RangeLimits {

    public ChannelOverlapRangeLimits(
        double absoluteRangeMin,
        double absoluteRangeMax,
        double gradientLeftBound,
        double gradientRightBound,
        List<RequirementLimit> requirementLimits,
        double spacing,
        boolean showCutouts) {
        super(
            absoluteRangeMin,
            absoluteRangeMax,
            gradientLeftBound,
            gradientRightBound,
            requirementLimits,
            spacing,
            showCutouts);
    }

    private RangeLimitsSettings getRangeLimitsSettings() {
        return new RangeLimitsSettings(
            absoluteRangeMin,
            absoluteRangeMax,
            cutoutRangeMin,
            cutoutRangeMax,
            requirementLimits,
            spacing);
    }

    @Override
    protected List<Range> initRanges() {
        // A new settings object and a new builder are made on each call, so the field values
        // current at that moment are used.
        return new ChannelOverlapRangeLimitsBuilder(getRangeLimitsSettings()).getRanges();
    }
}
