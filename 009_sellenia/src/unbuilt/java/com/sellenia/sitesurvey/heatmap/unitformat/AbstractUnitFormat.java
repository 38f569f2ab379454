/*
 * Base for unit formats that emit tooltip HTML, wrapping the value line in h1 tags through
 * overridable prefix and postfix getters. By default the detailed text for a map point ignores the
 * position and is just the level's verbose description in that wrapper. The global requirement
 * hook does nothing, no tooltip name override is given, and the unabbreviated text equals
 * describe.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.util.Optional;
import java.util.UUID;

public abstract class AbstractUnitFormat implements UnitFormat {

    private static final String H1_END_TAG = "</h1>";
    private static final String H1_START_TAG = "<h1>";
    public static final String EOL = "<br/>";

    public String describeDetailedByArea(Level theLevel, Point<Double> eventPositionMapPoint, UUID detailedHeatmapWorkSpaceId, boolean showFullInfo) {
        // The point, workspace id and showFullInfo flag are all ignored here; subclasses that need
        // them override this method.
        return describeForTooltipWithFormat(theLevel);
    }

    public String describeForTooltipWithFormat(Level theLevel) {
        StringBuffer buf = new StringBuffer();
        // Prefix and postfix come from getters, so a subclass that overrides them changes both
        // this method and formatValueLineForTooltip.
        buf.append(getTooltipValueLineFormatPrefix());
        buf.append(describeVerbosely(theLevel));
        buf.append(getTooltipValueLineFormatPostfix());
        return buf.toString();
    }

    public String formatValueLineForTooltip(String description) {
        return getTooltipValueLineFormatPrefix() + description + getTooltipValueLineFormatPostfix();
    }

    public String getTooltipValueLineFormatPrefix() {
        return H1_START_TAG;
    }

    public String getTooltipValueLineFormatPostfix() {
        return H1_END_TAG;
    }

    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.empty();
    }

    /**
     * Accepts and discards the requirement; subclasses that depend on it must override.
     */
    public void setGlobalRequirement(Requirement requirement) {
    }

    @Override
    public String describeWithoutAbbrev(Level theLevel) {
        return describe(theLevel);
    }
}
