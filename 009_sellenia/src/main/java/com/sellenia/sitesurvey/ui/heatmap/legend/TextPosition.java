package com.sellenia.sitesurvey.ui.heatmap.legend;

/**
 * Where to draw the label of a range legend tick.
 */
enum TextPosition {
    /**
     * Draws the label below the legend.
     */
    BOTTOM,

    /**
     * Draws the label above the legend.
     */
    TOP,

    /**
     * Draws the label at the left start of the legend.
     */
    LEGEND_LEFT,
}
