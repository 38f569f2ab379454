/*
 * Debug pane with three line charts about the planner's action selection, filled from
 * per-iteration views in the shared debug data. One chart shows distances to the stop rectangle
 * for the coverage and capacity axes, one shows move distances, and one shows a count for each
 * TargetDirection. createPane builds the charts once and keeps their series in fields. updateViews
 * refills those series from the latest iteration views, and reset empties them. In updateViews the
 * key lists are given in the same order as the series lists.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.iterative.location.action.TargetDirection;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.GridPane;

public class ActionSelectorChartPane implements DebugChartPane {

    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;
    /**
     * One series per TargetDirection constant, filled in createPane; updateViews and reset look
     * the series up here.
     */
    private final Map<TargetDirection, XYChart.Series<Number, Number>> targetDirectionChartSeriesMap = new HashMap<>();
    private XYChart.Series<Number, Number> covXDistanceToStopConditionChartSeries;
    private XYChart.Series<Number, Number> covYDistanceToStopConditionChartSeries;
    private XYChart.Series<Number, Number> capXDistanceToStopConditionChartSeries;
    private XYChart.Series<Number, Number> capYDistanceToStopConditionChartSeries;
    private XYChart.Series<Number, Number> moveDistChartSeries;
    private XYChart.Series<Number, Number> shortRangeTotalMoveDistChartSeries;

    private final Node node;

    public ActionSelectorChartPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls) {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        node = createPane();
    }

    @Override
    public Node getNode() {
        return node;
    }

    /**
     * GridPane.add takes the column before the row, so the charts sit at column 1 row 1, column 2
     * row 1, and column 1 row 2.
     */
    private Node createPane() {
        GridPane gridPane = new GridPane();
        // Series are assigned inside the argument lists so the fields hold the same objects that
        // the chart displays, which later updates depend on.
        gridPane.add(DebugChartUtil.createGenericLineChartView("Distance to stop rectangle", "Iteration", "0-1",
                Arrays.asList(covXDistanceToStopConditionChartSeries = new XYChart.Series<>(),
                        covYDistanceToStopConditionChartSeries = new XYChart.Series<>(),
                        capXDistanceToStopConditionChartSeries = new XYChart.Series<>(),
                        capYDistanceToStopConditionChartSeries = new XYChart.Series<>()),
                Arrays.asList("coverageX", "coverageY", "capacityX", "capacityY")), 1, 1);
        gridPane.add(DebugChartUtil.createGenericLineChartView("Process status move distance", "Iteration", "Distance",
                Arrays.asList(moveDistChartSeries = new XYChart.Series<>(),
                        shortRangeTotalMoveDistChartSeries = new XYChart.Series<>()),
                Arrays.asList("Current", "Total sliding")), 2, 1);
        // values() returns the constants in declaration order, and updateViews builds its series
        // list in that same order.
        List<TargetDirection> directionList = Arrays.asList(TargetDirection.values());
        directionList.forEach(x -> targetDirectionChartSeriesMap.put(x, new XYChart.Series<>()));

        gridPane.add(DebugChartUtil.createGenericLineChartView("Target directions", "Iteration", "Count",
                targetDirectionChartSeriesMap, directionList), 1, 2);

        return gridPane;
    }

    @Override
    public void updateViews() {
        // Returns early when no iteration views have been published yet, leaving the charts
        // unchanged.
        var viewListOptional = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();
        if (viewListOptional == null) {
            return;
        }
        var viewList = viewListOptional;
        Map<String, List<Number>> valuesMap;

        // The four key names match, by position, the four coverage and capacity series passed on
        // the next call.
        valuesMap = DebugChartUtil.getDoubleViews(viewList,
                Arrays.asList("covXDistanceToStopCondition", "covYDistanceToStopCondition", "capXDistanceToStopCondition", "capYDistanceToStopCondition"), 0.0);
        DebugChartUtil.updateNumberListGenericLineChart(valuesMap, Arrays.asList(covXDistanceToStopConditionChartSeries,
                covYDistanceToStopConditionChartSeries, capXDistanceToStopConditionChartSeries, capYDistanceToStopConditionChartSeries));

        // moveDistance and shortRangeTotalMoveDistance feed the "Current" and "Total sliding"
        // lines, in that order.
        valuesMap = DebugChartUtil.getDoubleViews(viewList,
                Arrays.asList("moveDistance", "shortRangeTotalMoveDistance"), 0.0);
        DebugChartUtil.updateNumberListGenericLineChart(valuesMap, Arrays.asList(moveDistChartSeries, shortRangeTotalMoveDistChartSeries));

        // Target direction counts come from the map-valued view named TargetDirection, with each
        // constant looked up by its toString name.
        Map<String, List<Number>> valuesExtraProperty = DebugChartUtil.getDoubleMapView(viewList,
                "TargetDirection", Arrays.asList(TargetDirection.values()).stream().map((x) -> x.toString()).collect(Collectors.toList()), 0.0);
        // Built in the same values() order as the names above, so each name lines up with its own
        // series from the map.
        List<XYChart.Series<Number, Number>> chartSeriesList = Arrays.asList(TargetDirection.values()).stream()
                .map(x -> targetDirectionChartSeriesMap.get(x))
                .collect(Collectors.toList());
        DebugChartUtil.updateNumberListGenericLineChart(valuesExtraProperty, chartSeriesList);
    }

    @Override
    public String getName() {
        return "Action Selector";
    }

    /**
     * Replaces each series' data with an empty list instead of clearing it in place; every field
     * was set when the constructor called createPane.
     */
    @Override
    public void reset() {
        targetDirectionChartSeriesMap.values().forEach((x) -> x.setData(FXCollections.emptyObservableList()));
        covXDistanceToStopConditionChartSeries.setData(FXCollections.emptyObservableList());
        covYDistanceToStopConditionChartSeries.setData(FXCollections.emptyObservableList());
        capXDistanceToStopConditionChartSeries.setData(FXCollections.emptyObservableList());
        capYDistanceToStopConditionChartSeries.setData(FXCollections.emptyObservableList());
        moveDistChartSeries.setData(FXCollections.emptyObservableList());
        shortRangeTotalMoveDistChartSeries.setData(FXCollections.emptyObservableList());
    }
}
