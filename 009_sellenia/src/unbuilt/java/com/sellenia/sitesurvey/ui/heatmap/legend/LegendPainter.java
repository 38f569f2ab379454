/*
 * Draws heatmap legends onto a JavaFX canvas: a stepped bar of coloured bins for level-based
 * heatmaps, and a continuous gradient bar built from colour pairs. The stepped bar sits in a fixed
 * 300 by 14 pixel box at x 10, y 16. paintRangeLegendLevels walks the levels from left to right
 * and advances a running x position as it goes. For each level, calculateBinWidth gives the bin's
 * width, findCurrentValueAndLabel gives its tick value, and drawValues draws its label. Ticks are
 * made by clearing one-pixel columns, and labels go below the bar, above it, or at its start. The
 * highlighted requirement line is painted last, and the label and line helpers restore any fill,
 * baseline or alignment they change.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.ColorBlender;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Paints heatmap range legends on the provided canvas.
 */
public class LegendPainter {

    private static final String EN_DASH = "\u2013";

    private static final String VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO = "\u2265";

    /**
     * Localised label shown for a channel-overlap value of 0, and for a centred channel-overlap
     * bin with an infinite low bound.
     */
    private static final String VALUE_LABEL_NONE = Messages.getString("LegendPainterLabel.None");

    /**
     * The class has no instance fields, so this single shared instance can paint any number of
     * canvases.
     */
    public static final LegendPainter INSTANCE = new LegendPainter();

    /**
     * Width of the overflow color band at either end of the range legend.
     */
    public static final int LEGEND_CHUNK_SIDE_COLOR_PADDING = 20;

    /** Font matching regular text. */
    public static final Font LEGEND_FONT = ESSFont.REGULAR.getJFXFont(11);

    /**
     * Rough estimate of the horizontal room one label needs, including spacing. Changing the
     * label font style might cause the labels to overlap in the legend.
     */
    private static final double WIDTH_REQUIRED_PER_LABEL = 22D;

    /**
     * Maximum amount of labels we estimate will fit in the legend's width. Could maybe use the
     * string width of "8888" as a rough rule but this will do for now.
     */
    private static final double MAX_NUMBER_OF_LABELS = 12.818181818181818;

    /**
     * Matching is by type name string only, so any heatmap reporting one of these five names
     * returns true.
     */
    public static boolean shouldDescribeBins(Heatmap heatmap) {
        return NetworkHealthHeatmapType.NAME.equals(heatmap.getTypeName())
                || NetworkIssuesHeatmapType.NAME.equals(heatmap.getTypeName())
                || CapacityHealthHeatmapType.NAME.equals(heatmap.getTypeName())
                || MaximumChannelBandwidthHeatmapType.NAME.equals(heatmap.getTypeName())
                // backward compat.
                || "Capacity: Client View (debug)".equals(heatmap.getTypeName());
    }

