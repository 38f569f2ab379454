/*
 * Keeps the bookkeeping shared by the bar and pie statistics charts, with the drawing left to
 * subclasses. A subclass adds each class through addToSeriesData, which gives it the next chart
 * index keyed by its Range, records its value, level and colour, and adds the value to a running
 * total. getValueForOther turns that total into the remainder up to 100. After the data is added,
 * updateLabelsColorsAndAddTooltips walks the area's levels, matches each one to a recorded range,
 * and has the subclass recolour that item and attach a tooltip. It then styles the "other" item
 * and calls checkLabels, so all data must be added before it runs.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.util.Counter;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVisualizationStatisticsChartImplementation  {

    public Logger logger = LoggerFactory.getLogger("com.sellenia.sitesurvey.ui.heatmap.statistics");

    protected static final int NUMBER_OF_DECIMALS_IN_VALUE_LABEL = 1;

    protected static final double EPSILON = 1e-6;

    private static final double MAX_ALPHA = 255.0;

    /**
     * Maps each added range to its item's position in the chart series; the "other" item is stored
     * under Range.UNDEFINED.
     */
    protected Map<Range, Integer> rangeBarIndexInChartMap = new HashMap<>();

    /**
     * Set only by addOther, and only once an "other" item has really been added; subclasses check
     * it before styling that item.
     */
    protected boolean hasOtherClass = false;

    private UnitFormat unitFormat;

    private Map<Range, Double> range2valueMap = new HashMap<>();

    private Map<Range, Level> range2levelMap = new HashMap<>();

    /**
     * Advances by one for each added item, so the stored indexes follow the order of insertion.
     */
    private Counter barIndexCounter = new Counter();

    private Map<Range, Color> rangeToAwtColorMap = new HashMap<>();

    /**
     * Running sum of every value added, including an "other" value once it has been added.
     */
    private DoubleCounter totalValueCounter = new DoubleCounter();

    protected VisualizationPropertyHelper visualizationProperties;

        public AbstractVisualizationStatisticsChartImplementation(
                UnitFormat unitFormat,
                VisualizationPropertyHelper visualizationProperties)
        {
            this.unitFormat = unitFormat;
            this.visualizationProperties = visualizationProperties;

        }

        public abstract Node getChart();

        public abstract void updateChartItemColorAndAddTooltip(Integer rangeBarIndexInChart, Color colorForLevel, Range currentRange);

        public abstract void updateChartItemColorAndTooltipForOther(Integer rangeBarIndexInChart);

        /**
         * Adding the same range twice overwrites its map entries, but the counter still advances
         * and the value is summed twice.
         */
        protected void addToSeriesData(double value, String classString, Range currentRange, Color defaultColorForClass, Level level) {

            rangeBarIndexInChartMap.put(currentRange, barIndexCounter.getValue());

            if (logger.isDebugEnabled()) {
                logger.debug("Adding bar:" +  barIndexCounter.getValue() + " range:" + currentRange + " percentage:" + value);
            }
            barIndexCounter.update(1);

            range2valueMap.put(currentRange, value);
            range2levelMap.put(currentRange, level);
            rangeToAwtColorMap.put(currentRange, defaultColorForClass);

            totalValueCounter.update(value);
        }

        /**
         * For Range.UNDEFINED the label comes from the localized "other" key; for any other range
         * it comes from the verbose level description. Either label is followed by the value
         * formatted to one fraction digit and a "%" sign. A range with no recorded level,
         * including one that was never added, gets an empty string.
         */
        public String getValueTooltipForRange(Range currentRange) {

            if (Range.UNDEFINED.equals(currentRange)) {
                Double value = range2valueMap.get(currentRange);

                return Messages.getString(visualizationProperties.getStatisticsChartClassOtherDefaultStringKey()) + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(value) + " %";

            }
            else {
                Level level = range2levelMap.get(currentRange);
                if (level != null) {
                    String description = unitFormat.describeVerbosely(level);
                    Double value = range2valueMap.get(currentRange);

                    return description + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(value) + " %";
                }
            }

            return "";
        }

        /**
         * For each level index, the level for the given area is matched to a class range and the
         * chart item with that range's index takes the level's colour.
         */
        public void updateLabelsColorsAndAddTooltips(List<Range> classRanges, Levels levels, UUID uuid) {

            if (logger.isDebugEnabled()) {
                logger.debug("updateBarColors from " + levels);
                logger.debug("levelCount:" + levels.getLevelCount());
            }

            for (int levelIndex = 0; levelIndex < levels.getLevelCount(); levelIndex++) {

                Level level = levels.getAreaLevel(uuid, levelIndex);
                Range currentRange = findRangeFor(classRanges, level);

                if (currentRange != null) {
                    Integer rangeBarIndexInChart = rangeBarIndexInChartMap.get(currentRange);

                    if (logger.isDebugEnabled()) {
                        logger.debug(currentRange + " is mapped to level with index:" + levelIndex + " rangeBarIndexInChart:" + rangeBarIndexInChart);
                    }

                    // The level matched a range for which no item was added, so there is nothing
                    // to style.
                    if (rangeBarIndexInChart == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Skipping level with index:" + levelIndex);
                        }
                        continue;
                    }

                    Color colorForLevel = levels.getAreaLevelColor(uuid, levelIndex);

                    if (logger.isDebugEnabled()) {
                        logger.debug("updating color for bar:" + rangeBarIndexInChart + " levelIndex:" + levelIndex + " color:" + colorForLevel);
                    }

                    updateChartItemColorAndAddTooltip(rangeBarIndexInChart, colorForLevel, currentRange);
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("No range found for level:" + level);
                    }
                }

            }

            // This is null when no "other" item was added; the subclasses return early in that
            // case because hasOtherClass is false.
            Integer rangeBarIndexInChartForOther = rangeBarIndexInChartMap.get(Range.UNDEFINED);

            updateChartItemColorAndTooltipForOther(rangeBarIndexInChartForOther);

            // Runs last so subclasses can rewrite labels after every item has been styled.
            checkLabels();

        }

    /**
     * Returns the first range in list order that has the same inclusivity at both ends as the
     * level and lies within the level's bounds. For example, level 10..20 matches range 12..18 but
     * not range 5..15, whose lower bound is below 10. Returns null when no range matches.
     */
    private Range findRangeFor(List<Range> classRanges, Level level) {

        for(Range range : classRanges) {

            if ( level.isLowBoundInclusive() ==  range.isLowerBoundInclusive()) {
                if (range.getLowerBound() >= level.lowBound()) {
                    if(level.isUpBoundInclusive() ==  range.isUpperBoundInclusive()) {
                        if (range.getUpperBound() <= level.upBound()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("found range:" + range);
                            }
                            return range;
                        }
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("no range found");
        }

        return null;
    }

    /**
     * For example, items of 40 and 35 leave 25 for "other"; the result can be negative if the
     * values add up to more than 100.
     */
    public double getValueForOther() {
        return 100.0 - totalValueCounter.getValue();
    }

    protected void addOther() {
        hasOtherClass = true;
    }

    /**
     * A no-op hook that subclasses override to adjust labels after styling.
     */
    public void checkLabels() {
    }

    protected String getColorCode(Color color) {

        // Builds a CSS rgba string from the AWT colour's channels with alpha fixed at 1, so any
        // alpha in the colour is ignored.
        String colorCode = "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ",1)";
        return colorCode;
    }

}
