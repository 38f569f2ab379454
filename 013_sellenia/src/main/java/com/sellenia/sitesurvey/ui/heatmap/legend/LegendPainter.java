/*
 * Paints heatmap legends onto a JavaFX Canvas, shared through the INSTANCE singleton.
 * paintRangeLegendLevels draws a 460-pixel bar starting at x=10 from discrete levels. The bar has
 * an optional low overflow chunk, one colored bin per level sized by calculateBinWidth, and white
 * tick strokes. Its labels get their text from findCurrentValueAndLabel and drawValues, which read
 * the level bounds and the HeatmapLegendValues flags. paintRangeGradientLegend instead strokes one
 * column per pixel, interpolating ColorPair colors in HSB, then adds either coverage planning
 * markers or dashed slider lines. Labels are filled in white at the canvas bottom, below the
 * 16-pixel bar.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.accesspoint.HsbColorInterpolator;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;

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

public class LegendPainter {

    // en dash, which is wider than a hyphen: 
    private static final String EN_DASH = "\u2013"; //$NON-NLS-1$

    /**
     * Prefix for the label of a level with an infinite upper bound, e.g. "≥30".
     */
    private static final String VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO = "\u2265"; //$NON-NLS-1$

    /**
     * Localized text shown instead of the number 0 in channel overlap mode.
     */
    private final static String VALUE_LABEL_NONE = Messages.getString("LegendPainterLabel.None"); //$NON-NLS-1$

    public static final LegendPainter INSTANCE = new LegendPainter();

    /**
     * Width of each overflow chunk; each shown overflow side subtracts it from the width shared
     * among the bins.
     */
    public static final int LEGEND_CHUNK_SIDE_COLOR_PADDING = 20;

    protected static final Font LEGEND_FONT = ESSFont.REGULAR.getJFXFont(11);

    /**
     * True only for the four heatmap types compared here, matched by type name; heatmap must not
     * be null.
     */
    public static boolean shouldDescribeBins(Heatmap heatmap) {
        return NetworkHealthHeatmapType.NAME.equals(heatmap.getTypeName()) || //
                NetworkIssuesHeatmapType.NAME.equals(heatmap.getTypeName()) || //
                CapacityHealthHeatmapType.NAME.equals(heatmap.getTypeName()) || //
                MaximumChannelBandwidthHeatmapType.NAME.equals(heatmap.getTypeName());
    }

    /**
     * Paints the bar in three passes: the low overflow chunk, one bin per level from left to right
     * (curXPos only grows), and then a fill from the last bin to the right edge at x=470. Nothing
     * is drawn when there are no levels.
     */
    public void paintRangeLegendLevels(Canvas canvas, Levels currentLevels, HeatmapLegendValues legendValues, UUID areaId) {

        final double HEIGHT = 16;
        final double MAX_WIDTH = 460;
        final int CPIX = 10;

        int levelCount = currentLevels.getLevelCount();
        if (levelCount < 1) {
            return;
        }

        double widthLeft = MAX_WIDTH;
        double curXPos = CPIX;

        // Label every bin, every second or every fourth bin, depending on the spacing of the values:
        final int MIN_LABEL_SPACING = (int) legendValues.getSpacing();
        int labelSpacingRate;
        // The spacing is truncated to int first, so 3.9 counts as 3 and gives rate 2, labelling
        // bins 0, 2, 4 and so on.
        if (MIN_LABEL_SPACING >= 4) {
            labelSpacingRate = 1;
        } else if (MIN_LABEL_SPACING >= 2) {
            labelSpacingRate = 2;
        } else {
            labelSpacingRate = 4;
        }
        // Centered labels sit inside their own bin, so every bin gets one regardless of spacing.
        if (legendValues.shouldCenterLabels()) {
            labelSpacingRate = 1;
        }

        Color color = Color.WHITE; // Start with a solid white fill.
        GraphicsContext gc = setupGraphicsContext(canvas, color);

        /* Paint the low overflow chunk with the color of level 0, or in white when the low values are cut out. */

        if (legendValues.showLowOverFlow()) {
            // The chunk takes its width from the bins, so with both overflows shown the bins share
            // 420 pixels.
            widthLeft -= LEGEND_CHUNK_SIDE_COLOR_PADDING;
            if (!legendValues.showLowCutout()) {
                color = ColorUtils.convertAwtColorToJavaFXColor(currentLevels.getAreaLevelColor(areaId, 0));
                gc.setFill(color);
            }
            // Uses the current fill: level 0's color, or the initial white when the low values are
            // cut out.
            gc.fillRect(curXPos, 0, LEGEND_CHUNK_SIDE_COLOR_PADDING, HEIGHT);
            curXPos += LEGEND_CHUNK_SIDE_COLOR_PADDING;
        }
        //Don't paint HIGH overflow
        if (legendValues.showHighOverFlow()) {
            // Space is reserved here; the tail fill after the loop covers it.
            widthLeft -= LEGEND_CHUNK_SIDE_COLOR_PADDING;
        }

        LegendView.logger.debug("--- rangeLow: " + legendValues.getHeatmapRangeLowValue() + ", rangeHigh: " //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                + legendValues.getHeatmapRangeHighValue() + ", range: " + legendValues.getHeatmapRange() + " ---"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Dump levels
        for (int iLv = 0; iLv < levelCount; iLv++) {
            Level curLv = currentLevels.getLevel(iLv);
            LegendView.logger.debug("--- level " + (iLv + 1) + ", lowBound: " + curLv.lowBound() + ", upBound: "//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                    + curLv.upBound() + ", length: " + curLv.length() + " ---"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        for (int i = 0; i < levelCount; i++) {
            // paint cells

            Level curLv = currentLevels.getLevel(i);
            // The color is updated before any skip. After the loop it still holds the last level's
            // color, even for a skipped level, and the high tail uses it.
            color = ColorUtils.convertAwtColorToJavaFXColor(currentLevels.getAreaLevelColor(areaId, i));

            double binWidth = calculateBinWidth(legendValues, i, levelCount, curLv, widthLeft, curXPos);

            // Skipped bins advance neither curXPos nor draw a stroke, so the next bin starts where
            // the previous drawn one ended.
            if (binWidth == 0) {
                // Nothing to paint.
                continue;
            }

            gc.setFill(color);
            gc.fillRect(curXPos, 0, binWidth, HEIGHT);

            SimpleStringProperty valueLabel = new SimpleStringProperty(""); //$NON-NLS-1$
            // Computed for every bin, but only used when this bin is labelled.
            int curValueStart = findCurrentValueAndLabel(legendValues, curLv, valueLabel);

            // Labelled bins get a long tick (21 px) and a label; the others get a short tick (16
            // px).
            if ((i % labelSpacingRate) == 0) {
                // paint stroke

                // Don't draw the left edge at the first position, if the labels are centered or the low overflow is shown.
                boolean centeredLabelAndFirstPosition = (curXPos == CPIX) && (legendValues.shouldCenterLabels() || legendValues.showLowOverFlow());
                // The exact comparison with CPIX detects a bin that starts at the bar's left edge.
                if (!centeredLabelAndFirstPosition) {
                    strokeLine(gc, curXPos, true);
                }
                drawValues(gc, legendValues, binWidth, curLv, curValueStart, curXPos, valueLabel);
            } else {
                strokeLine(gc, curXPos, false);
            }
            curXPos += binWidth;
        }

        // paint color for high values
        double endW = CPIX + MAX_WIDTH - curXPos;

        if (legendValues.showHighOverFlow() && legendValues.showHighCutout()) {
            gc.setFill(Color.WHITE);
            gc.fillRect(curXPos, 0, endW, HEIGHT);
        } else {
            gc.setFill(color);
            gc.fillRect(curXPos, 0, endW, HEIGHT);
        }

        // Clear the area to the right of the legend bar
        gc.clearRect(CPIX + MAX_WIDTH + 1, 0, CPIX, HEIGHT);
    }

    private GraphicsContext setupGraphicsContext(Canvas canvas, Color color) {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.setStroke(Color.WHITE);
        gc.setLineWidth(1.);
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFont(LEGEND_FONT);
        gc.setFill(color);
        return gc;
    }

    /**
     * Width of a bin in pixels, or 0 to skip it. Example: length 10, range 50 and widthLeft 420
     * give 84 px. Later rules overwrite earlier ones, so the last-level rule wins over the
     * infinite-low-bound width.
     */
    private double calculateBinWidth(HeatmapLegendValues legendValues, int levelIndex, int levelCount, Level currLevel, double widthLeft,
            double curXPos) {
        final double MAX_WIDTH = 460;
        final int CPIX = 10;
        /* 
         * Calculate the width of the bin in proportion to the range
         */
        double heatmapRange = legendValues.getHeatmapRange();
        double w = (currLevel.length() / heatmapRange) * widthLeft;

        // A level entirely below the range (only when low overflow is shown) or starting above it
        // is not painted.
        if ((legendValues.showLowOverFlow() && currLevel.upBound() <= legendValues.getHeatmapRangeLowValue())
                || (currLevel.lowBound() > legendValues.getHeatmapRangeHighValue())) {
            // Don't paint levels that are not in the range
            return 0;
        }
        if (currLevel.hasInfiniteLowBound()) {
            // With low overflow shown, an open-ended low level is skipped. The exception is
            // channel overlap with a range low value below 2.
            if (legendValues.showLowOverFlow() && (!legendValues.isChannelOverlap() || !(legendValues.getHeatmapRangeLowValue() < 2))) {
                // Don't paint levels that do not fit in an area that is below the low value range:
                return 0;
            }
            // The width reaches from the low end of the range to the level's upper bound:
            w = (((int) currLevel.upBound() - legendValues.getHeatmapRangeLowValue()) / heatmapRange) * widthLeft;
        }
        // The last level, or one open upwards, stretches to the right edge unless the high end is
        // cut out.
        if (currLevel.hasInfiniteUpBound() || (levelIndex + 1 >= levelCount)) {
            if (legendValues.showHighCutout()) {
                // An infinite bound that goes beyond the range
                return 0;
            }
            w = CPIX + MAX_WIDTH - curXPos;
        }
        // For example, a heatmap range of 0 with a positive level length divides to infinity.
        if (Double.isInfinite(w)) {
            // Safeguard, for unexpected combinations of values
            return 0;
        }
        return w;
    }

    /**
     * Writes the label text into valueLabel and returns the number drawValues uses as the label
     * start. Example: for an exclusive low bound (5, 10] without shouldDisplayLowValue, the label
     * is "10".
     */
    private int findCurrentValueAndLabel(HeatmapLegendValues legendValues, Level currLevel, SimpleStringProperty valueLabel) {
        // Values are represented by the bin's lower bound, unless it is exclusive and the low value is not displayed
        int currValStart = (int) (currLevel.hasInfiniteLowBound() ? legendValues.getHeatmapRangeLowValue() : currLevel.lowBound());
        int currValEnd = (int) (currLevel.hasInfiniteUpBound() ? legendValues.getHeatmapRangeHighValue() : currLevel.upBound());
        int curValueStart = currLevel.isLowBoundInclusive() || legendValues.shouldDisplayLowValue() ? currValStart : currValEnd;
        valueLabel.set(String.valueOf(curValueStart));
        if (legendValues.isChannelOverlap()) {
            // channel overlap IGNORES everything else!:
            curValueStart = (int) (currLevel.hasInfiniteLowBound() ? legendValues.getHeatmapRangeLowValue() : currLevel.lowBound() + .5);
            // A value of 0 shows the localized "none" text instead of a number.
            valueLabel.set(curValueStart == 0 ? VALUE_LABEL_NONE : String.valueOf(curValueStart));
        }
        return curValueStart;
    }

    /**
     * Places the label under the bin's left edge, or under its middle when labels are centered.
     * Centered labels may become ranges such as "10–14" or open-ended "≥30"; otherwise the single
     * value from findCurrentValueAndLabel stays.
     */
    private void drawValues(GraphicsContext gc, HeatmapLegendValues legendValues, double binWidth, Level currLevel, int curValueStart, double curXPos,
            SimpleStringProperty valueLabel) {
        int curValueEnd;

        // labelDeltaPos allows cases where current value is not the start:
        int labelDeltaPos = curValueStart;
        if (legendValues.shouldCenterLabels()) {
            if (legendValues.isChannelOverlap()) {
                // Subtracting .5 mirrors the rounding of the start, so an upper bound of 6.4 ends
                // the label at 5.
                curValueEnd = (int) (currLevel.hasInfiniteUpBound() ? legendValues.getHeatmapRangeHighValue() : currLevel.upBound() - .5);
                if (currLevel.hasInfiniteLowBound()) {
                    valueLabel.set(VALUE_LABEL_NONE);
                    labelDeltaPos = (int) legendValues.getHeatmapRangeLowValue();
                }
            } else {
                // The end of the label is derived from the start and the level's length:
                if (currLevel.hasInfiniteUpBound()) {
                    curValueEnd = (int) legendValues.getHeatmapRangeHighValue();
                } else {
                    // Example: start 10 and length 5 give end 14, so the label reads "10–14".
                    curValueEnd = (int) (labelDeltaPos + (currLevel.length() - 1));
                }
                // adjust labelDeltaPos to the actual current start:
                if (legendValues.getSpacing() > 1) {
                    // Use the level's own lower bound, or the low end of the range
                    if (!currLevel.hasInfiniteLowBound()) {
                        labelDeltaPos = (int) (currLevel.lowBound());
                    } else {
                        labelDeltaPos = (int) legendValues.getHeatmapRangeLowValue();
                    }
                }
            }
            if (currLevel.hasInfiniteUpBound()) {
                valueLabel.set(VALUE_LABEL_GREATER_THAN_OR_EQUAL_TO + labelDeltaPos);
            }
            if (!currLevel.hasInfiniteUpBound() //
                    && (!legendValues.isChannelOverlap() || curValueEnd >= 2)) {
                // A range is only shown when it spans more than one value; otherwise the single
                // value remains.
                if (labelDeltaPos < curValueEnd) {
                    valueLabel.set(labelDeltaPos + EN_DASH + curValueEnd);
                }
            }
            strokeLabelBelow(gc, valueLabel.get(), curXPos + binWidth / 2);
        } else {
            strokeLabelBelow(gc, valueLabel.get(), curXPos);
        }
    }

    /**
     * Paints the gradient legend, with either the coverage planning values or the slider values.
     */
    public void paintRangeGradientLegend(Canvas canvas, List<ColorPair> colorPairs, boolean currentProjectIsCoverageProject,
            HeatmapLegendValues legendValues) {
        final int CPIX = 10;
        final double MAX_WIDTH = 460;
        double width = canvas.getWidth();
        double height = canvas.getHeight();
        // Coverage projects use a fixed 460x16 bar offset by CPIX, with the white value labels
        // below it. Otherwise the whole canvas gets a white background first.
        if (currentProjectIsCoverageProject) {
            width = MAX_WIDTH;
            height = 16;
        }

        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.clearRect(0, 0, width, height);
        if (!currentProjectIsCoverageProject) {
            gc.setFill(Color.WHITE);
            gc.fillRect(0, 0, width, height);
        }

        Color stroke;
        Iterator<ColorPair> iterator = colorPairs.iterator();
        ColorPair colorPair = iterator.hasNext() ? iterator.next() : null;
        for (int i = 0; i < width; i++) {
            // pos is the column's fraction of the width. Columns before the current pair's start
            // are left blank.
            double pos = (double) i / width;
            if (colorPair == null || colorPair.getStartPos() > pos) {
                continue;
            }

            // Skips pairs that end before this column; once the pairs run out, no further columns
            // are drawn.
            while (colorPair.getEndPos() < pos) {
                if (!iterator.hasNext()) {
                    colorPair = null;
                    break;
                }
                colorPair = iterator.next();
            }

            if (colorPair == null) {
                break;
            }

            // Position within the pair, e.g. a pair spanning 0.2–0.6 at pos 0.4 interpolates at
            // 0.5.
            stroke = HsbColorInterpolator.INSTANCE.interpolate2(
                    colorPair.getStartColor(), colorPair.getEndColor(),
                    (pos - colorPair.getStartPos()) / (colorPair.getEndPos() - colorPair.getStartPos()));

            gc.setStroke(stroke);
            if (!currentProjectIsCoverageProject) {
                gc.strokeLine(i, 0, i, height);
            } else {
                double xPos = CPIX + (i);
                gc.strokeLine(xPos, 0, xPos, height);
            }
        }
        if (currentProjectIsCoverageProject) {
            drawCoveragePlanningValues(gc, legendValues, width);
        } else {
            gc.setStroke(ColorUtils.setOpacity(Color.BLACK, 0.6));
            gc.setLineDashes(new double[] { 5, 3 });

            final double min = legendValues.getHeatmapAbsoluteRangeMin();
            final double max = legendValues.getHeatmapAbsoluteRangeMax();
            final double scale = max - min;

            for (double score : legendValues.getSliderValues()) {
                if (Double.isFinite(score)) {
                    // Maps the score linearly onto the width, e.g. min -90, max -30, score -60 and
                    // width 400 give x=200. Non-finite scores are skipped.
                    double position = width * ((score - min) / scale);
                    gc.strokeLine(position, 0, position, height);
                }
            }
            // Resets to solid lines so later strokes on this context are not dashed.
            gc.setLineDashes(null);
        }
    }

    private void drawCoveragePlanningValues(GraphicsContext gc, HeatmapLegendValues legendValues, double width) {
        final int CPIX = 10;
        gc.setStroke(Color.WHITE);
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFont(LEGEND_FONT);
        strokeLine(gc, CPIX, true);
        strokeLabelBelow(gc, String.valueOf((int) legendValues.getHeatmapRangeLowValue()), CPIX);

        strokeLine(gc, CPIX + width, true);
        strokeLabelBelow(gc, String.valueOf((int) legendValues.getHeatmapRangeHighValue()), CPIX + width);

        String covPlanstring = String.valueOf((int) legendValues.getCoveragePlanningValue());
        // Maps a value in -100..0 onto the bar, e.g. -75 with width 460 lands at 10 + 460 * 0.25 =
        // 125.
        double covPlanstringW = CPIX + width * (1 + legendValues.getCoveragePlanningValue() / 100);
        strokeLine(gc, covPlanstringW, true);
        strokeLabelBelow(gc, covPlanstring, covPlanstringW);
    }

    /**
     * Fills text (not a stroke) in white at the canvas bottom, then restores the previous fill.
     * Alignment and baseline come from whatever the caller set on gc.
     */
    protected void strokeLabelBelow(GraphicsContext gc, String s, double x) {
        Paint oldStroke = gc.getFill();
        gc.setFill(Color.WHITE);
        gc.fillText(s, x, gc.getCanvas().getHeight());
        gc.setFill(oldStroke);
    }

    /**
     * Vertical tick from the top in the current stroke color, 16 px tall or 21 px when large so it
     * reaches into the label area.
     */
    protected void strokeLine(GraphicsContext gc, double x1, boolean large) {
        final double HEIGHT = 16;
        gc.strokeLine(//
                x1, 0, //
                x1, HEIGHT + (large ? 5 : 0));
    }

    /**
     * Measures text by laying out a detached Text node in the given font.
     */
    protected double getTextWidthFX(Font font, String text) {
        Text textNode = new Text(text);
        textNode.setFont(font);
        return textNode.getLayoutBounds().getWidth();
    }
}
