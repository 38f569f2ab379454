package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.visualization.Range;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Level boundaries, as limits and as ranges. With n limits there are n - 1 ranges, and there are
 * none when fewer than two limits exist.
 */
public interface Limits {

    Range[] toRanges();

    int getRangeCount();

    Range getRange(int index);

    boolean isRangeGrayedOut(UUID areaId, int index);

    List<Double> listLimits();

    /**
     * Returns index of level related to limit, essentially the lowerBound of the level
     */
    int indexOfLevelContaining(double measurementValue);

    List<RequirementLimit> getRequirementLimits();

    double getRequirementLimit(UUID areaId);

    Map<UUID, String> getRequirementDisplayNames(UUID areaId);
}
