package com.sellenia.sitesurvey.heatmap.type;

/**
 * Single-method interface, so it can be implemented with a lambda.
 */
public interface HeatmapTypeVisitor {

    /**
     * Visits a HeatmapType and returns the resulting HeatmapType.
     */
    HeatmapType visit(HeatmapType heatmapType);

}
