/*
 * Draws the statistics as a JavaFX pie chart with one slice per class, reusing the shared
 * bookkeeping for indexes, values and tooltips. Slices are recoloured by taking the data at the
 * stored index straight from the chart's data list and setting its node's pie colour. The "other"
 * slice is added only when the remainder to 100 is larger than EPSILON and is coloured gray.
 * checkLabels rewrites each slice label to show its value as a percentage.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.Optional;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

public class PieChartImplementation extends AbstractVisualizationStatisticsChartImplementation {

    private static final int LABEL_LINE_LENGTH = 15; // px

    /**
     * Wrapping width in pixels applied to slice labels in checkLabels.
     */
    private static final int LABEL_WRAPPING_WIDTH = 100;

    private PieChart chart = new PieChart();

    private ObservableList<PieChart.Data> seriesData;

    public PieChartImplementation(VisualizationPropertyHelper visualizationProperties, HeatmapType heatmapType, UnitFormat unitFormat ,
                                        Optional<String> title, Label labelForVisualizationStatistics)
    {
        super(unitFormat, visualizationProperties);

        chart.setAnimated(false);
        chart.setLegendVisible(false);
        chart.setLabelLineLength(LABEL_LINE_LENGTH);

        if(title.isPresent()) {
            // A supplied title is shown in upper case; the default title is the type name plus a
            // localized postfix.
            labelForVisualizationStatistics.setText(title.get().toUpperCase());
        }
        else {
            labelForVisualizationStatistics.setText((heatmapType.getName() + " " + Messages.getString("PieChartImplementation.TitlePostfix")));
        }

        // The chart's own data list, so a slice's position in it equals the index recorded by the
        // shared bookkeeping.
        seriesData = chart.getData();
    }

    @Override
    protected void addToSeriesData(double value, String classString, Range currentRange, Color defaultColorForClass, Level level) {
        PieChart.Data data = new PieChart.Data(classString, value);

        seriesData.add(data);
        super.addToSeriesData(value, classString, currentRange, defaultColorForClass, level);
    }

    @Override
    protected void addOther() {
        double valueForOther = getValueForOther();

        if (logger.isDebugEnabled()) {
            logger.debug("Value for other:" + valueForOther);
        }

        // Same threshold as the bar chart: a remainder at or below EPSILON adds no "other" slice.
        if(valueForOther > EPSILON) {
            String classString = Messages.getString(visualizationProperties
                    .getStatisticsChartClassOtherDefaultStringKey());
            addToSeriesData(valueForOther, classString, Range.UNDEFINED, Color.GRAY, null);

            super.addOther();
        }

    }

    @Override
    public Node getChart() {
        return chart;
    }

    @Override
    public void updateChartItemColorAndAddTooltip(Integer rangeBarIndexInChart, Color colorForLevel, Range currentRange) {
        String value = getValueTooltipForRange(currentRange);
        String color = getColorCode(colorForLevel);

        // The stored index is used as a list position, and the slice's node must already exist
        // when this runs.
        PieChart.Data data = seriesData.get(rangeBarIndexInChart);
        data.getNode().setStyle("-fx-pie-color: " + color + ";");
        Tooltip.install(data.getNode(), new Tooltip(value));
    }

    @Override
    public void updateChartItemColorAndTooltipForOther(Integer rangeBarIndexInChartForOther) {

        if(hasOtherClass == false) {
            return;
        }

        String value = getValueTooltipForRange(Range.UNDEFINED);
        String color = getColorCode(Color.gray);

        PieChart.Data data = seriesData.get(rangeBarIndexInChartForOther);
        data.getNode().setStyle("-fx-pie-color: " + color + ";");
        Tooltip.install(data.getNode(), new Tooltip(value));
    }

    //
    // JavaFX Implementation specific functions
    // =========================================================================

    @Override
    public void checkLabels() {

        // Finds the slice label texts by their style classes and matches each one to its data by
        // comparing the text with the slice name.
        Set<Node> pieChartlook = chart.lookupAll(".text.chart-pie-label");

        for(Node n : pieChartlook) {
            if (n instanceof Text) {

                ((Text) n).setWrappingWidth(LABEL_WRAPPING_WIDTH);

                for(PieChart.Data d : seriesData) {
                    String className = d.getName();
                    // For a slice named "A" the label becomes "A:", then the value to one fraction
                    // digit, then "%". A label rewritten this way no longer equals the name, so
                    // later calls do not add the value again.
                    if(className.equals(((Text) n).getText())) {
                        ((Text) n).setText(className + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(d.getPieValue()) + "%");
                    }
                }
            }
        }
    }
}
