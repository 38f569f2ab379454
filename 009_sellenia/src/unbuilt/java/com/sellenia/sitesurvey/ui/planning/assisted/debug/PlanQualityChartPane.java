/*
 * Builds a debug tab with two average/min/max line charts, plotted per planning iteration:
 * location RF quality score and the move distance it causes during adjustment. The constructor
 * creates the grid and both series in one step, so the series fields are set before updateViews or
 * reset can use them. updateViews reads the current iteration view list from the shared debug view
 * data. It then passes each named statistic through the DebugChartUtil helpers into its series.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.createGenericAvgMinMaxLineChartView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.getVarMinMaxView;
import static com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.updateAvgMinMaxToGenericLineChart;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.sitesurvey.ui.planning.assisted.debug.DebugChartUtil.VarianceMinMaxChartSeries;

import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class PlanQualityChartPane implements DebugChartPane {
    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;
    private final Node node;
    private VarianceMinMaxChartSeries locScoreChartSeries;
    private VarianceMinMaxChartSeries moveDistStatsChartSeries;


    public PlanQualityChartPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls) {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        this.node = createPane();
    }

    @Override
    public Node getNode() {
        return node;
    }

    private Node createPane() {
        GridPane pane = new GridPane();
        // Each series is assigned to its field inside the call that builds its chart. Both charts
        // sit in row 1, the score chart in column 1 and the move distance chart in column 2.
        pane.add(createGenericAvgMinMaxLineChartView("Location RF quality score statistics at iteration", "Iteration", "LQ Score", locScoreChartSeries = new VarianceMinMaxChartSeries()), 1, 1);
        pane.add(createGenericAvgMinMaxLineChartView("Location RF quality caused move distance in adjustment", "Iteration", "Move distance", moveDistStatsChartSeries = new VarianceMinMaxChartSeries()), 2, 1);

        return pane;
    }

    @Override
    public void updateViews() {
        List<Map<String, Object>> iterationViews = assistedPlanningDebugViewControls.iterationDebugViewControls.iterationViewsProperty.get();

        // Before any iteration data exists, the method returns and the charts keep whatever they
        // already show.
        if (iterationViews == null)
            return;

        // The two key strings pick the statistics out of each iteration view; each key must be
        // paired with its own series.
        updateAvgMinMaxToGenericLineChart(getVarMinMaxView(iterationViews, "targetLocationRFQualityStats"), locScoreChartSeries);
        updateAvgMinMaxToGenericLineChart(getVarMinMaxView(iterationViews, "iterMoveDistanceCentroid2LSPoint"), moveDistStatsChartSeries);
    }

    @Override
    public String getName() {
        return "Location RF Quality";
    }

    @Override
    public void reset() {
        // Clears both series and leaves the chart nodes in place, so the same tab can take a new
        // run.
        locScoreChartSeries.reset();
        moveDistStatsChartSeries.reset();

    }
}
