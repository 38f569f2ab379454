/*
 * Tests the detailed tooltip that a requirement-aware unit format gives a level. The tooltip
 * starts with the level's plain tooltip text. When the level is grayed out and does not start at
 * zero, it ends with a note that names a requirement and its limit and closes with "</font>". If
 * the area id passed in matches a requirement name stored on the level, that name and the level's
 * own limit are used; otherwise the format's global requirement is used. Levels that are not
 * grayed out, or that start at zero, get the plain text only.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.visualization.RangeImp;
import com.sellenia.wifi.DataRate;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tooltip of a heatmap level that the requirement grays out names the requirement and the
 * limit the level falls short of.
 */
public class DefaultRequirementSupportingUnitFormatTest {

    /**
     * One fixed point for every call.
     */
    private static final Point<Double> POINT = new Point<>(1.0, 1.0);

    /**
     * A format with unit "Mbps" and key "data_rate", whose global requirement has one criterion: a
     * data rate of at least limitMbps.
     */
    private static DefaultRequirementSupportingUnitFormat dataRateFormatFor(String requirementName, double limitMbps) {
        List<RequirementCriterion<?>> criteria = Collections.singletonList(new RequirementCriterion<>(
                new DataRateFunction(), DataRateLevelSpecification.atLeast(DataRate.megaBitsPerSecond(limitMbps))));
        DefaultRequirementSupportingUnitFormat format = new DefaultRequirementSupportingUnitFormat("Mbps", "data_rate");
        format.setGlobalRequirement(new Requirement(requirementName, criteria));
        return format;
    }

    /**
     * A level covering low..up with the given gray flag; its color is not checked.
     */
    private static Level level(double low, double up, boolean grayedOut) {
        return Level.createLevel(new RangeImp(low, up), grayedOut, Color.GRAY);
    }

    @Test
    public void grayedOutLevelNamesTheActiveRequirementAndItsLimit() {
        DefaultRequirementSupportingUnitFormat format = dataRateFormatFor("Voice", 24);

        // A null area id, so only the global requirement can apply.
        String tooltip = format.describeDetailedByArea(level(12, 18, true), POINT, null);

        assertTrue(tooltip, tooltip.startsWith(format.describeForTooltipWithFormat(level(12, 18, true))));
        // The limit 24 is printed with no decimals, after the requirement's name.
        assertTrue(tooltip, tooltip.endsWith(" Voice: 24 Mbps</font>"));
    }

    @Test
    public void anAreasOwnRequirementComesBeforeTheActiveOne() {
        DefaultRequirementSupportingUnitFormat format = dataRateFormatFor("Voice", 24);
        UUID area = UUID.randomUUID();
        Level level = level(6, 12, true);
        // Gives the level a requirement name of its own for that one area, and a limit of 9.
        level.setRequirementDisplayNames(Collections.singletonMap(area, "Warehouse"));
        level.setRequirementLimit(9);

        // The matching area id picks the level's own name and limit.
        assertTrue(format.describeDetailedByArea(level, POINT, area).endsWith(" Warehouse: 9 Mbps</font>"));
        // An unknown area id falls back to the global requirement.
        assertTrue(format.describeDetailedByArea(level, POINT, UUID.randomUUID()).endsWith(" Voice: 24 Mbps</font>"));
    }

    @Test
    public void grayedOutLevelWithoutAnActiveRequirementStillGetsItsTooltip() {
        // No global requirement is set on this format.
        DefaultRequirementSupportingUnitFormat format = new DefaultRequirementSupportingUnitFormat("Mbps", "data_rate");

        String tooltip = format.describeDetailedByArea(level(12, 18, true), POINT, null);

        assertTrue(tooltip, tooltip.startsWith(format.describeForTooltipWithFormat(level(12, 18, true))));
        // Only the closing tag is certain when no requirement can be named.
        assertTrue(tooltip, tooltip.endsWith("</font>"));
    }

    @Test
    public void levelsNotGrayedOutOrStartingAtZeroCarryNoRequirementNote() {
        DefaultRequirementSupportingUnitFormat format = dataRateFormatFor("Voice", 24);

        // A level that is not grayed out gets exactly the plain tooltip text.
        assertEquals(format.describeForTooltipWithFormat(level(24, 36, false)),
                format.describeDetailedByArea(level(24, 36, false), POINT, null));
        // A grayed-out level that starts at 0 also gets no note.
        assertEquals(format.describeForTooltipWithFormat(level(0, 6, true)),
                format.describeDetailedByArea(level(0, 6, true), POINT, null));
    }
}
