/*
 * Bundles two gradient bounds, two cutout bounds, a list of requirement limits and a spacing into
 * public final fields, each assigned once by the constructor.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import java.util.List;

/**
 * read only holder class
 *
 */
class RangeLimitsSettings {
    public final double gradientLeftBound;
    public final double gradientRightBound;
    public final double cutoutLeftBound;
    public final double cutoutRightBound;
    /**
     * Holds the list reference passed in; final fixes that reference, not the list's contents.
     */
    public final List<RequirementLimit> criterions;
    public final double spacing;

    public RangeLimitsSettings(double gradientLeftBound, double gradientRightBound, double cutoutLeftBound,
            double cutoutRightBound, List<RequirementLimit> criterions, double spacing) {

        this.gradientLeftBound = gradientLeftBound;
        this.gradientRightBound = gradientRightBound;
        this.cutoutLeftBound = cutoutLeftBound;
        this.cutoutRightBound = cutoutRightBound;
        this.criterions = criterions;
        this.spacing = spacing;
    }
    
}