    /**
     * Requires a canvas whose graphics context may be reconfigured, because setupGraphicsContext
     * changes its stroke, font, alignment and baseline and does not restore them.
     */
    public void paintRangeLegendLevels(Canvas canvas, Levels heatmapLevels, HeatmapLegendValues values, UUID mapLayerId) {
        int numOfLevels = heatmapLevels.getLevelCount();
        if (numOfLevels < 1) {
            return; // There is nothing to do.
        }

        // The bar's right edge at 10 + 300 = 310 is hard-coded again after the loop and in
        // calculateBinWidth, and y 16 and height 14 are hard-coded in strokeLine and
        // strokeLabelLegendStart, so changing these values means changing those places too.
        int legendHeight = 14;
        double legendWidth = 300D;
        int legendY = 16;
        double legendX = 10D;
        // A negative value means no bin matched the requirement limit, so no highlight line is
        // drawn.
        double highlightLineX = -1D;

        // Color bar is 300px wide starting at x=10.
        final Color minColor = ColorUtils.opaqueOverWhite(ColorUtils.convertAwtColorToJavaFXColor(heatmapLevels.getColorRange().getColor(0)));
        // The first and last entries of the colour range are blended opaque over white; they
        // colour the absolute minimum and maximum labels drawn above the bar.
        final Color maxColor = ColorUtils.opaqueOverWhite(ColorUtils.convertAwtColorToJavaFXColor(heatmapLevels.getColorRange().getColor(heatmapLevels.getColorRange().getSize() - 1)));

        // Limits labels to about MAX_NUMBER_OF_LABELS. For example, a range of -90 to -30 with
        // spacing 1 gives 60 / 12.818 = 4.68, which rounds up to 5, so every fifth level is
        // labelled; the floor of 1 labels every level when the range is small.
        int textStep = Math.max((int) Math.ceil(
                ((double) (values.getHeatmapRangeHighValue() - values.getHeatmapRangeLowValue())) / values.getSpacing()
                   / MAX_NUMBER_OF_LABELS), 1);

        // When the real limits are not RangeLimits this is null, and no label is moved above the
        // bar or to its start.
        final RangeLimits rangeLimits = heatmapLevels.getRealLimits() instanceof RangeLimits realLimits ? realLimits : null;

        Color color = Color.WHITE;
        GraphicsContext gc = setupGraphicsContext(canvas, color);
        // The whole bar is painted white first, so cut-out ends and bins skipped later stay white.
        gc.fillRect(legendX, legendY, legendWidth, legendHeight);

        // Add low overflow color band, if not cut out.
        if (values.showLowOverFlow()) {
            legendWidth -= LEGEND_CHUNK_SIDE_COLOR_PADDING;
            // With the low end cut out, the fill stays white and the band is drawn as a white gap.
            if (!values.showLowCutout()) {
                color = ColorUtils.convertAwtColorToJavaFXColor(heatmapLevels.getAreaLevelColor(mapLayerId, 0));
                gc.setFill(color);
            }
            gc.fillRect(legendX, legendY, LEGEND_CHUNK_SIDE_COLOR_PADDING, legendHeight);
            legendX += LEGEND_CHUNK_SIDE_COLOR_PADDING;
        }

        // Account for high overflow, if not cut out.
        if (values.showHighOverFlow()) {
            // Only width is reserved here; the high band is painted by the fill after the loop.
            legendWidth -= LEGEND_CHUNK_SIDE_COLOR_PADDING;
        }

        LegendView.logger.debug("--- rangeLow: " + values.getHeatmapRangeLowValue()
                + ", rangeHigh: " + values.getHeatmapRangeHighValue()
                + ", range: " + values.getHeatmapRange() + " ---");
        // Debug output only; this loop does not change any drawing state.
        for (int i = 0; i < numOfLevels; i++) {
            Level level = heatmapLevels.getLevel(i);
            LegendView.logger.debug("--- level " + (i + 1) + ", lowBound: " + level.lowBound()
                    + ", upBound: " + level.upBound() + ", length: " + level.length() + " ---");
        }

        for (int i = 0; i < numOfLevels; i++) {
            Level level = heatmapLevels.getLevel(i);
            // Assigned before the zero-width check, so after the loop this holds the last level's
            // colour even if that bin was skipped.
            color = ColorUtils.convertAwtColorToJavaFXColor(heatmapLevels.getAreaLevelColor(mapLayerId, i));

            Color textColor = null;
            TextPosition textPosition = TextPosition.BOTTOM;
            double binWidth = calculateBinWidth(values, i, numOfLevels, level, legendWidth, legendX);
            // A skipped bin does not advance legendX, so the next drawn bin starts where the
            // previous one ended.
            if (binWidth == 0) {
                continue; // Bin is outside the relevant legend range.
            }
            gc.setFill(color);
            gc.fillRect(legendX, legendY, binWidth, legendHeight);

            SimpleStringProperty levelLabelProperty = new SimpleStringProperty("");
            int currentValue = findCurrentValueAndLabel(values, level, levelLabelProperty);
            // For :ChannelOverlap:, requirement pointer is assigned next channel's overlap score limit.
            double heatmapRequirementLimitLegend = values.isChannelOverlap() ? values.getHeatmapRequirementLimit() + 1 : values.getHeatmapRequirementLimit();

            // Absolute range is determined by values displayed in the range slider.
            if (rangeLimits != null) {
                if (rangeLimits.getAbsoluteRangeMin() == currentValue) {
                    textColor = minColor;
                    textPosition = TextPosition.TOP;
                } else if (rangeLimits.getAbsoluteRangeMax() == currentValue) {
                    textColor = maxColor;
                    textPosition = TextPosition.TOP;
                }
                // Checked after the min and max tests, so a value equal to the cut-out minimum
                // always moves its label to the bar's start in black.
                if (currentValue == rangeLimits.getCutoutRangeMin()) {
                    textColor = Color.BLACK;
                    textPosition = TextPosition.LEGEND_LEFT;
                }
            }
            boolean shouldDrawValue = true;
            // Compares an int with a double; for channel overlap, the limit has 1 added above.
            if (currentValue == heatmapRequirementLimitLegend) {
                highlightLineX = legendX;
                // Outside channel overlap, a label that would sit below the bar is dropped here,
                // and the highlight line alone marks the limit.
                shouldDrawValue = values.isChannelOverlap() || textPosition != TextPosition.BOTTOM;
            }

            if (shouldDrawValue) {
                // The step counts level indices, including skipped bins, so with textStep 5 only
                // indices 0, 5, 10 and so on get a bottom label; the others get just a tick.
                if ((i % textStep != 0) && textPosition == TextPosition.BOTTOM) {
                    strokeLine(gc, legendX);
                } else {
                    // At the legend's left edge the tick is only drawn when labels are not centered and there is no low overflow band.
                    if (legendX != 10 || (!values.shouldCenterLabels() && !values.showLowOverFlow())) {
                        strokeLine(gc, legendX);
                    }
                    drawValues(gc, values, binWidth, level, currentValue, legendX, levelLabelProperty, textPosition, textColor);
                }
            }
            legendX += binWidth;
        }

        // Remaining room up to the bar's right edge at 310. This covers the reserved high overflow
        // band and any gap left by skipped bins.
        legendWidth = 310D - legendX;
        if (values.showHighOverFlow() && values.showHighCutout()) {
            gc.setFill(Color.WHITE);
            gc.fillRect(legendX, legendY, legendWidth, legendHeight);
        } else {
            // Uses the last level's colour, so the high overflow band continues the top bin.
            gc.setFill(color);
            gc.fillRect(legendX, legendY, legendWidth, legendHeight);
        }

        // Clears a 10-pixel strip starting one pixel past the bar's right edge.
        gc.clearRect(311D, legendY, 10D, legendHeight);
        if (highlightLineX >= 0D) {
            // Drawn after every bin and tick, so the highlight is never covered by them.
            strokeLine(gc, highlightLineX, true);
        }
    }

