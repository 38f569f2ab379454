/*
 * Shows up to three top capacity-requirement areas. Each area gets a name label with per-band
 * states and one line chart per known Wi-Fi band, tracking three capacity metrics across
 * iterations. createPane builds the grid and a map from (rank, band) to its AreaBandSeries once.
 * updateViews then reads the iteration history and the ranked area ids from the shared debug data
 * and pushes values into those same series. Labels use only the last iteration, while charts
 * replot the whole history on each update; reset clears the charts but leaves the labels as they
 * are.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData.AreaCapacityDebugSummary;
import com.sellenia.planning.api.util.IterationDebugViewControls;
import com.sellenia.planning.api.util.IterationDebugViewControls.AbstractIterationDataView;
import com.sellenia.planning.api.util.IterationDebugViewControls.GenericIterationDataView;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.util.Counter;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.visualization.TechnologyAtBand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class CapacityChartPane implements DebugChartPane {

    /**
     * Shared debug data, read afresh on every update; the pane never writes to it.
     */
    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;

    private final Node node;
    /**
     * Keyed by rank 1..3 and band; filled once in createPane and only read afterwards by updates
     * and reset.
     */
    private Map<DiverseObjectPair<Integer, TechnologyAtBand>, AreaBandSeries> topAreaBandSeriesMap = new HashMap<>();
    /**
     * Resolves an area id to its display text; applied to each ranked id on update.
     */
    private Function<UUID, String> areaNameFunction;
    /**
     * The label for rank r sits at index r-1 and in grid column r.
     */
    private List<Label> topAreaLabelList;

    public CapacityChartPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls, Function<UUID, String> areaNameFunction) {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        this.areaNameFunction = areaNameFunction;

        // Built in the constructor so the series map and label list exist before any updateViews
        // or reset call.
        node = createPane();
    }

    public Node getNode() {
        return node;
    }

    private Node createPane() {
        GridPane gridPane = new GridPane();

        Label topArea1 = new Label("?");
        Label topArea2 = new Label("?");
        Label topArea3 = new Label("?");

        // Fixed-size list indexed by rank minus one, matching the columns used below.
        topAreaLabelList = Arrays.asList(topArea1, topArea2, topArea3);
        gridPane.add(topArea1, 1, 1);
        gridPane.add(topArea2, 2, 1);
        gridPane.add(topArea3, 3, 1);
        for (int i = 1; i <= 3; i++) {
            // Effectively final copy of the loop index so the lambda can capture it; it serves as
            // both the rank and the grid column.
            final int area = i;
            // The lambda cannot assign a captured local int, so the row position is kept in a
            // Counter that is advanced after each band.
            Counter bandCounter = new Counter(1);
            TechnologyAtBand.KNOWN_WIFI_VALUES.forEach(technology -> {
                AreaBandSeries areaBandSeries = new AreaBandSeries(area, technology);
                topAreaBandSeriesMap.put(new DiverseObjectPair<>(area, technology), areaBandSeries);
                gridPane.add(areaBandSeries.getNode(), area, bandCounter.getValue() + 1);
                bandCounter.update(1);
            });
        }
        return gridPane;
    }

    @Override
    public void updateViews() {
        updateAreaCapacityStateViews();
    }

    private void updateAreaCapacityStateViews() {
        // A null history means there is nothing to show, so labels and charts keep their current
        // contents.
        List<Map<String, AbstractIterationDataView>> iterationViews = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();
        if (iterationViews == null) {
            return;
        }
        List<UUID> topAreaIds = assistedPlanningDebugViewControls.capacityTopRequirementAreas.get();
        if (topAreaIds == null || topAreaIds.isEmpty()) {
            return;
        }
        // Only ranks up to the list size are refreshed. With two ids, rank 3's label and charts
        // keep whatever they showed before.
        for (int i = 1; i <= Math.min(3, topAreaIds.size()); i++) {
            UUID areaId = topAreaIds.get(i-1);
            // With an empty history the label is just the area name; otherwise the band states of
            // the most recent iteration are appended.
            String label = areaNameFunction.apply(areaId) + (iterationViews.isEmpty()
                    ? ""
                    : getBandStates(iterationViews.get(iterationViews.size()-1), areaId));
            topAreaLabelList.get(i-1).setText(label);

            final int area = i;
            TechnologyAtBand.KNOWN_WIFI_VALUES.forEach(technology -> {
                DiverseObjectPair<Integer, TechnologyAtBand> key = new DiverseObjectPair<>(area, technology);
                AreaBandSeries areaBandSeries = topAreaBandSeriesMap.get(key);
                // Each chart receives the whole history and is fully replotted rather than
                // appended to.
                areaBandSeries.updateView(areaId, technology, iterationViews);
            });
        }
    }

    /**
     * Looks up the area's summary in one iteration's view map under capacityAreaSummary and
     * renders " band:state" for each known Wi-Fi band, using "?" where the summary holds no state.
     * For example, states OK and missing give " A:OK B:?", where A and B are the bands' describe()
     * texts. It returns an empty string when the view is absent, of another type, or has no entry
     * for the area.
     */
    private String getBandStates(Map<String, AbstractIterationDataView> fromIteration, UUID areaId) {
        AbstractIterationDataView view = fromIteration.getOrDefault("capacityAreaSummary", IterationDebugViewControls.EMPTY_VIEW);
        if (view instanceof GenericIterationDataView) {
            // Unchecked cast; the data is read as a map keyed by area id, the same way getValue
            // reads it.
            Map<UUID, AreaCapacityDebugSummary> valueMap = ((GenericIterationDataView<Map<UUID, AreaCapacityDebugSummary>>)view).data;
            AreaCapacityDebugSummary areaCapacityDebugSummary = valueMap.get(areaId);
            if (areaCapacityDebugSummary != null) {
                StringBuilder sb = new StringBuilder();
                TechnologyAtBand.KNOWN_WIFI_VALUES.forEach(technology -> {
                    String bandState = areaCapacityDebugSummary.bandStateMap.getOrDefault(technology, "?");
                    sb.append(" ");
                    sb.append(technology.getFrequencyBand().describe());
                    sb.append(":");
                    sb.append(bandState);
                });
                return sb.toString();
            }
        }
        return "";
    }

    @Override
    public String getName() {
        return "Capacity Areas";
    }

    @Override
    public void reset() {
        // Clears only the chart series; the area labels keep their text.
        topAreaBandSeriesMap.values().forEach(AreaBandSeries::reset);
    }

    /**
     * Returns a resolver from an area id to the name of the capacity-related area in the domain's
     * repository, looked up on each call. A null id, or an id with no stored area, yields "?".
     */
    public static Function<UUID, String> getAreaId2NameFunction(SiteSurveyDomain siteSurveyDomain) {
        return areaId -> {
            if (areaId != null) {
                CapacityRelatedArea area = siteSurveyDomain.getCapacityRelatedAreaRepository().get(new ID(areaId));
                if (area != null) {
                    return area.getName();
                }
            }
            return "?";
        };
    }

    /**
     * One line chart for a single rank and band, holding three series that are created once; each
     * update replaces their data lists.
     */
    static class AreaBandSeries {

        Series<Number, Number> areaCapacityOkShareChartSeries = new Series<>();
        Series<Number, Number> areaMinChannelEfficiencyChartSeries = new Series<>();
        Series<Number, Number> areaAvgAssociationChannelUsageChartSeries = new Series<>();

        private Node node;

        /**
         * The title reads, for example, "TopArea:2 at " followed by the band's string form. Series
         * names are given in the same order as the series list.
         */
        AreaBandSeries(int rank, TechnologyAtBand band) {
            this.node = DebugChartUtil.createGenericLineChartView(
                    "TopArea:" + rank + " at " + band,
                    "Iteration", "Value",
                    Arrays.asList(areaCapacityOkShareChartSeries, areaMinChannelEfficiencyChartSeries, areaAvgAssociationChannelUsageChartSeries),
                    Arrays.asList("okShare", "channelEfficiency", "assocChannelUsage"));
        }

        public Node getNode() {
            return node;
        }

        public void reset() {
            // Installs an unmodifiable empty list; this works because updates always replace the
            // data through setData instead of adding to the current list.
            areaAvgAssociationChannelUsageChartSeries.setData(FXCollections.emptyObservableList());
            areaMinChannelEfficiencyChartSeries.setData(FXCollections.emptyObservableList());
            areaCapacityOkShareChartSeries.setData(FXCollections.emptyObservableList());
        }

        /**
         * Computes each metric per iteration, defaulting to 0.0, then regroups the values into one
         * row per iteration in series order. For example, two iterations give
         * [[ok1,eff1,use1],[ok2,eff2,use2]], plotted at x=1 and x=2.
         */
        public void updateView(UUID areaId, TechnologyAtBand technology, List<Map<String, AbstractIterationDataView>> iterationViews) {
            List<Double> okShareList = iterationViews.stream()
                    .map(iterationMap -> getValue(areaId, iterationMap, summary -> summary.areaCapacityOkShare.get(technology), 0.0))
                    .collect(Collectors.toList());
            List<Double> minEfficiencyList = iterationViews.stream()
                    .map(iterationMap -> getValue(areaId, iterationMap, summary -> summary.areaMinChannelEfficiency.get(technology), 0.0))
                    .collect(Collectors.toList());
            // A band missing from the stats falls back to VarianceMinMax.EMPTY; a non-finite
            // average is replaced by the default in getValue.
            List<Double> avgAssociationUsageList = iterationViews.stream()
                    .map(iterationMap -> getValue(areaId, iterationMap, summary -> summary.areaTargetAssociationChannelUsageStats.getOrDefault(technology, VarianceMinMax.EMPTY).getAverage(), 0.0))
                    .collect(Collectors.toList());

            List<List<Double>> valuesPerIteration = new ArrayList<>();

            for (int i = 0; i < iterationViews.size(); i++) {
                valuesPerIteration.add(
                        Arrays.asList(
                                okShareList.get(i),
                                minEfficiencyList.get(i),
                                avgAssociationUsageList.get(i)
                        ));
            }

            // Row entries are matched to series by position, so this order must stay the same as
            // in each row above.
            DebugChartUtil.updateNumberListGenericLineChart(valuesPerIteration,
                    Arrays.asList(
                            areaCapacityOkShareChartSeries,
                            areaMinChannelEfficiencyChartSeries,
                            areaAvgAssociationChannelUsageChartSeries)
            );

        }

        /**
         * Same lookup as getBandStates, but it extracts one number through valueFunction. It
         * returns defaultValue when the view is absent or of another type, when the area has no
         * summary, or when the value is null or non-finite.
         */
        private double getValue(UUID areaId, Map<String, AbstractIterationDataView> iterationMap, Function<AreaCapacityDebugSummary, Double> valueFunction, double defaultValue) {
            AbstractIterationDataView view = iterationMap.getOrDefault("capacityAreaSummary", IterationDebugViewControls.EMPTY_VIEW);
            if (view instanceof GenericIterationDataView) {
                Map<UUID, AreaCapacityDebugSummary> valueMap = ((GenericIterationDataView<Map<UUID, AreaCapacityDebugSummary>>)view).data;
                AreaCapacityDebugSummary areaCapacityDebugSummary = valueMap.get(areaId);
                if (areaCapacityDebugSummary != null) {
                    // The value is kept boxed so that a missing band entry arrives as null and is
                    // caught here rather than failing on unboxing.
                    Double value = valueFunction.apply(areaCapacityDebugSummary);
                    if (value != null && Double.isFinite(value)) {
                        return value;
                    }
                }
            }
            return defaultValue;
        }
    }
}
