/*
 * Keeps per-class bookkeeping for a JavaFX statistics chart whose drawing is left to subclasses.
 * Each addToSeriesData call records a bar index, percentage, level and AWT color keyed by Range
 * and adds the percentage to a running total. getValueForOther turns that total into the remainder
 * that subclasses show as a class keyed by Range.UNDEFINED. Once chart nodes exist,
 * updateLabelsColorsAndAddTooltips matches each level to a range and passes the bar index, color
 * and range to the subclass hooks, then calls checkLabels. Data must be added before that pass,
 * because ranges with no recorded index are skipped.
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

import org.apache.log4j.Logger;

/**
 * classes that extend this class are specific to the javafx UI
 */
public abstract class AbstractVisualizationStatisticsChartImplementation {

	public Logger logger = Logger.getLogger("com.sellenia.sitesurvey.ui.heatmap.statistics");
	protected static final int NUMBER_OF_DECIMALS_IN_VALUE_LABEL = 1;
	protected static final double EPSILON = 1e-6;
	/**
	 * Divisor that turns an AWT alpha of 0-255 into the 0-1 alpha used in CSS rgba().
	 */
	private static final double MAX_ALPHA = 255d;

	private Map<Range, Double> range2valueMap = new HashMap<>();
	private Map<Range, Level> range2levelMap = new HashMap<>();
	/**
	 * Position of each range in the chart, in the order ranges were added. The pie subclass uses
	 * it directly as a position in its data list, so counter values must line up with insertion
	 * order.
	 */
	protected Map<Range, Integer> rangeBarIndexInChartMap = new HashMap<>();
	private Counter barIndexCounter = new Counter();
	private Map<Range, Color> rangeToAwtColorMap = new HashMap<>();
	/**
	 * Sum of every added percentage, including the remainder class once it is added;
	 * getValueForOther subtracts it from 100.
	 */
	private DoubleCounter totalValueCounter = new DoubleCounter();
	private UnitFormat unitFormat;
	/**
	 * Set only when a remainder class was actually added; the subclass hooks return early while it
	 * is false.
	 */
	protected boolean hasOtherClass = false;
	protected VisualizationPropertyHelper visualizationProperties;

	public AbstractVisualizationStatisticsChartImplementation(UnitFormat unitFormat, VisualizationPropertyHelper visualizationProperties) {
		this.unitFormat = unitFormat;
		this.visualizationProperties = visualizationProperties;
	}

	public abstract Node getChart();
	abstract public void updateChartItemColorAndAddTooltip(Integer barIndex, Color color, Range range);
	public abstract void updateChartItemColorAndTooltipForOther(Integer barIndex);


	/**
	 * The current counter value is stored before the increment, so each call gets the next index.
	 * Adding the same range twice overwrites its map entries but still adds its percentage to the
	 * total again.
	 */
	protected void addToSeriesData(double percentage, String label, Range range, Color color, Level level) {
		rangeBarIndexInChartMap.put(range, barIndexCounter.getValue());
		if (logger.isDebugEnabled()) logger.debug("Adding bar:" + barIndexCounter.getValue() + " range:" + range + " percentage:" + percentage);
		barIndexCounter.update(1);
		range2valueMap.put(range, percentage);
		range2levelMap.put(range, level);
		rangeToAwtColorMap.put(range, color);
		totalValueCounter.update(percentage);
	}

	public String getValueTooltipForRange(Range range) {
		//e.g. signal level or signal level range
		String classDescription;
		Level level;
		Double value;
		// The remainder class has no level, so its text uses the configured label key instead of a
		// level description.
		if (Range.UNDEFINED.equals(range)) {
			value = range2valueMap.get(range);
			return Messages.getString(visualizationProperties.getStatisticsChartClassOtherDefaultStringKey()) + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(value) + " %";
		}
		//get level to get a nice description for an exact value; the level may be null
		level = range2levelMap.get(range);
		if (level != null) {
			classDescription = unitFormat.describeVerbosely(level);
			value = range2valueMap.get(range);
			return classDescription + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(value) + " %";
		} else {
			return "";
		}
	}