    /**
     * The BOTTOM baseline set here is what strokeLabelBelow and strokeLabelLegendStart rely on to
     * place text by its lower edge.
     */
    private GraphicsContext setupGraphicsContext(Canvas canvas, Color color) {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.setStroke(Color.WHITE);
        gc.setLineWidth(1D);
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFont(LEGEND_FONT);
        gc.setFill(color);
        return gc;
    }

    /**
     * @return binWidth of bin within legend range, or 0 if bin is fully outside legend range.
     */
    private double calculateBinWidth(HeatmapLegendValues values, int i, int numOfLevels, Level level, double legendWidth, double legendX) {
        final double legendFullWidth = 300D;
        double range = values.getHeatmapRange();
        // Proportional width. For example, a level 5 units long in a 60-unit range with a
        // 260-pixel width gives 5 / 60 * 260 = 21.7 pixels.
        double binWidth = level.length() / range * legendWidth;

        // Below-range bins are dropped only when a low overflow band is shown; without the band
        // they are kept.
        final boolean nonOverflowOutsideLow = values.showLowOverFlow() && level.upBound() <= values.getHeatmapRangeLowValue();
        final boolean nonOverflowOutsideHigh = level.lowBound() > values.getHeatmapRangeHighValue();

        // do not include this bin on the range legend.
        if (nonOverflowOutsideLow || nonOverflowOutsideHigh) {
            return 0D;

        } else if (level.hasInfiniteLowBound()) {
            // An open-ended bottom bin is dropped when the low band is shown, unless the legend is
            // channel overlap with a range low below 2.
            if (values.showLowOverFlow() && (! values.isChannelOverlap() || !(values.getHeatmapRangeLowValue() < 2D))) {
                // do not include this bin on the range legend.
                return 0D;
            }
            // Clips the open bin to the range low. For example, upBound -85, low -90, range 60 and
            // width 300 give 5 / 60 * 300 = 25 pixels.
            binWidth = (number(level.upBound()) - values.getHeatmapRangeLowValue()) / range * legendWidth;
        }

        // The last level, or any level with an open top, stretches to the bar's right edge instead
        // of using its proportional width.
        if (level.hasInfiniteUpBound() || (i + 1 >= numOfLevels)) {
            if (values.showHighCutout()) {
                // do not include this bin on the range legend.
                return 0D;
            }
            // Runs to x 310. For example, starting at legendX 250 gives 10 + 300 - 250 = 60
            // pixels.
            binWidth = 10D + legendFullWidth - legendX;

        } // else use calculation above.

        // Guards against an infinite width, for example a zero range with a non-zero level length.
        if (Double.isInfinite(binWidth)) {
            return 0D;
        }
        return binWidth;
    }

