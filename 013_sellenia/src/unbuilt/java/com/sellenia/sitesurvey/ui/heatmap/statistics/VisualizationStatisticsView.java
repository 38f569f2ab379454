package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.entity.NullUuid;
import com.sellenia.util.Counter;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.FrequencyBand;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

public class VisualizationStatisticsView {

    public final static Dimension STATISTICS_VIEW_PREFERRED_SIZE = new Dimension(700, 500);

    public Logger logger = Logger.getLogger(VisualizationStatisticsView.class.getPackage().getName());

    private static final double EPSILON = 1E-6;

    enum ChartType {
        PIECHART, BARCHART
    }

    private BorderPane component;
    private StackPane chartPane;

    private Optional<String> userDefinedChartTitle = Optional.empty();

    private ChartType chartType = ChartType.BARCHART;

    private Map<HeatmapType, ChartType> currentHeatmapChartTypeMap = new HashMap<>();

    private ChartType getChartTypeFor(HeatmapType currentHeatmapType, VisualizationPropertyHelper visualizationPropertyHelper) {
        ChartType chartType = currentHeatmapChartTypeMap.get(currentHeatmapType);
        if (chartType == null) {
            if (visualizationPropertyHelper.isDefaultChartTypePie()) {
                chartType = ChartType.PIECHART;
            } else {
                chartType = ChartType.BARCHART;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ChartType requested for HeatmapType:" + currentHeatmapType.getName() + " result:" + chartType);
        }
        return chartType;
    }

    /**
     * Without a unit format, infinite bounds become "<=" or ">" labels. Otherwise both bounds are
     * joined with a dash, so -70 to -60 reads "-70.0--60.0".
     */
    private static String label(UnitFormat unitFormat, Range range) {
        if (unitFormat != null) {
            return unitFormat.describe(Level.createLevel(range, false, Color.white));
        } else {
            if (Double.isInfinite(range.getLowerBound())) {
                return "<=" + range.getUpperBound();
            } else if (Double.isInfinite(range.getUpperBound())) {
                return ">" + range.getLowerBound();
            } else {
                return range.getLowerBound() + "-" + range.getUpperBound();
            }
        }
    }

    private AbstractVisualizationStatisticsChartImplementation createImplementation(VisualizationPropertyHelper visualizationPropertyHelper,
                                                                                    HeatmapType heatmapType, Range range, UnitFormat unitFormat) {
        if (ChartType.PIECHART.equals(chartType)) {
            return new PieChartImplementation(visualizationPropertyHelper, heatmapType, unitFormat, userDefinedChartTitle);
        } else {
            return new BarChartImplementation(visualizationPropertyHelper, heatmapType, range, unitFormat, userDefinedChartTitle);
        }
    }

    /**
     * The stylesheet is added to each scene the pane joins, once per scene. If the resource is not
     * on the classpath, getResource returns null and this fails.
     */
    public static VisualizationStatisticsView create() {
        VisualizationStatisticsView view = new VisualizationStatisticsView();
        String stylesheetUrl = VisualizationStatisticsView.class.getResource("/VisualizationStatisticsView.css")
                .toExternalForm();
        // Also creates chartPane, which updateView needs.
        view.component = view.createPaneWithoutControls();
        view.component.setPrefWidth(STATISTICS_VIEW_PREFERRED_SIZE.getWidth());
        view.component.setPrefHeight(STATISTICS_VIEW_PREFERRED_SIZE.getHeight());
        view.component.sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
                if (newValue != null && !newValue.getStylesheets().contains(stylesheetUrl)) {
                    newValue.getStylesheets().add(stylesheetUrl);
                }
            }
        });
        return view;
    }

    public BorderPane getPane() {
        return component;
    }

    public void updateView(HeatmapType heatmapType, Levels levels, VisualizationStatisticsData data, UUID uuid) {

        boolean isDiff = heatmapType.isDifferenceHeatmapType();
        Levels levelsForLabel = levels;
        UnitFormat labelUnitFormat = levelsForLabel.getUnitFormat();

        VisualizationPropertyHelper visualizationPropertyHelper = new VisualizationPropertyHelper(heatmapType);

        List<Range> ranges = data.getRanges();
        if (logger.isDebugEnabled()) {
            logger.debug("updateView has " + ranges.size() + " ranges");
        }
        Counter nonEmptyRangesCounter = new Counter();
        Optional<Range[]> firstAndLastRangeWithValues = findFirstAndLastRange(ranges, data, nonEmptyRangesCounter, levels);
        Optional<Range> maybeFirstRange = selectRange(firstAndLastRangeWithValues, 0);
        Optional<Range> maybeLastRange = selectRange(firstAndLastRangeWithValues, 1);
        // Difference heatmaps always show every range. Other heatmaps show every range only when
        // at most 10 ranges have values and at most 10 are empty. With 25 ranges of which 5 have
        // values, 20 are empty, so empty ranges may be skipped.
        boolean showAllRanges = !allowSkippingEmptyRanges(isDiff, nonEmptyRangesCounter.getValue(), ranges.size());

        // The minimum and maximum percentage over all ranges, used only by the bar chart.
        Range binaryRange = checkValueRange(data);

        if (logger.isDebugEnabled()) {
            logger.debug("first range is " + (maybeFirstRange.isPresent() ? maybeFirstRange.get() : " undefined"));
            logger.debug("last range is " + (maybeLastRange.isPresent() ? maybeLastRange.get() : " undefined"));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("allowSkippingEmptyRanges: " + !showAllRanges + " ranges with values:" + nonEmptyRangesCounter.getValue());
        }

        // Must be set before createImplementation, which reads this field. A type remembered for
        // the heatmap type wins; otherwise the helper's default decides between pie and bar.
        this.chartType = getChartTypeFor(heatmapType, visualizationPropertyHelper);
        AbstractVisualizationStatisticsChartImplementation chartImplementation = createImplementation(visualizationPropertyHelper, heatmapType, binaryRange, labelUnitFormat);
        if (logger.isDebugEnabled()) {
            logger.debug("Updating chart from ranges:" + Arrays.toString(ranges.toArray()));
        }
        // Colors come from the index in the full list, so skipping ranges with continue keeps each
        // bar's color matched to its level.
        for (int i = 0; i < ranges.size(); i++) {
            Range range = ranges.get(i);
            if (maybeFirstRange.isPresent() && range.isBelow(maybeFirstRange.get())) {                // e.g first range is "-1-0" , but we've got ranges "<-70" and "-70--60"
                // skip "<-70" and "-70--60" here
                continue;
            }
            Level level = Level.createLevel(range, false, Color.white);
            // The share basis depends on whether the "other" class is shown. With it, the basis is
            // the whole map topology when APs are simulated, otherwise slots having any value.
            // Without it, only slots whose values fall within the ranges count.
            double areaShares = (visualizationPropertyHelper.showVisualizationStatisticsOtherClassInChart() ?
                    data.hasSimulatedAPs()
                            ? data.getAreaShareOfRangeWithinMapTopology(range) // with simulated APs, share of the entire map topology
                            : data.getAreaShareOfRangeWithinSlotsHavingAnyValue(range)
                    : data.getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(range)
            );
            double areaSharePercent = 100 * areaShares; // convert ratio to percentage

            String label = label(labelUnitFormat, range);
            if (logger.isDebugEnabled()) {
                logger.debug(label + " : " + areaSharePercent + "%");
            }
            final Color rangeColor = levels.getAreaLevelColor(uuid, i);

            if (Double.isNaN(areaSharePercent)) {
                if (showAllRanges && !shouldHideEmptyRange(range)) {
                    chartImplementation.addToSeriesData(0, label, range, rangeColor, level);
                }
            } else {
                // Non-zero shares are always plotted. Zero and NaN shares are plotted as 0 only
                // when all ranges are shown and the range is not a unit-width open range.
                if (Math.abs(areaSharePercent) > EPSILON || (showAllRanges && !shouldHideEmptyRange(range))) {
                    chartImplementation.addToSeriesData(areaSharePercent, label, range, rangeColor, level);
                }
            }
            // The last non-empty range is still plotted before stopping, so only later ranges are
            // dropped.
            if (maybeLastRange.isPresent() && range.equals(maybeLastRange.get())) {                // e.g last range is "79-80", but we've got ranges "79-80" and ">80"
                // skip ">80" here
                break;
            }
        }
        if (visualizationPropertyHelper.showVisualizationStatisticsOtherClassInChart()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Showing class-other for heatmap:" + heatmapType.getName());
            }
            // Added after the loop, so the "other" class comes after all ranges.
            chartImplementation.addOther();
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Class-other is disabled for heatmap:" + heatmapType.getName());
            }
        }
        chartImplementation.updateLabelsColorsAndAddTooltips(ranges, levelsForLabel, uuid);

        // Replaces any previous chart. chartPane is null after cleanup, so this must not run
        // afterwards.
        chartPane.getChildren().clear();
        chartPane.getChildren().add(chartImplementation.getChart());
    }

    /**
     * True for ranges exclusive at both ends and exactly 1 wide, such as (-61, -60).
     */
    private boolean shouldHideEmptyRange(Range range) {
        if (!range.isLowerBoundInclusive() && !range.isUpperBoundInclusive() && Math.abs(range.getUpperBound() - range.getLowerBound() - 1.0) < EPSILON) {
            // if range looks like (range.a - 1, range.a) then skip it
            return true;
        }
        return false;
    }

    /**
     * Empty unless the array holds exactly two entries.
     */
    private Optional<Range> selectRange(Optional<Range[]> rangesOptional, int pos) {
        if (rangesOptional.isPresent()) {
            Range[] ranges = rangesOptional.get();
            if (ranges != null && ranges.length == 2) {
                return Optional.ofNullable(ranges[pos]);
            }
        }
        return Optional.empty();
    }

    private boolean allowSkippingEmptyRanges(boolean isDiff, int nonZeroValues, int correctRangesSize) {
        if (isDiff) {
            return false;
        } else {
            return nonZeroValues > 10 || ((correctRangesSize - nonZeroValues) > 10);
        }
    }

    private Range checkValueRange(VisualizationStatisticsData data) {
        MinMaxCalculator mm = new MinMaxCalculator();
        final List<Range> ranges = data.getRanges();
        for (Range range : ranges) {
            double areaShares = data.getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(range);
            double areaSharePercent = 100 * areaShares; // convert ratio to percentage
            mm.update(areaSharePercent);
        }
        return new RangeImp(mm.getMinValue(), mm.getMaxValue());
    }

    /**
     * Emptiness is judged by the share of the whole map topology, whatever share is plotted later.
     * NaN or values at most EPSILON count as empty. The counter grows once per non-empty range.
     * The result is empty when no range has a value.
     */
    private Optional<Range[]> findFirstAndLastRange(List<Range> ranges, VisualizationStatisticsData data, Counter counter, Levels levels) {
        Range firstRange = null;
        Range lastRange = null;
        if (ranges != null) {
            for (Range range : ranges) {
                double areaShares = data.getAreaShareOfRangeWithinMapTopology(range);
                if (!Double.isNaN(areaShares) && areaShares > EPSILON) {
                    counter.update(1);
                    lastRange = range;
                    if (firstRange == null) {
                        firstRange = range;
                    }
                }
            }
        }
        if (firstRange == null || lastRange == null) {
            return Optional.empty();
        }
        return Optional.of(new Range[]{firstRange, lastRange});
    }

    public BorderPane createPaneWithoutControls() {
        BorderPane panel = new BorderPane();
        chartPane = new StackPane();
        chartPane.getStyleClass().add("popup-background-white");
        panel.setCenter(chartPane);
        panel.setPrefSize(STATISTICS_VIEW_PREFERRED_SIZE.getWidth(), STATISTICS_VIEW_PREFERRED_SIZE.getHeight());
        return panel;
    }

    public void setUseTitle(String useTitle) {
        this.userDefinedChartTitle = Optional.of(useTitle);
    }

    public void cleanup() {
        component = null;
        chartPane = null;
    }

    /**
     * Statistics are gathered on the calling thread, and the view update is posted to the JavaFX
     * thread. The type and levels are read now, so the update uses the values current at this
     * call.
     */
    void updateForHeatmap(HeatmapSystem heatmapSystem) {
        if (logger.isDebugEnabled()) {
            logger.debug("Visualization ready, showing statistics");
        }
        VisualizationStatisticsDataProvider statProvider = heatmapSystem.getHeatmapStatisticsPublisher().getStatistics();
        // Without a selected or largest area, the default area id is used.
        UUID currentlySelectedId = heatmapSystem.getAreaSelectionProvider().getCurrentlySelectedAreaOrLargest().isPresent()
                ? heatmapSystem.getAreaSelectionProvider().getCurrentlySelectedAreaOrLargest().get().getUuid() : Levels.DEFAULT_AREA_ID;
        VisualizationStatisticsData statistics = getStatistics(statProvider, heatmapSystem.getTypeSelection().getSelectedObject().getName(),
                heatmapSystem.getRequirementGrayoutState().getActiveFrequencyBands(), heatmapSystem.getAreaSelectionProvider(), currentlySelectedId);
        // Identity check: getStatistics turns a null result into EMPTY, and EMPTY skips the
        // update.
        if (statistics != VisualizationStatistics.EMPTY) {
            HeatmapType selectedType = heatmapSystem.getTypeSelection().getSelectedObject();
            Levels levels = heatmapSystem.getHeatmapPublisher().getValue().getLevels();
            Platform.runLater(() -> {
                updateView(selectedType, levels, statistics, currentlySelectedId);
            });
        }
    }

    private VisualizationStatisticsData getStatistics(VisualizationStatisticsDataProvider dataProvider, String heatmapTypeName,
                                                      Collection<FrequencyBand> requirementActiveFrequencyBands,
                                                      UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider, UUID uuid) {
        // The band is named in the title only when exactly one band is active.
        final boolean oneBandSelected = requirementActiveFrequencyBands.size() == 1;

        VisualizationStatisticsData statistics;
        // Map-wide statistics are used for the null id or when no area is selected; otherwise
        // statistics for the given area. The title is set as a side effect.
        if (NullUuid.isNull(uuid) || userDefinedAreaSelectionProvider.getSelectedAreasOrLargest().isEmpty()) {
            statistics = dataProvider.getMapStatistics();
            if (oneBandSelected) {
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForHeatmapAtBand"),
                        heatmapTypeName, requirementActiveFrequencyBands.iterator().next().describe()));
            } else {
                setUseTitle(heatmapTypeName);
            }
        } else {
            statistics = dataProvider.getAreaStatistics(uuid);
            // The id must belong to one of the selected areas; otherwise get() throws
            // NoSuchElementException.
            String areaName = userDefinedAreaSelectionProvider.getSelectedAreasOrLargest().stream().filter(area -> area.getId().toUuid().equals(uuid)).findFirst().get().getName();
            if (oneBandSelected) {
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForAreaAtBand"),
                        heatmapTypeName, areaName, requirementActiveFrequencyBands.iterator().next().describe()));

            } else {
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForArea"), heatmapTypeName,
                        areaName));
            }
        }
        if (statistics == null) {
            statistics = VisualizationStatistics.EMPTY;
        }
        return statistics;
    }
}
