/*
 * Formats levels, their bounds and plain values as text; Levels calls the bound methods.
 */
package com.sellenia.sitesurvey.heatmap.levels;

public interface UnitFormat
{
    String describe(Level level);

    String describeVerbosely(Level level);

    String describe(double value);

    String describeUpperBound(Level level);

    String describeLowerBound(Level level);

    String getSuffix();
}
