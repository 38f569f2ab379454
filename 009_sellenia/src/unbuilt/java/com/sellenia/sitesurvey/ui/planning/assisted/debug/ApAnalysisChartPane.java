/*
 * Debug pane charting access-point statistics from the shared debug data: the AP count per
 * iteration, a bar chart of the current AP weights, and the average, minimum and maximum distance
 * from a client to its closest AP per iteration. updateViews first refreshes the weight bars from
 * apWeightMapProperty, then the two iteration charts from iterationViewsProperty, and skips any
 * source that is null. reset empties every series and replaces the id manager.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.model.AccessPointID;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.sitesurvey.project.idmanager.IdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.GridPane;

public class ApAnalysisChartPane implements DebugChartPane {


    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;
    private XYChart.Series<Number, Number> numApsChartSeries;
    private DebugChartUtil.VarianceMinMaxChartSeries minApDistChartSeries;
    private XYChart.Series<String, Number> apWeightChartSeries;
    /**
     * Gives each AP the label shown on the bar chart's category axis; replaced on reset, which
     * drops earlier assignments.
     */
    private IdManager<UUID> chartApIdManager = new IdManager<>();

    private final Node node;

    ApAnalysisChartPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls) {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;

        node = createPane();
    }

    @Override
    public Node getNode() {
        return node;
    }

    private Node createPane() {
        GridPane gridPane = new GridPane();

        gridPane.add(DebugChartUtil.createGenericLineChartView("Number of APs at iteration", "Iteration", "Count",
                Arrays.asList(numApsChartSeries = new XYChart.Series<>()),
                Arrays.asList("AP count")), 1, 1);

        gridPane.add(DebugChartUtil.createGenericBarChartView("AP Weights", "AP", "w",
                Arrays.asList(apWeightChartSeries = new XYChart.Series<>()), Arrays.asList("Average", "Min", "Max")), 1, 2);

        // This chart uses a variance/min/max series holder instead of a plain series, and has its
        // own reset method.
        gridPane.add(DebugChartUtil.createGenericAvgMinMaxLineChartView("Client closest AP distance statistics at iteration", "Iteration", "m",
                minApDistChartSeries = new DebugChartUtil.VarianceMinMaxChartSeries()), 1, 3);

        return gridPane;
    }

    /**
     * Rebuilds the bar data from the latest weight map. A null map leaves the chart unchanged.
     */
    private void updateWeightHistogram() {
        Map<AccessPointID, ? extends Number> weightsRaw = assistedPlanningDebugViewControls.apWeightMapProperty.get();
        if (weightsRaw == null) {
            return;
        }
        // Sorting the ids keeps the bar order stable from one update to the next.
        var weightsSorted = new ArrayList<>(weightsRaw.keySet());
        Collections.sort(weightsSorted);
        List<XYChart.Data<String, Number>> chartData = new ArrayList<>();
        for (var apId : weightsSorted) {
            var chartApId = chartApIdManager.getId(apId.toLong());
            // The weight is read before the finiteness check; NaN or infinite values are then
            // dropped below.
            Double weightValue = weightsRaw.get(apId).doubleValue();

            if (apId != null && Double.isFinite(weightValue)) {
                chartData.add(new XYChart.Data<>("" + chartApId, weightValue));
            }
        }
        // If no finite weights remain, the previous bars are kept instead of being cleared.
        if (!chartData.isEmpty()) {
            ObservableList<XYChart.Data<String, Number>> seriesData = FXCollections.observableArrayList();
            seriesData.addAll(chartData);
            apWeightChartSeries.setData(seriesData);
        }
    }

    @Override
    public void updateViews() {
        updateWeightHistogram();

        // The weight bars have already been updated by this point, so they refresh even when no
        // iteration views exist.
        var viewsOptional = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();
        if (viewsOptional == null) {
            return;
        }
        var views = viewsOptional;
        Map<String, List<Number>> valuesMap;

        // The statistics view named minApDistanceStats feeds the average/min/max line chart.
        var varViewList = DebugChartUtil.getVarMinMaxView(views, "minApDistanceStats");
        DebugChartUtil.VarianceMinMaxChartSeries minApDistanceStatsSeriesList = minApDistChartSeries;
        DebugChartUtil.updateAvgMinMaxToGenericLineChart(varViewList, minApDistanceStatsSeriesList);

        // The numberOfAPs values feed the single AP count line.
        valuesMap = DebugChartUtil.getDoubleViews(views, Arrays.asList("numberOfAPs"), 0.0);
        DebugChartUtil.updateNumberListGenericLineChart(valuesMap, Arrays.asList(numApsChartSeries));
    }

    @Override
    public String getName() {
        return "APs";
    }

    @Override
    public void reset() {
        numApsChartSeries.setData(FXCollections.emptyObservableList());
        minApDistChartSeries.reset();
        apWeightChartSeries.setData(FXCollections.emptyObservableList());
        // A new id manager means labels assigned before the reset are not reused.
        chartApIdManager = new IdManager<>();
    }
}