	public void updateLabelsColorsAndAddTooltips(List<Range> statisticsClasses, Levels levels, UUID simulatedTypeId) {
		if (logger.isDebugEnabled()) logger.debug("updateBarColors from " + levels);
		Level level;
		Range rangeToWorkOn;
		Integer rangeBarIndexInChart;
		Color awtColor;
		if (logger.isDebugEnabled()) logger.debug("levelCount:" + levels.getLevelCount());
		// Levels are visited by index, and the same index supplies both the level and its area
		// color.
		for (int i = 0; i < levels.getLevelCount(); i++) {
			level = levels.getAreaLevel(simulatedTypeId, i);
			rangeToWorkOn = findRangeFor(statisticsClasses, level);
			if (rangeToWorkOn != null) {
				rangeBarIndexInChart = rangeBarIndexInChartMap.get(rangeToWorkOn);
				if (logger.isDebugEnabled()) logger.debug(rangeToWorkOn + " is mapped to level with index:" + i + " rangeBarIndexInChart:" + rangeBarIndexInChart);
				// A level can match a range that was never added as a bar; there is nothing to
				// color then.
				if (rangeBarIndexInChart == null) {
					if (logger.isDebugEnabled()) logger.debug("Skipping level with index:" + i);
					continue;
				}
				awtColor = levels.getAreaLevelColor(simulatedTypeId, i);
				if (logger.isDebugEnabled()) logger.debug("updating color for bar:" + rangeBarIndexInChart + " levelIndex:" + i + " color:" + awtColor);
				updateChartItemColorAndAddTooltip(rangeBarIndexInChart, awtColor, rangeToWorkOn);
			} else {
				if (logger.isDebugEnabled()) logger.debug("No range found for level:" + level);
			}
		}
		// The index may be null when no remainder class was added; the subclass hooks check
		// hasOtherClass before using it.
		updateChartItemColorAndTooltipForOther(rangeBarIndexInChartMap.get(Range.UNDEFINED));
		// Runs after coloring so a subclass can rewrite labels last; the base version does
		// nothing.
		checkLabels();
	}

	/**
	 * Returns the first range in list order whose inclusivity flags both equal the level's and
	 * whose bounds lie inside the level's. For example, a level of -70 inclusive to -60 exclusive
	 * matches a range of -65 inclusive to -60 exclusive, because -65 >= -70 and -60 <= -60. A
	 * range that is -70 exclusive does not match, because its flag differs. Returns null when
	 * nothing matches.
	 */
	private Range findRangeFor(List<Range> statisticsClasses, Level level) {
		for (Range range : statisticsClasses) {
			if (level.isLowBoundInclusive() == range.isLowerBoundInclusive()
					&& range.getLowerBound() >= level.lowBound()
					&& level.isUpBoundInclusive() == range.isUpperBoundInclusive()
					&& range.getUpperBound() <= level.upBound()) {
				//found best matching range. return
				if (logger.isDebugEnabled()) logger.debug("found range:" + range);
				return range;
			}
		}
		if (logger.isDebugEnabled()) logger.debug("no range found");
		return null;
	}

	/**
	 * sums up all values that were not added to the chart
	 *
	 * @return percentage value for the other class
	 */
	public double getValueForOther() {
		// For example, classes of 40 and 35 leave 25 for the remainder.
		return 100d - totalValueCounter.getValue();
	}

	protected void addOther() {
		this.hasOtherClass = true;
	}

	public void checkLabels() {
	}

	protected String getColorCode(Color color) {
		// For example, Color(255, 0, 0, 128) gives "rgba(255,0,0,0.50196...)".
		return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + (color.getAlpha() / MAX_ALPHA) + ")";
	}

}
