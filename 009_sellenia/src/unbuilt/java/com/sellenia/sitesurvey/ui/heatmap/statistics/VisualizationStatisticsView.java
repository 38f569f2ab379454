/*
 * Shows what share of the area falls into each value range of the active heatmap, as a bar or pie
 * chart inside a pane with a header. The entry point, updateForHeatmap, picks map or area
 * statistics and sets the chart title on the calling thread, then schedules emptyView or
 * updateView on the JavaFX thread. updateView trims leading and trailing ranges that have no area,
 * chooses which area-share measure to use, skips empty ranges when there are many, and feeds each
 * kept range to a chart implementation before swapping that chart into the centre pane. create
 * must run first, since it builds the header and chart pane that the update methods draw into.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.Counter;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.FrequencyBand;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationStatisticsView {

    /**
     * Enumeration for chart type differentiation
     *
     */
    enum ChartType {
        PIECHART, BARCHART
    }

    /**
     * Tolerance for treating a value as zero; it is applied to fractions in findFirstAndLastRange,
     * to percentages in updateView, and to range widths in shouldHideEmptyRange.
     */
    private static final double EPSILON = 1.0e-6;

    public Logger logger = LoggerFactory.getLogger("com.sellenia.sitesurvey.ui.heatmap.statistics");

    /**
     * Resolved once, when the class loads, so a later locale change won't alter this text.
     */
    private static final String NO_STATISTICS_TEXT = Messages.getString("VisualizationDetailsView.NoData");

    private BorderPane component;

    private Optional<String> userDefinedChartTitle = Optional.empty();

    private InspectorHeader header;

    private StackPane chartPane;
    /**
     * Overwritten at the start of each updateView and then read by createImplementation, so it
     * must be set before the chart is built.
     */
    private ChartType chartType = ChartType.BARCHART;

    private Map<HeatmapType, ChartType> currentHeatmapChartTypeMap = new HashMap<>();

    /**
     * A type stored in the map for this heatmap wins; otherwise the property helper's default
     * decides between pie and bar.
     */
    private ChartType getChartTypeFor(HeatmapType heatmapType, VisualizationPropertyHelper propHelper) {
        ChartType type = currentHeatmapChartTypeMap.get(heatmapType);
        if (type == null) {
            if (propHelper.isDefaultChartTypePie()) {
                type = ChartType.PIECHART;
            } else {
                type = ChartType.BARCHART;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ChartType requested for HeatmapType:" + heatmapType.getName() + " result:" + type);
        }
        return type;
    }

    /**
     * With no unit format, builds plain text from the raw bounds, for example a range with lower
     * bound negative infinity and upper bound 5.0 becomes "<=5.0". When a format is given, pie
     * charts get the verbose description and bar charts the short one.
     */
    private static String label(UnitFormat unitFormat, final Range range, boolean detail) {
        if (unitFormat != null) {
            final Level level = Level.createLevel(range, false, Color.white);
            return detail ? unitFormat.describeVerbosely(level) : unitFormat.describeWithoutAbbrev(level);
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

    /**
     * Only the bar chart receives the min/max range of area shares, which checkValueRange
     * computes; both variants share the user title and the header label, so they can write into
     * the header.
     */
    private AbstractVisualizationStatisticsChartImplementation createImplementation(
            VisualizationPropertyHelper propHelper, HeatmapType heatmapType, Range statisticsValueRange,
            UnitFormat unitFormat) {
        if (ChartType.PIECHART.equals(chartType)) {
            return new PieChartImplementation(propHelper, heatmapType, unitFormat, userDefinedChartTitle,
                    header.getHeaderLabel());
        }
        return new BarChartImplementation(propHelper, heatmapType, statisticsValueRange, unitFormat, userDefinedChartTitle,
                header.getHeaderLabel());
    }

    /**
     * The scene listener is attached only after the pane exists, so the stylesheet is added once
     * the pane is placed in a scene rather than at construction time.
     */
    public static VisualizationStatisticsView create() {
        final VisualizationStatisticsView viewInstance = new VisualizationStatisticsView();

        String cssFileName = JavaFXStyle.class.getResource("stylesheets/VisualizationStatisticsView.css").toExternalForm();
        viewInstance.component = viewInstance.createPaneWithoutControls();
        viewInstance.component.sceneProperty()
                .addListener(new SceneStylesheetListener(cssFileName));
        return viewInstance;
    }

    public BorderPane getPane() {
        return component;
    }

    /**
     * Clears the chart and header text and shows a single "no data" label instead.
     */
    public void emptyView() {
        chartPane.getChildren().clear();

        header.getHeaderLabel().setText("");

        Label noData = new Label(NO_STATISTICS_TEXT);
        JavaFXStyle.styleLabel(noData);

        chartPane.getChildren().add(noData);
    }

    /**
     * areaId selects per-area level colours only when exactly one area is selected; with zero or
     * several areas it falls back to the default area's colours.
     */
    public void updateView(HeatmapType heatmapType, Levels levels,
            VisualizationStatisticsData data, Set<UUID> selectedAreaIds) {
        UUID areaId = Levels.DEFAULT_AREA_ID;
        if (selectedAreaIds.size() == 1) {
            areaId = selectedAreaIds.iterator().next();
        }
        boolean differenceHeatmap = heatmapType.isDifferenceHeatmapType();
        Levels localLevels = levels;
        UnitFormat unitFormat = localLevels.getUnitFormat();

        VisualizationPropertyHelper propHelper = new VisualizationPropertyHelper(heatmapType);
        final List<Range> ranges = data.getRanges();

        if (logger.isDebugEnabled()) {
            logger.debug("updateView has " + ranges.size() + " ranges");
        }

        final Counter valuedRangeCounter = new Counter();
        // Also counts, through valuedRangeCounter, how many ranges hold area, which the skipping
        // decision below depends on.
        final Optional<Range[]> firstAndLastRange = findFirstAndLastRange(ranges, data, valuedRangeCounter, levels);

        Optional<Range> firstRange = selectRange(firstAndLastRange, 0);
        Optional<Range> lastRange = selectRange(firstAndLastRange, 1);
        boolean skipEmptyLevels = allowSkippingEmptyRanges(differenceHeatmap, valuedRangeCounter.getValue(),
                ranges.size());

        final Range statisticsValuesRange = checkValueRange(data);

        if (logger.isDebugEnabled()) {
            logger.debug("first range is " + (firstRange.isPresent() ? firstRange.get() : " undefined"));
            logger.debug("last range is " + (lastRange.isPresent() ? lastRange.get() : " undefined"));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("allowSkippingEmptyRanges: " + skipEmptyLevels + " ranges with values:"
                    + valuedRangeCounter.getValue());
        }
        // Check if default chart type is to be use, or previously used choice
        // remembered
        this.chartType = getChartTypeFor(heatmapType, propHelper);
        final AbstractVisualizationStatisticsChartImplementation chartImpl = createImplementation(propHelper,
                heatmapType, statisticsValuesRange, unitFormat);

        if (logger.isDebugEnabled()) {
            logger.debug("Updating chart from ranges:" + Arrays.toString(ranges.toArray()));
        }
        // The index i is the range's position in the full list, not among kept ranges, so the
        // colour lookup below stays aligned with the levels even when earlier ranges are skipped.
        for (int i = 0; i < ranges.size(); i++) {
            Range range = ranges.get(i);
            // Ranges below the first range that holds area are dropped; if no range holds area at
            // all, every range is processed.
            if (!firstRange.isPresent() || (!range.isBelow(firstRange.get()))) {
                final Level level = Level.createLevel(range, false, Color.white);

                final double areaShareOfRange;
                // With the "other" class shown, shares are measured against the whole map topology
                // when access points are simulated, or against every slot with any value; without
                // it, against slots whose values fall inside the ranges, so the kept ranges alone
                // sum to the whole.
                if (propHelper.showVisualizationStatisticsOtherClassInChart()) {
                    if (data.hasSimulatedAPs()) {
                        areaShareOfRange = data.getAreaShareOfRangeWithinMapTopology(range);
                    } else {
                        areaShareOfRange = data.getAreaShareOfRangeWithinSlotsHavingAnyValue(range);
                    }
                } else {
                    areaShareOfRange = data.getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(range);
                }

                // Converts the fraction to a percentage; a fraction of 0.25 becomes 25.0.
                final double areaShare = 100.0 * areaShareOfRange;

                final String rangeLabel = label(unitFormat, range, chartType == ChartType.PIECHART);

                if (logger.isDebugEnabled()) {
                    logger.debug(rangeLabel + " : " + areaShare + "%");
                }
                final Color predefinedLevelColor = levels.getAreaLevelColor(areaId, i);

                // A non-zero share is always added; a zero or NaN share is added, as 0 in the NaN
                // case, only when skipping is off and the range isn't one of the narrow open
                // ranges that shouldHideEmptyRange hides.
                if (!Double.isNaN(areaShare)) {
                    if (Math.abs(areaShare) > EPSILON || (!skipEmptyLevels && !shouldHideEmptyRange(range))) {
                        chartImpl.addToSeriesData(areaShare, rangeLabel, range, predefinedLevelColor, level);
                    }
                } else if (!skipEmptyLevels && !shouldHideEmptyRange(range)) {
                    chartImpl.addToSeriesData(0d, rangeLabel, range, predefinedLevelColor, level);
                }

                // Processing stops at the last range that holds area, so trailing empty ranges
                // never appear.
                if (lastRange.isPresent() && range.equals(lastRange.get())) {
                    // Doesn't process the ranges beyond last range with at
                    // least some area
                    break;
                }
            }
        }

        if (propHelper.showVisualizationStatisticsOtherClassInChart()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Showing class-other for heatmap:" + heatmapType.getName());
            }
            // Added after all ranges so the "other" slice or bar comes last.
            chartImpl.addOther();
        } else if (logger.isDebugEnabled()) {
            logger.debug("Class-other is disabled for heatmap:" + heatmapType.getName());
        }

        // Colours and tooltips are applied over the full ranges list and levels, after all series
        // data exist.
        chartImpl.updateLabelsColorsAndAddTooltips(ranges, localLevels, areaId);

        chartPane.getChildren().clear();
        chartPane.getChildren().add(chartImpl.getChart());
    }

    /**
     * For example, the open range (3, 4) has width 1 and is hidden when empty, while [3, 4) is
     * kept because its lower bound is inclusive.
     */
    private boolean shouldHideEmptyRange(Range range) {
        // Hides ranges open at both ends whose width is one unit
        if (!range.isLowerBoundInclusive() && !range.isUpperBoundInclusive() && Math.abs(range.getUpperBound() - range.getLowerBound() - 1) < EPSILON) {
            return true;
        }
        return false;
    }

    /**
     * Returns empty unless the optional holds a two-element array; index 0 gives the first range
     * and index 1 the last.
     */
    private Optional<Range> selectRange(Optional<Range[]> firstAndLastRange, int index) {
        if (firstAndLastRange.isPresent()) {
            Range[] ranges = firstAndLastRange.get();
            if (ranges != null && ranges.length == 2) {
                return Optional.ofNullable(ranges[index]);
            }
        }
        return Optional.empty();
    }

    private boolean allowSkippingEmptyRanges(boolean differenceHeatmap, int valuedRangeCount, int rangeSize) {
        if (differenceHeatmap) {
            // Difference heatmaps always keep every range
            return false;
        } else {
            // Allow skipping empty levels only when there are many ranges with or without values
            return valuedRangeCount > 10 || (rangeSize - valuedRangeCount) > 10;
        }
    }

    /**
     * Spans the smallest to largest percentage share over all ranges, measured within slots whose
     * values fall inside the ranges; shares of 0.1 and 0.4 give a range from 10 to 40.
     */
    private Range checkValueRange(VisualizationStatisticsData data) {
        MinMaxCalculator mm = new MinMaxCalculator();
        for (Range range : data.getRanges()) {
            double shareOfRange = 100.0 * data.getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(range);
            mm.update(shareOfRange);
        }
        return new RangeImp(mm.getMinValue(), mm.getMaxValue());
    }

    /**
     * Uses the map-topology share regardless of the "other" setting, so first and last are chosen
     * by share of the whole map. NaN and near-zero shares don't count; a null list or no range
     * with area gives empty.
     */
    private Optional<Range[]> findFirstAndLastRange(final List<Range> ranges, VisualizationStatisticsData data, Counter rangeCounter, Levels levels) {
        Range first = null;
        Range last = null;
        if (ranges != null) {
            for (Range range : ranges) {
                final double areaShareOfRange = data.getAreaShareOfRangeWithinMapTopology(range);
                if (!Double.isNaN(areaShareOfRange) && areaShareOfRange > EPSILON) {
                    rangeCounter.update(1);
                    last = range;
                    if (first == null) {
                        first = range;
                    }
                }
            }
        }
        if (first != null && last != null) {
            return Optional.of(new Range[] { first, last });
        }
        return Optional.empty();
    }

    /**
     * Besides returning the pane, it replaces the header and chartPane fields, which every later
     * update writes into.
     */
    public BorderPane createPaneWithoutControls() {

        final BorderPane component = new BorderPane();
        component.getStyleClass().add("color-component");

        header = new InspectorHeader("");
        // Binding keeps the header as wide as the pane when it resizes.
        header.prefWidthProperty().bind(component.widthProperty());

        component.setTop(header);

        chartPane = new StackPane();
        chartPane.setAlignment(Pos.CENTER);

        component.setCenter(chartPane);

        return component;

    }

    /**
     * Set a user defined title to be used in chart
     */
    public void setUseTitle(String userDefinedTitle) {
        // The title is read only when the next chart is built in updateView, so it must be set
        // before that call.
        this.userDefinedChartTitle = Optional.of(userDefinedTitle);
    }

    /**
     * After this, emptyView and updateView cannot be used, because chartPane is null; the header
     * object itself is kept.
     */
    public void cleanup() {
        header.setHeaderText("");
        component = null;
        chartPane = null;
    }

    @SuppressWarnings("unchecked")
    void updateForHeatmap(HeatmapSystem heatmapSystem, UserDefinedAreaSelectionService areaSelection) {
        if (logger.isDebugEnabled()) {
            logger.debug("Visualization ready, showing statistics");
        }
        // Nothing on the JavaFX scene is touched here directly; each branch hands its work to the
        // JavaFX thread.
        if (heatmapSystem.getHeatmapState().getActiveHeatmap().isEmpty()) {
            JavaFXUtil.runLaterInJfxThread(this::emptyView);
        } else {

            final VisualizationStatisticsDataProvider statisticsData = heatmapSystem
                    .getHeatmapState().getActiveHeatmap().getVisualizationStatisticsData();
            // Uses the selected areas, or all areas when none are selected, so an empty set arises
            // only when there are no areas at all.
            final Set<UUID> areaIds = areaSelection.getSelectedAreasOrAll().stream()
                    .map(UserDefinedArea::getUuid).collect(Collectors.toSet());
            // Runs on the calling thread and sets the chart title as a side effect, before
            // updateView is queued.
            final VisualizationStatisticsData stats = getStatistics(statisticsData,
                    heatmapSystem.getTypeSelection().getSelectedObject().getName(),
                    heatmapSystem.getRequirementGrayoutState().getActiveFrequencyBands(), areaSelection,
                    areaIds);

            final HeatmapType heatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
            final Levels levels = heatmapSystem.getHeatmapState().getActiveHeatmap().getLevels();

            // The captured type, levels and statistics are fixed now, so a selection change before
            // the queued call runs won't alter this update.
            JavaFXUtil.runLaterInJfxThread(() -> updateView(heatmapType, levels, stats, areaIds));
        }
    }

    private VisualizationStatisticsData getStatistics(VisualizationStatisticsDataProvider statsData,
            String heatmapName, Collection<FrequencyBand> frequencyBands,
            UserDefinedAreaSelectionService areaSelection, Set<UUID> areaIds) {
        VisualizationStatisticsData stats;
        boolean singleFrequencyBand = frequencyBands.size() == 1;
        // An empty id set selects whole-map statistics; otherwise statistics for the given areas
        // are combined.
        if (areaIds.isEmpty()) {
            stats = statsData.getMapStatistics();
            // Use locale settings for formatting
            if (singleFrequencyBand) {
                // The band name is added to the title only when exactly one frequency band is
                // active.
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForHeatmapAtBand"), heatmapName, frequencyBands.iterator().next().describe()));
            } else {
                setUseTitle(heatmapName);

            }
        } else {
            stats = statsData.getAreaStatisticsForMultipleAreas(areaIds);
            Set<UserDefinedArea> useageAreas = areaSelection.getSelectedAreasOrAll();
            // A single area is named in the title; several areas get a generic label.
            String areaName = (useageAreas.size() == 1) ? useageAreas.iterator().next().getName() : Messages.getString("VisualizationStatisticsView.MultipleAreas");
            // Use locale settings for formatting
            if (singleFrequencyBand) {
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForAreaAtBand"), heatmapName, areaName, frequencyBands.iterator().next().describe()));
            } else {
                setUseTitle(MessageFormat.format(Messages.getString("VisualizationStatisticsView.ForArea"), heatmapName, areaName));

            }
        }

        // A null result from the provider is replaced by the empty statistics object, so
        // updateView never receives null.
        if (stats == null) {
            stats = VisualizationStatistics.EMPTY;
        }

        return stats;
    }
}
