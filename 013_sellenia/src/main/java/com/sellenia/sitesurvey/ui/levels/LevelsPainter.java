/*
 * Draws the color bar and labels of a heatmap's levels, either onto a JavaFX canvas with a fixed
 * 10-pixel margin and a 460-pixel bar, or onto an AWT Graphics2D scaled to a given width and
 * height. Each level gets a rectangle whose width is its relative size times the bar width, filled
 * with the level's color for the area. Labels are either one text per level (discrete) or low and
 * up bound texts (continuous). In the canvas path the continuous texts can add quarter marks. In
 * the AWT path they can add a gray-out limit value placed with IndexInfo. In the AWT path
 * drawLabels sets the bold font first, and every later text step relies on it.
 */
package com.sellenia.sitesurvey.ui.levels;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendPainter;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendReportPreferences;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.UUID;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import org.apache.log4j.Logger;

public class LevelsPainter extends LegendPainter {

    public static final Logger logger = Logger.getLogger("com.sellenia.sitesurvey.ui.levels");
    /**
     * Shared instance; the methods shown write no fields of this class, so calls do not leave
     * state behind in it.
     */
    public static final LevelsPainter INSTANCE = new LevelsPainter();

    /**
     * The font size scales with the drawing height: height 20 and multiplier 0.5 give a 10-point
     * bold font.
     */
    public static void setGraphicsRenderingHintsAndFont(Graphics2D graphics, int height, float fontSizeMultiplier) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        deriveFont(graphics, Font.BOLD, height * fontSizeMultiplier);
    }

    /**
     * Keeps the current font family and replaces the graphics font, so every later drawString uses
     * the new style and size.
     */
    private static void deriveFont(Graphics2D graphics, int fontStyle, float size) {
        Font font = graphics.getFont();
        font = font.deriveFont(fontStyle, size);
        graphics.setFont(font);
    }

    /**
     * Fills the levels left to right from x = 10, each bar 16 pixels high. An empty level set
     * draws nothing.
     */
    public void paintLevelsLegend(Canvas canvas, Heatmap heatmap, UUID areaId) {
        Levels levels = heatmap.getLevels();
        int levelCount = levels.getLevelCount();
        if (levelCount < 1) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("paintLevels for " + levels + " limits:" + Arrays.toString(levels.getRealLimits().listLimits().toArray()));
            logger.debug("levelCount:" + levelCount);
        }
        final GraphicsContext graphicsContext2D = canvas.getGraphicsContext2D();
        double x = 10.0;

        final double levelWidthAll = 460.0;
        final double levelHeight = 16.0;
        for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("levelIndex:" + levelIndex + " color is " + levels.getAreaLevelColor(areaId, levelIndex));
            }
            // A level with relative size 0.25 gets 0.25 * 460 = 115 pixels.
            double levelWidth = levels.getRelativeLevelSize(levelIndex) * levelWidthAll;
            graphicsContext2D.setFill(ColorUtils.convertAwtColorToJavaFXColor(levels.getAreaLevelColor(areaId, levelIndex)));
            graphicsContext2D.fillRect(x, 0, levelWidth, levelHeight);
            x += levelWidth;
        }
        // Clears a 10-pixel strip starting one pixel past the bar's right end, removing any fill
        // that spilled into it.
        graphicsContext2D.clearRect(10.0 + levelWidthAll + 1, 0, 10.0, levelHeight);
    }

    public void drawLevelsLabelsFX(Canvas canvas, Heatmap heatmap,
                                   LegendReportPreferences preferences, UUID areaId) {
        final GraphicsContext graphicsContext2D = canvas.getGraphicsContext2D();
        graphicsContext2D.setStroke(Color.WHITE);
        graphicsContext2D.setLineWidth(1);
        graphicsContext2D.setTextAlign(TextAlignment.CENTER);
        graphicsContext2D.setTextBaseline(VPos.BOTTOM);
        graphicsContext2D.setFont(LEGEND_FONT);

        // Continuous texts need at least one level, since they read the first and last level.
        if (shouldDescribeBins(heatmap)) {
            drawDiscreteBinTextsFX(graphicsContext2D, heatmap, areaId);
        } else if (!heatmap.getLevels().isEmpty()) {
            drawContinuousBinTextsFX(graphicsContext2D, heatmap, preferences, areaId);
        }
    }

    private void drawDiscreteBinTextsFX(final GraphicsContext graphicsContext2D, Heatmap heatmap, UUID areaId) {
        final Levels levels = heatmap.getLevels();
        final UnitFormat unitFormat = levels.getUnitFormat();
        double x = 10.0;

        final double levelWidthAll = 460.0;
        for (int levelIndex = 0; levelIndex < levels.getLevelCount(); levelIndex++) {
            double levelWidth = levels.getRelativeLevelSize(levelIndex) * levelWidthAll;
            String levelText = unitFormat.describe(levels.getAreaLevel(areaId, levelIndex));
            // Centers the label on its bar: a bar at x = 10 that is 115 wide gives 67.
            final int dx = (int) (x + levelWidth / 2.0);
            strokeLabelBelow(graphicsContext2D, levelText, dx);
            x += levelWidth;
        }
    }

    private void drawContinuousBinTextsFX(GraphicsContext graphicsContext2D, Heatmap heatmap, LegendReportPreferences preferences, UUID areaId) {
        String lowBoundText = getLowBoundDescription(heatmap, preferences, areaId);
        // Puts the low text's left edge at x = 10 by centering it half its width to the right,
        // because the text align is CENTER.
        double dx = 10.0 + getTextWidthFX(graphicsContext2D.getFont(), lowBoundText) / 2.0;
        strokeLabelBelow(graphicsContext2D, lowBoundText, dx);
        String upBoundText = "";
        if (preferences.isDrawLimits()) {
            upBoundText = getUpBoundDescription(heatmap, lastLevel(heatmap, areaId));
        }
        // Mirrors the low text: the up text's right edge sits 10 pixels from the canvas's right
        // side. When limits are off the text is empty and nothing visible is drawn.
        final double upBoundDx = graphicsContext2D.getCanvas().getWidth() - 10.0 - getTextWidthFX(graphicsContext2D.getFont(), upBoundText) / 2.0;
        strokeLabelBelow(graphicsContext2D, upBoundText, upBoundDx);

        // Draws end ticks at both bar ends, then marks and labels at 25%, 50% and 75% of the value
        // range.
        if (drawQuarterValues(heatmap)) {
            strokeLine(graphicsContext2D, 10, true);
            strokeLine(graphicsContext2D, graphicsContext2D.getCanvas().getWidth() - 10, true);
            final Levels levels = heatmap.getLevels();
            final UnitFormat unitFormat = levels.getUnitFormat();
            final double lowBound = levels.lowBound();
            final double range = levels.upBound() - lowBound;
            drawRatioValue(graphicsContext2D, heatmap, unitFormat, lowBound, range, 0.25);
            drawRatioValue(graphicsContext2D, heatmap, unitFormat, lowBound, range, 0.5);
            drawRatioValue(graphicsContext2D, heatmap, unitFormat, lowBound, range, 0.75);
        }
    }

    private void drawRatioValue(GraphicsContext graphicsContext2D, Heatmap heatmap, UnitFormat unitFormat, double lowBound, double range, final double ratio) {
        final String ratioValueText = unitFormat.describe(getRatioValue(lowBound, range, ratio));
        // Uses the fixed 460-pixel bar, not the canvas width: ratio 0.25 gives x = 125.
        final double ratioX = 10 + 460 * ratio;
        strokeLine(graphicsContext2D, ratioX, true);
        strokeLabelBelow(graphicsContext2D, ratioValueText, ratioX);
    }

    /**
     * Linear interpolation: low bound -90, range 60 and ratio 0.5 give -60.
     */
    private double getRatioValue(double lowBound, double range, double ratio) {
        return lowBound + ratio * range;
    }

    /**
     * Matches type names exactly and case-sensitively, unlike the equalsIgnoreCase checks used for
     * the gray-out types.
     */
    private boolean drawQuarterValues(Heatmap heatmap) {
        String type = heatmap.getTypeName();
        return (DataRateHeatmapType.NAME.equals(type) ||
                PingRoundTripTimeHeatmapType.NAME.equals(type) ||
                SpectrumUtilizationHeatmapType.NAME.equals(type) ||
                MaxThroughputHeatmapType.NAME.equals(type));
    }

    /**
     * Joins the limit text, when limits are drawn, with a space and the requirement name. With
     * limits off and a name set, the result starts with a space. The requirement name must be
     * non-null because its length is read.
     */
    private String getLowBoundDescription(Heatmap heatmap, LegendReportPreferences preferences, UUID areaId) {
        String lowBoundText = "";
        if (preferences.isDrawLimits()) {
            lowBoundText = getLowBoundDescription(heatmap, firstLevel(heatmap, areaId));
        }
        String requirementName = preferences.getRequirementName();
        if (requirementName.length() > 0) {
            lowBoundText += " " + requirementName;
        }
        return lowBoundText;
    }


    private Level lastLevel(Heatmap heatmap, UUID areaId) {
        final Levels levels = heatmap.getLevels();
        // Assumes at least one level. Both callers reach this only after the level set has been
        // checked as non-empty.
        return levels.getAreaLevel(areaId, levels.getLevelCount() - 1);
    }

    private Level firstLevel(Heatmap heatmap, UUID areaId) {
        return heatmap.getLevels().getAreaLevel(areaId, 0);
    }

    private String getLowBoundDescription(Heatmap heatmap, Level level) {
        // An open-ended first level is labeled by its floored upper bound: 67.5 shows as "≤ 67",
        // and -67.5 shows as "≤ -68".
        if (level.hasInfiniteLowBound()) {
            return String.format("\u2264 %s", heatmap.getLevels().getUnitFormat().describe(Math.floor(level.upBound())));
        }
        return heatmap.describeLowBound();
    }

    private String getUpBoundDescription(Heatmap heatmap, Level level) {
        // An open-ended last level is labeled by its lower bound, not floored, with a "≥" prefix.
        if (level.hasInfiniteUpBound()) {
            return String.format("\u2265 %s", heatmap.getLevels().getUnitFormat().describe(level.lowBound()));
        }
        return heatmap.describeUpBound();
    }

    public void paint(Graphics2D graphics, Heatmap heatmap, int width, int height, boolean includeLimits, UUID areaId) {
        paintLevels(graphics, heatmap.getLevels(), width, height, areaId);

        // Builds preferences from fixed arguments, so this path never sees caller-supplied
        // preferences.
        LegendReportPreferences preferences = new LegendReportPreferences(
                Levels.DEFAULT_AREA_ID, "", true, true, true, false, 0.5F, 0);
        drawLabels(graphics, heatmap, includeLimits, width, height, preferences, areaId);
    }

    /**
     * Fills each level from x = 0 across the full height, reusing one rectangle. With relative
     * sizes summing to 1, the bars end at width.
     */
    public static void paintLevels(Graphics2D graphics, Levels levels, int width, int height, UUID areaId) {
        if (levels.getLevelCount() < 1) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("paintLevels for " + levels + " limits:" + Arrays.toString(levels.getRealLimits().listLimits().toArray()));
            logger.debug("levelCount:" + levels.getLevelCount());
        }
        // Fractional metrics are set on the caller's graphics and stay in effect after return.
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        Rectangle2D.Double rect = new Rectangle2D.Double();
        double x = 0;
        for (int levelIndex = 0; levelIndex < levels.getLevelCount(); levelIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("levelIndex:" + levelIndex + " color is " + levels.getAreaLevelColor(areaId, levelIndex));
            }
            graphics.setPaint(levels.getAreaLevelColor(areaId, levelIndex));
            double levelWidth = levels.getRelativeLevelSize(levelIndex) * width;
            rect.setFrame(x, 0, levelWidth, height);
            graphics.fill(rect);
            x += levelWidth;
        }
    }

    /**
     * Returns the darkest pure gray (red = green = blue) among the area's level colors. Non-Color
     * paints and tinted colors are ignored. With grays (128,128,128) and (64,64,64) it returns
     * (64,64,64). If no level is gray, min stays at 255 and white is returned. Black is returned
     * only when there are no levels.
     */
    public static java.awt.Color findDarkestGray(Levels levels, UUID areaId) {
        int levelCount = levels.getLevelCount();
        if (levelCount < 1) {
            return java.awt.Color.BLACK;
        }
        int min = java.awt.Color.WHITE.getBlue();
        for (int i = 0; i < levels.getLevelCount(); ++i) {
            java.awt.Paint paint = levels.getAreaLevelColor(areaId, i);
            if (paint instanceof java.awt.Color) {
                java.awt.Color c = (java.awt.Color) paint;
                int blue = c.getBlue();
                if (blue == c.getGreen() && blue == c.getRed() && blue < min) {
                    min = blue;
                }
            }
        }
        return new java.awt.Color(min, min, min);
    }

    public void paintByArea(Graphics2D graphics, Heatmap heatmap, int width,
                            int height, boolean includeLimits,
                            LegendReportPreferences preferences) {
        Levels levels = heatmap.getLevels();
        UUID areaId = preferences.getAreaId();
        if (preferences.isPaintColors()) {
            paintLevels(graphics, levels, width, height, areaId);
        }
        // Runs before drawLabels because drawGrayLimitOnTop later reads getDarkestGray from this
        // same preferences object.
        preferences.setDarkest(findDarkestGray(levels, areaId));
        drawLabels(graphics, heatmap, includeLimits, width, height, preferences, areaId);
    }

    private void drawLabels(Graphics2D graphics, Heatmap heatmap,
                            boolean includeLimits, int width, int height,
                            LegendReportPreferences preferences, UUID areaId) {
        // The font must be set before the baseline is computed, because the baseline uses this
        // font's metrics.
        setGraphicsRenderingHintsAndFont(graphics, height, preferences.getFontSizeMultiplier());
        int textBaseline = getTextBaseline(graphics.getFontMetrics(), height) + preferences.getShiftY();
        // includeLimits selects one label per level. Otherwise only the bound texts are drawn, and
        // only when levels exist.
        if (includeLimits) {
            drawDiscreteBinTexts(graphics, heatmap, width, textBaseline, areaId);
        } else if (!heatmap.getLevels().isEmpty()) {
            drawContinuousBinTexts(graphics, heatmap, width, height,
                    textBaseline, preferences, areaId);
        }
    }

    private int calculateXCoordinateForRightAlignedText(Graphics2D graphics,
                                                        String text, int width, int offBottom) {
        // Right-aligns text with a margin: width 400, margin 6 and text 50 wide give x = 344.
        return (int) (width - offBottom - graphics.getFontMetrics().
                getStringBounds(text, graphics).getWidth());
    }

    private int getTextBaseline(final FontMetrics metrics, int height) {
        int ascent = metrics.getAscent();
        // Centers text vertically using integer division: height 30 and ascent 12 give 15 + 6 =
        // 21.
        return height / 2 + ascent / 2;
    }

    private void drawDiscreteBinTexts(final Graphics2D graphics, final Heatmap heatmap, final int width, final int y, final UUID areaId) {
        final Levels levels = heatmap.getLevels();
        final UnitFormat unitFormat = levels.getUnitFormat();
        graphics.setColor(java.awt.Color.BLACK);
        double x = 0;
        for (int levelIndex = 0; levelIndex < levels.getLevelCount(); ++levelIndex) {
            double levelWidth = levels.getRelativeLevelSize(levelIndex) * width;
            String levelText = unitFormat.describe(levels.getAreaLevel(areaId, levelIndex));
            int stringWidth = graphics.getFontMetrics().stringWidth(levelText);
            // Each term is truncated to int separately, so a label can sit a pixel or two off the
            // bar's true center.
            graphics.drawString(levelText, (int) x + (int) levelWidth / 2 - stringWidth / 2, y);
            x += levelWidth;
        }
    }

    private void drawContinuousBinTexts(final Graphics2D graphics,
                                        final Heatmap heatmap, final int width,
                                        final int height, final int y,
                                        LegendReportPreferences preferences,
                                        UUID areaId) {
        graphics.setColor(java.awt.Color.BLACK);
        String lowBoundText = getLowBoundDescription(heatmap, preferences, areaId);
        // One margin, 20% of the height rounded (6 for height 30), is both the low text's left x
        // and the up text's right gap.
        int offBottom = (int) Math.round(height * 0.2);
        graphics.drawString(lowBoundText, offBottom, y);
        Levels levels = heatmap.getLevels();
        // IndexInfo uses the preferences' area, while the bound texts use areaId. In paint these
        // can differ, since its preferences carry the default area.
        IndexInfo indexInfo = new IndexInfo(this, heatmap, preferences.getAreaId(),
                levels);
        String upBoundText = "";
        if (preferences.isDrawLimits()) {
            upBoundText = getUpBoundDescription(heatmap, lastLevel(heatmap, areaId));
        }
        int upBoundDx = calculateXCoordinateForRightAlignedText(graphics,
                upBoundText, width, offBottom);
        // The gray-limit value is drawn only when the preferences ask for it and at least one
        // level is grayed out.
        if (preferences.isDrawGrayoutLimit() && indexInfo.isGrayedOut()) {
            int minimumX = getMinimumX(graphics, preferences, lowBoundText);
            double grayBarWidth = indexInfo.computeGrayOrColorBarWidth(width);
            String grayText = getGreyDescriptionWithValue(heatmap,
                    levels.getAreaLevel(preferences.getAreaId(), indexInfo.getIndex()));
            if (preferences.isGrayoutTextInTop()) {
                drawGrayLimitOnTop(graphics, minimumX, grayBarWidth, height, y,
                        grayText, preferences);
            } else {
                drawGrayLimitInTheMiddle(graphics, minimumX, upBoundDx,
                        grayBarWidth, y, grayText);
            }
        }
        // Drawn last. In the top placement, drawGrayLimitOnTop has already restored the black bold
        // font this text needs.
        graphics.drawString(upBoundText, upBoundDx, y);
    }


    /**
     * Returns the leftmost x allowed for the gray text. For the top placement this is the width of
     * an empty string, normally 0. Otherwise it is the low text's width plus room for two digits,
     * so the gray value does not overlap the low text.
     */
    private int getMinimumX(Graphics2D graphics, LegendReportPreferences preferences, String lowDescr) {
        String lettersNumbers;
        if (preferences.isGrayoutTextInTop()) {
            lettersNumbers = "";
        } else {
            // Extra room for two digits.
            lettersNumbers = lowDescr + "12";
        }
        return (int) Math.round(graphics.getFontMetrics().getStringBounds(lettersNumbers, graphics).getWidth());
    }


    private void drawGrayLimitOnTop(Graphics2D graphics, int minimumX, double grayWidth, int height, int y, String grayText, LegendReportPreferences preferences) {
        int x = getXToRightFromGrayLimit(minimumX, grayWidth);

        // Moves the text to the upper part of the bar: y 21 becomes 21 - 10 - 2 = 9, with integer
        // division.
        y -= y / 2;
        y -= 2;

        // A plain font at 40% of the height: height 30 gives 12 points.
        deriveFont(graphics, Font.PLAIN, (float) height * 0.4F);

        // shadow
        graphics.setColor(java.awt.Color.WHITE);
        graphics.drawString(grayText, x + 1, y + 1);

        // text
        graphics.setColor(preferences.getDarkestGray().darker());
        graphics.drawString(grayText, x, y);

        graphics.setColor(java.awt.Color.BLACK);
        // Restores the color and the bold font that drawLabels set, so later texts are unaffected.
        deriveFont(graphics, Font.BOLD, (float) height * preferences.getFontSizeMultiplier());
    }


    private void drawGrayLimitInTheMiddle(Graphics2D graphics,
                                          int minimumX,
                                          int upBoundDx,
                                          double grayWidth,
                                          int y,
                                          String grayText) {
        int x = getXRightFromGrayLimitWithRespectToLowAndUpLimits(graphics, upBoundDx, minimumX, grayWidth, grayText);

        // When there is too little room between the low and up texts, the clamped x falls below
        // minimumX and the value is skipped.
        if (minimumX <= x) {
            graphics.drawString(grayText, x, y);
        }

    }

    private int getXToRightFromGrayLimit(int minimumX, double grayWidth) {
        // Starts 2 pixels right of the gray boundary, but never left of minimumX: a width of 60.4
        // gives 62.
        return Math.max(minimumX, (int) Math.round(grayWidth + 2.0D));
    }

    private int getXRightFromGrayLimitWithRespectToLowAndUpLimits(Graphics2D graphics, int upBoundDx, int minimumX, double grayWidth, String grayText) {
        Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(grayText, graphics);
        // Clamps the x into the space left of the up text: minimumX 40, gray width 100, up text at
        // 300 and gray text 30 wide give min(102, 268) = 102.
        return Math.min(Math.max(minimumX, (int) Math.round(grayWidth + 2.0D)), (int) (upBoundDx - bounds.getWidth() - 2.0D));
    }

    private String getGreyDescriptionWithValue(Heatmap heatmap, Level level) {
        // The value is rounded to a whole number before formatting, so 67.5 shows as 68.
        int value = (int) Math.round(getGrayLimitValue(heatmap, level));
        return String.format("%s", value);
    }

    private double getGrayLimitValue(Heatmap heatmap, Level level) {
        double value;
        String type = heatmap.getTypeName();
        // Down-scanning types mark the lowest grayed level, whose lower bound is its left edge, so
        // that bound is floored. Other types mark the highest grayed level and use its upper
        // bound.
        if (type.equalsIgnoreCase(ChannelOverlapHeatmapType.NAME) || type.equalsIgnoreCase(PingPacketLossHeatmapType.NAME)) {
            value = Math.floor(level.lowBound());
        } else {
            value = level.upBound();
        }
        return value;
    }
}
