/*
 * Holds the settings for drawing a heatmap legend in a report: the area and requirement it belongs
 * to, which limits and grayout elements to draw, whether to paint colors, a font size multiplier
 * and a vertical shift. All values come from the constructor, and only darkestGray can change
 * afterwards, through setDarkest.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import java.awt.Color;
import java.util.UUID;

public class LegendReportPreferences {

    private final UUID areaId;

    private final String requirementName;

    private final boolean isDrawLimits;

    private final boolean isDrawGrayoutLimit;

    private final boolean isGrayoutOnTop;

    private final boolean isPaintColors;

    private final float fontSizeMultiplier;

    /**
     * Not final, but no method here changes it after construction.
     */
    private int shiftY;

    /**
     * Starts as Color.GRAY in the constructor until setDarkest replaces it.
     */
    private Color darkestGray;

    public LegendReportPreferences(UUID areaId, String requirementName, boolean isDrawLimits,
            boolean isDrawGrayoutLimit, boolean isGrayoutOnTop, boolean isPaintColors,
            float fontSizeMultiplier, int shiftY) {
        this.areaId = areaId;
        this.requirementName = requirementName;
        this.isDrawLimits = isDrawLimits;
        this.isDrawGrayoutLimit = isDrawGrayoutLimit;
        this.isGrayoutOnTop = isGrayoutOnTop;
        this.isPaintColors = isPaintColors;
        this.fontSizeMultiplier = fontSizeMultiplier;
        this.shiftY = shiftY;
        this.darkestGray = Color.GRAY;
    }

    public boolean isPaintColors() {
        return isPaintColors;
    }

    public UUID getAreaId() {
        return areaId;
    }

    public boolean isDrawLimits() {
        return isDrawLimits;
    }

    public String getRequirementName() {
        return requirementName;
    }

    public boolean isDrawGrayoutLimit() {
        return isDrawGrayoutLimit;
    }

    /**
     * Returns the isGrayoutOnTop flag given to the constructor.
     */
    public boolean isGrayoutTextInTop() {
        return isGrayoutOnTop;
    }

    public float getFontSizeMultiplier() {
        return fontSizeMultiplier;
    }

    public int getShiftY() {
        return shiftY;
    }

    public void setDarkest(Color darkest) {
        this.darkestGray = darkest;
    }

    public Color getDarkestGray() {
        return darkestGray;
    }

}
