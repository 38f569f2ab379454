/*
 * Contract for turning heatmap levels and plain values into display text: short, verbose, with or
 * without abbreviation, per area at a measurement point, bounds only, and tooltip lines. It also
 * exposes the unit suffix, an optional tooltip heatmap type name and a setter for a global
 * requirement.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.util.Optional;
import java.util.UUID;

public interface UnitFormat {

    String describe(Level level);

    String describeVerbosely(Level level);

    String describeDetailedByArea(
        Level level,
        Point<Double> measurementLocation,
        UUID areaId,
        boolean abbreviated);

    String describeForTooltipWithFormat(Level level);

    String formatValueLineForTooltip(final String line);

    String describe(double value);

    String describeWithoutAbbrev(Level level);

    String describeUpperBound(Level level);

    String describeLowerBound(Level level);

    String getSuffix();

    Optional<String> overrideHeatmapTypeNameToTooltip();

    void setGlobalRequirement(Requirement globalRequirement);
}