    /**
     * @return the current bin value as an integer.
     */
    private int findCurrentValueAndLabel(HeatmapLegendValues values, Level level, SimpleStringProperty levelLabelProperty) {
        // Open bounds take the range limits, and the int cast truncates toward zero, so a lowBound
        // of -67.5 becomes -67.
        int levelLowerBound = (int) ((level.hasInfiniteLowBound()) ? values.getHeatmapRangeLowValue() : level.lowBound());
        int levelUpperBound = (int) ((level.hasInfiniteUpBound()) ? values.getHeatmapRangeHighValue() : level.upBound());

        // The tick shows the lower bound when it is inclusive or when low values are requested,
        // otherwise the upper bound.
        int currentValue = (level.isLowBoundInclusive() || values.shouldDisplayLowValue()) ? levelLowerBound : levelUpperBound;
        levelLabelProperty.set(String.valueOf(currentValue));
        if (values.isChannelOverlap()) {
            // The 0.5 is added only to a finite lowBound, so a lowBound of 2.5 gives 3.0 and then
            // 3. An open bin takes the range low instead.
            currentValue = number((level.hasInfiniteLowBound()) ? values.getHeatmapRangeLowValue() : level.lowBound() + 0.5D);
            levelLabelProperty.set((currentValue == 0) ? VALUE_LABEL_NONE : String.valueOf(currentValue));
        }
        return currentValue;
    }

    /**
     * Uses the label from findCurrentValueAndLabel as it stands, unless centred labels replace it
     * with a range or an open-ended form; the text is then placed by textPosition.
     */
    private void drawValues(GraphicsContext gc, HeatmapLegendValues values,
                            double binWidth, Level level, int currentValue, double legendX, SimpleStringProperty levelLabelProperty,
                            TextPosition textPosition, Color textColor) {

        double centerOnLabelsOffsetX = 0D;

        int middleOfBin = currentValue;
        if (values.shouldCenterLabels()) {
            int middleOfNextBin;
            if (values.isChannelOverlap()) {
                // The next bin's value is the upBound minus 0.5, truncated; for example, 3.5 gives
                // 3.0 and then 3.
                middleOfNextBin = number((level.hasInfiniteUpBound()) ? values.getHeatmapRangeHighValue() : level.upBound() - 0.5D);
                if (level.hasInfiniteLowBound()) {
                    levelLabelProperty.set(VALUE_LABEL_NONE);
                    middleOfBin = number(values.getHeatmapRangeLowValue());
                }
            } else {
                // The last value inside the bin. For example, current -70 and length 5 give -66,
                // and the label becomes "-70–-66".
                middleOfNextBin = number((level.hasInfiniteUpBound()) ? values.getHeatmapRangeHighValue() : (currentValue + (level.length() - 1D)));
                if (values.getSpacing() > 1) {
                    // With spacing above 1, the range starts at the truncated lowBound rather than
                    // at the tick value.
                    middleOfBin = (!level.hasInfiniteLowBound()) ? number(level.lowBound()) : number(values.getHeatmapRangeLowValue());
                }
            }
            if (level.hasInfiniteUpBound()) {
                // An open-topped bin reads as, for example, "≥-50", and the range label below is
                // never applied to it.
                levelLabelProperty.set(VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO + middleOfBin);
            }
            if (!level.hasInfiniteUpBound() && (! values.isChannelOverlap() || (middleOfNextBin >= 2))) {
                // Equal ends keep a single number, and a label placed at the bar's start never
                // becomes a range.
                if ((middleOfBin < middleOfNextBin) && (textPosition != TextPosition.LEGEND_LEFT)) {
                    levelLabelProperty.set(middleOfBin + EN_DASH + middleOfNextBin);
                }
            }
            // Centred labels move to the middle of the bin instead of sitting on its left edge.
            centerOnLabelsOffsetX = (binWidth / 2D);
        }

        double labelX = legendX + centerOnLabelsOffsetX;

        if (textPosition == TextPosition.TOP) {
            strokeLabelAbove(gc, levelLabelProperty.get(), labelX, textColor);
        } else if (textPosition == TextPosition.BOTTOM) {
            strokeLabelBelow(gc, levelLabelProperty.get(), labelX);
        } else {
            strokeLabelLegendStart(gc, levelLabelProperty.get(), textColor);
        }
    }

