/*
 * Supplies default tooltip text for heatmap unit formats by wrapping a level's verbose description
 * in heading tags. describeDetailedByArea ignores the location and reuses that wrapped text.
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

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location, UUID floorId) {
        return describeForTooltipWithFormat(level);
    }

    @Override
    public String describeForTooltipWithFormat(Level level) {
        // The prefix and postfix come from overridable getters, so subclasses that change one must
        // keep the pair matching.
        StringBuffer value = new StringBuffer();
        value.append(getTooltipValueLineFormatPrefix());
        value.append(describeVerbosely(level));
        value.append(getTooltipValueLineFormatPostfix());
        return value.toString();
    }

    @Override
    public String formatValueLineForTooltip(String value) {
        // Wraps an already formatted string with the same prefix and postfix that
        // describeForTooltipWithFormat uses.
        return getTooltipValueLineFormatPrefix() + value + getTooltipValueLineFormatPostfix();
    }

    public String getTooltipValueLineFormatPrefix() {
        return H1_START_TAG;
    }

    public String getTooltipValueLineFormatPostfix() {
        return H1_END_TAG;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.empty();
    }

    @Override
    public void setGlobalRequirement(Requirement requirement) {
        // do nothing
    }

}
