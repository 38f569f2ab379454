/*
 * Declares the contract for a heatmap level set. It covers the limits it was built from, its color
 * range, per-level and per-area lookups, the mapping from a value to a level index, the bounds and
 * their text, and alpha control. newLevelsWithNewLimitsWithAlpha returns a Levels object, while
 * applyAlpha returns nothing.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.survey.model.entity.NullUuid;
import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.List;
import java.util.UUID;

public interface Levels {

    /**
     * Area key for levels that are not tied to a specific area; FreeLimits tags its single
     * placeholder requirement with it.
     */
    UUID DEFAULT_AREA_ID = NullUuid.getInstance();

    Levels newLevelsWithNewLimitsWithAlpha(Limits newLimits, ColorRange newRange, int alpha);

    Limits getLevelList();

    ColorRange getColorRange();

    Range[] getLimits();

    Limits getRealLimits();

    int getLevelCount();

    Level getLevel(int level);

    List<Level> getLevelsFor(UUID areaId);

    List<Level> getLevels();

    Level getAreaLevel(UUID areaId, int level);

    Color getAreaLevelColor(UUID areaId, int level);

    int levelIndexForValue(double value);

    double lowBound();

    double upBound();

    double getRelativeLevelSize(int level);

    UnitFormat getUnitFormat();

    String describeLowBound();

    String describeUpBound();

    boolean isInterpolating();

    boolean isEmpty();

    void applyAlpha(int alpha);
}