    /**
     * Truncates toward zero: -66.9 becomes -66, and 2.9 becomes 2.
     */
    private int number(double d) {
        return (int)d;
    }

    /**
     * Paints the gradient over the whole canvas, or into the fixed 300 by 14 bar for
     * coverage-planning maps. Then it marks either the coverage-planning values, or each finite
     * slider value as a dashed line.
     */
    public void paintRangeGradientLegend(Canvas canvas,
                                         List<ColorPair> colorPairs,
                                         boolean isCoveragePlanningMap,
                                         HeatmapLegendValues values) {

        // Legend size.
        double legendWidth = canvas.getWidth();
        double legendHeight = canvas.getHeight();
        // Coverage-planning maps use the same bar box at x 10, y 16 as the stepped legend.
        double legendOffsetY = (isCoveragePlanningMap ? 16D : 0D);
        if (isCoveragePlanningMap) {
            legendWidth = 300D;
            legendHeight = 14D;
        }

        GraphicsContext gc = canvas.getGraphicsContext2D();
        // Clear
        gc.clearRect(0D, legendOffsetY, legendWidth, legendHeight);

        // Fill the background white.
        double legendOffsetX = isCoveragePlanningMap ? 10D : 0D;
        gc.setFill(Color.WHITE);
        gc.fillRect(legendOffsetX, legendOffsetY, legendWidth, legendHeight);

        // Fill the gradient.
        // Draw one-pixel vertical lines across the legend and paint them with ColorBlender.interpolate().
        Iterator<ColorPair> iter = colorPairs.iterator();
        // Pairs are consumed once, in list order, so they must be sorted by position.
        ColorPair pair = iter.hasNext() ? iter.next(): null;
        for (int x = 0; x < legendWidth; x++) { // Loop through legend pixels.
            // Fraction of the width in [0, 1). For example, x 150 of 300 gives 0.5.
            double position = (x / legendWidth);
            // Columns before the current pair's start are skipped and keep the white background,
            // which also leaves gaps between pairs white.
            if ((pair == null) || (pair.getStartPos() > position)) {
                continue;
            }
            // Moves forward past pairs that end before this column; once the list runs out, no
            // later column is painted.
            while (pair.getEndPos() < position) {
                if (!iter.hasNext()) {
                    pair = null;
                    break;
                }
                pair = iter.next();
            }
            if (pair == null) {
                break;
            }

            // Position within the pair. For example, a pair from 0.2 to 0.6 at position 0.4 gives
            // 0.2 / 0.4 = 0.5.
            Color color = ColorBlender.INSTANCE.interpolate(pair.getStartColor(), pair.getEndColor(),
                    (position - pair.getStartPos()) / (pair.getEndPos() - pair.getStartPos()));
            gc.setStroke(color);

            if (!isCoveragePlanningMap) {
                gc.strokeLine(x, legendOffsetY, x, legendHeight + legendOffsetY);
            } else {
                gc.strokeLine(legendOffsetX + x, legendOffsetY, legendOffsetX + x, legendHeight + legendOffsetY);
            }
        }

        if (isCoveragePlanningMap) {
            drawCoveragePlanningValues(gc, values, legendWidth);

        } else {
            gc.setStroke(ColorUtils.setOpacity(Color.BLACK, 0.6));
            gc.setLineDashes(5, 3);
            // Draw slider values as vertical dashed lines.
            double valueMin = values.getHeatmapAbsoluteRangeMin();
            // Maps each value across the absolute range. For example, min -100, max 0 and value
            // -70 give x = width * 0.3.
            double valueRange = values.getHeatmapAbsoluteRangeMax() - valueMin;
            for (double value : values.getSliderValues()) {
                if (Double.isFinite(value)) {
                    double x = legendWidth * ((value - valueMin) / valueRange);
                    gc.strokeLine(x, legendOffsetY, x, legendHeight + legendOffsetY);
                }
            }
            // Turns dashes back off so later strokes on this context are solid.
            gc.setLineDashes(null);
        }
    }

