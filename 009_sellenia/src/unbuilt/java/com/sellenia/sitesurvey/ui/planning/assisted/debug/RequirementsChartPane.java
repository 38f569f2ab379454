/*
 * Builds the requirements debug tab: a 2x2 grid of line charts that follow requirement state
 * across planning iterations. The four charts show coverage status shares, coverage score
 * statistics, capacity ok shares per Wi-Fi band and failed capacity area counts per band. The
 * constructor creates every series while it builds the grid, so the fields are filled before
 * updateViews or reset run. updateViews makes two passes over the shared iteration view list, one
 * for coverage and one for capacity. Each pass pulls named values from a nested map in every
 * iteration and pushes the resulting lists into its series by position. reset empties all series
 * and keeps the charts.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.createGenericAvgMinMaxLineChartView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.createGenericLineChartView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.getDoubleMapView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.getVarMinMaxView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.updateAvgMinMaxToGenericLineChart;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.updateNumberListGenericLineChart;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.updateShareToPercentageGenericLineChart;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.VarianceMinMaxChartSeries;
import com.sellenia.visualization.TechnologyAtBand;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.GridPane;

public class RequirementsChartPane implements DebugChartPane {
    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;
    private final Node node;
    /**
     * These series are assigned only inside createPane. Each group of three keeps one order
     * throughout, and the legend names and update keys follow that same order.
     */
    private XYChart.Series<Number, Number> coverageOkPercentageChartSeries;
    private XYChart.Series<Number, Number> coveragePlusOneOkPercentageChartSeries;
    private XYChart.Series<Number, Number> coverageFailedPercentageChartSeries;
    private VarianceMinMaxChartSeries coverageReqScoreChartSeries;
    private XYChart.Series<Number, Number> capacityFailedAreas2_4GHzChartSeries;
    private XYChart.Series<Number, Number> capacityFailedAreas5GHzChartSeries;
    private XYChart.Series<Number, Number> capacityFailedAreas6GHzChartSeries;
    private XYChart.Series<Number, Number> capacityOkShare2_4GHzChartSeries;
    private XYChart.Series<Number, Number> capacityOkShare5GHzChartSeries;
    private XYChart.Series<Number, Number> capacityOkShare6GHzChartSeries;

    public RequirementsChartPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls) {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        this.node = createPane();
    }

    @Override
    public Node getNode() {
        return node;
    }

    private Node createPane() {
        GridPane pane = new GridPane();

        // The series and the legend names pair up by position: Ok, Failed, PlusOneOk. The keys in
        // updateCoverageRequirementStateViews are listed in this same order, so any reordering has
        // to change both places.
        pane.add(createGenericLineChartView("Coverage status at iteration", "Iteration", "%", Arrays.asList(
                        coverageOkPercentageChartSeries = new XYChart.Series<>(),
                        coverageFailedPercentageChartSeries = new XYChart.Series<>(),
                        coveragePlusOneOkPercentageChartSeries = new XYChart.Series<>()),
                Arrays.asList("Ok", "Failed", "PlusOneOk")
        ), 1, 1);
        // The coverage score statistics use the average/min/max series type, which has its own
        // reset.
        pane.add(createGenericAvgMinMaxLineChartView("Coverage requirement score statistics at iteration", "Iteration", "Score", coverageReqScoreChartSeries = new VarianceMinMaxChartSeries()), 2, 1);
        // Capacity ok shares per band go in column 1, row 2. They are filled through
        // updateNumberListGenericLineChart, not through the share-to-percentage helper that the
        // coverage chart uses.
        pane.add(createGenericLineChartView("Capacity status at iteration", "Iteration", "Value", Arrays.asList(
                        capacityOkShare2_4GHzChartSeries = new XYChart.Series<>(),
                        capacityOkShare5GHzChartSeries = new XYChart.Series<>(),
                        capacityOkShare6GHzChartSeries = new XYChart.Series<>()),
                Arrays.asList("capOkShare2_4GHz", "capOkShare5GHz", "capOkShare6GHz")
        ), 1, 2);
        // Failed capacity area counts per band go in column 2, row 2. The order is 2.4, 5 and 6
        // GHz, matching the band order of the keys built in updateCapacityRequirementStateViews.
        pane.add(createGenericLineChartView("Capacity failed areas at iteration", "Iteration", "Count", Arrays.asList(
                        capacityFailedAreas2_4GHzChartSeries = new XYChart.Series<>(),
                        capacityFailedAreas5GHzChartSeries = new XYChart.Series<>(),
                        capacityFailedAreas6GHzChartSeries = new XYChart.Series<>()),
                Arrays.asList("2.4GHz", "5GHz", "6GHz")
        ), 2, 2);

        return pane;
    }

    @Override
    public void updateViews() {
        // Each pass reads the iteration property on its own, so each one returns early by itself
        // when no iteration data exists.
        updateCoverageRequirementStateViews();
        updateCapacityRequirementStateViews();
    }

    private void updateCoverageRequirementStateViews() {
        List<Map<String, Object>> iterationViews = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();

        if (iterationViews == null)
            return;

        updateAvgMinMaxToGenericLineChart(getVarMinMaxView(iterationViews, "covRequirementScoreStats"), coverageReqScoreChartSeries);
        // Reads three share values from the coverageRequirements map of each iteration.
        // covNotFailedShare feeds the Ok series, covFailedShare the Failed series and
        // covPlusOneOkShare the PlusOneOk series, in list order.
        updateShareToPercentageGenericLineChart(getDoubleMapView(iterationViews, "coverageRequirements", Arrays.asList("covNotFailedShare", "covFailedShare", "covPlusOneOkShare"), 0d),
                Arrays.asList(coverageOkPercentageChartSeries, coverageFailedPercentageChartSeries, coveragePlusOneOkPercentageChartSeries));
    }

    private void updateCapacityRequirementStateViews() {
        List<Map<String, Object>> iterationViews = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();

        // With a null list, neither capacity chart is touched.
        if (iterationViews == null)
            return;

        // Each key is a prefix plus the band name, for example "failedAreaCount" +
        // WIFI_TWO.getName(). The band order WIFI_TWO, WIFI_FIVE, WIFI_SIX matches the 2.4, 5 and
        // 6 GHz series.
        updateNumberListGenericLineChart(getDoubleMapView(iterationViews, "areaRequirements", Arrays.asList("failedAreaCount" + TechnologyAtBand.WIFI_TWO.getName(), "failedAreaCount" + TechnologyAtBand.WIFI_FIVE.getName(), "failedAreaCount" + TechnologyAtBand.WIFI_SIX.getName()), 0d),
                Arrays.asList(capacityFailedAreas2_4GHzChartSeries, capacityFailedAreas5GHzChartSeries, capacityFailedAreas6GHzChartSeries));
        // The capacity ok share keys from capacityRequirements are built the same way and use the
        // same band order.
        updateNumberListGenericLineChart(getDoubleMapView(iterationViews, "capacityRequirements", Arrays.asList("capOkShare" + TechnologyAtBand.WIFI_TWO.getName(), "capOkShare" + TechnologyAtBand.WIFI_FIVE.getName(), "capOkShare" + TechnologyAtBand.WIFI_SIX.getName()), 0d),
                Arrays.asList(capacityOkShare2_4GHzChartSeries, capacityOkShare5GHzChartSeries, capacityOkShare6GHzChartSeries));
    }

    @Override
    public String getName() {
        return "Requirements";
    }

    @Override
    public void reset() {
        // Replaces each plain series' data with the empty observable list from FXCollections. The
        // average/min/max series resets through its own method.
        coverageOkPercentageChartSeries.setData(FXCollections.emptyObservableList());
        coveragePlusOneOkPercentageChartSeries.setData(FXCollections.emptyObservableList());
        coverageFailedPercentageChartSeries.setData(FXCollections.emptyObservableList());
        coverageReqScoreChartSeries.reset();
        capacityFailedAreas2_4GHzChartSeries.setData(FXCollections.emptyObservableList());
        capacityFailedAreas5GHzChartSeries.setData(FXCollections.emptyObservableList());
        capacityFailedAreas6GHzChartSeries.setData(FXCollections.emptyObservableList());
        capacityOkShare2_4GHzChartSeries.setData(FXCollections.emptyObservableList());
        capacityOkShare5GHzChartSeries.setData(FXCollections.emptyObservableList());
        capacityOkShare6GHzChartSeries.setData(FXCollections.emptyObservableList());

    }
}
