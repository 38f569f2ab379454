/*
 * Text formatting for heatmap levels and single values: labels, verbose and per-access-point
 * descriptions, tooltip lines, bound labels, a suffix, an optional tooltip type name, and a setter
 * for a global requirement.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.util.Optional;
import java.util.UUID;

public interface UnitFormat {

    String describe(Level level);

    String describeVerbosely(Level level);

    String describeDetailedByArea(Level level, Point<Double> accessPointPosition, UUID accessPointId);

    String describeForTooltipWithFormat(Level level);

    String formatValueLineForTooltip(String propertyName);

    String describe(double value);

    String describeUpperBound(Level level);

    String describeLowerBound(Level level);

    String getSuffix();

    Optional<String> overrideHeatmapTypeNameToTooltip();

    void setGlobalRequirement(Requirement requirement);
}