    /**
     * Ticks and labels mark the range low at x 10 and the range high at the bar's end, and a
     * highlighted line marks the coverage-planning value.
     */
    private void drawCoveragePlanningValues(GraphicsContext gc, HeatmapLegendValues values, double legendWidth) {
        gc.setStroke(Color.WHITE);
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFont(LEGEND_FONT);

        strokeLine(gc, 10D);
        double xPos = 10D;
        int value = number(values.getHeatmapRangeLowValue());
        String label = String.valueOf(value);
        strokeLabelBelow(gc, label, xPos);

        // The high tick is at 10 + legendWidth, which is 310 for the 300-pixel bar.
        xPos += legendWidth;
        strokeLine(gc, xPos);
        value = number(values.getHeatmapRangeHighValue());
        label = String.valueOf(value);
        strokeLabelBelow(gc, label, xPos);

        value = number(values.getCoveragePlanningValue());
        label = String.valueOf(value);
        // The position comes from the planning value as a percentage, not from the range low and
        // high. For example, -30 gives 10 + 300 * 0.7 = 220.
        xPos = 10D + (legendWidth * (1D + (values.getCoveragePlanningValue() / 100D)));
        strokeLine(gc, xPos, true);
        strokeLabelBelow(gc, label, xPos);
    }

    /**
     * With the BOTTOM baseline, the text's lower edge sits on the canvas bottom, below the bar.
     * Only the fill colour is changed and restored.
     */
    protected void strokeLabelBelow(GraphicsContext gc, String value, double xPos) {
        Paint originalPaint = gc.getFill();
        gc.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
        gc.fillText(value, xPos, gc.getCanvas().getHeight());
        gc.setFill(originalPaint);
    }

    /**
     * The TOP baseline at y 0 puts the label in the strip above the bar. Both the fill and the
     * baseline are restored afterwards.
     */
    protected void strokeLabelAbove(GraphicsContext gc, String value, double xPos, Color textColor) {
        Paint originalPaint = gc.getFill();
        VPos originalBaseLine = gc.getTextBaseline();
        gc.setTextBaseline(VPos.TOP);

        gc.setFill(textColor);
        gc.fillText(value, xPos, 0D);

        gc.setFill(originalPaint);
        gc.setTextBaseline(originalBaseLine);
    }

    /**
     * Left-aligned at x 12, two pixels inside the bar's start, with y 30 being the bar's lower
     * edge under the BOTTOM baseline.
     */
    protected void strokeLabelLegendStart(GraphicsContext gc, String value, Color textColor) {
        Paint originalPaint = gc.getFill();
        TextAlignment originalAlign = gc.getTextAlign();

        gc.setFill(textColor);
        gc.setTextAlign(TextAlignment.LEFT);
        gc.fillText(value, 12D, 16D + 14D); // legend y + legend height

        gc.setFill(originalPaint);
        gc.setTextAlign(originalAlign);
    }

    protected void strokeLine(GraphicsContext gc, double xPos) {
        strokeLine(gc, xPos, false);
    }

    /**
     * The y of 16 and height of 19 run from the bar's top to 5 pixels below its 14-pixel height.
     */
    protected void strokeLine(GraphicsContext gc, double xPos, boolean highlight) {
        double y = 16D;
        if (highlight) {
            Paint originalPaint = gc.getFill();
            gc.setFill(JavaFXStyle.COLOR_SELECTED);
            // A 3-pixel band centred on xPos, in the selected colour; the previous fill is
            // restored.
            gc.fillRect(xPos - 1D, y, 3D, 19D);
            gc.setFill(originalPaint);
        } else {
            // A plain tick is a transparent one-pixel gap, so whatever lies behind the canvas
            // shows through and the stroke colour is not used.
            gc.clearRect(xPos, y, 1D, 19D);
        }
    }

    /**
     * Measures the rendered width by laying out a JavaFX Text node in the given font.
     */
    protected double getTextWidthFX(Font font, String text) {
        Text textFx = new Text(text);
        textFx.setFont(font);
        return textFx.getLayoutBounds().getWidth();
    }

}
