/*
 * Draws the statistics as a JavaFX bar chart with one series and one bar per class. Each added
 * data point gets a listener that, once JavaFX creates its bar node, attaches a percentage text
 * that follows the bar's bounds. Bars are recoloured by looking up the CSS style classes that
 * JavaFX gives to each item of series 0 by its index. An "other" bar is added only when the
 * remainder to 100 is larger than EPSILON.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.visualization.Range;
import com.sellenia.wifi.physics.Quantity;

import java.awt.Color;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class BarChartImplementation extends AbstractVisualizationStatisticsChartImplementation {

    private CategoryAxis xAxis = new CategoryAxis();

    private NumberAxis yAxis;

    private BarChart<String,Number> chart;

    private ObservableList<XYChart.Data<String, Number>> seriesData;

    /**
     * The x-axis label is the heatmap type's name followed by the unit suffix in parentheses,
     * trimmed; a blank suffix adds nothing.
     */
    public BarChartImplementation(VisualizationPropertyHelper visualizationProperties, HeatmapType heatmapType, Range range,
                                    UnitFormat unitFormat , Optional<String> title, Label labelForVisualizationStatistics)
    {
        super(unitFormat, visualizationProperties);

        String unitForDescription;

        String unitName = unitFormat.getSuffix();

        if(unitName.isBlank()) {
            unitForDescription = "";
        }
        else {
            unitForDescription = " ("+ unitName.trim() + ")";
        }

        xAxis.setLabel(heatmapType.getName()+ unitForDescription);

        // When the range's upper bound is above 80, the value axis is fixed at 0 to 100 with ticks
        // every 10; otherwise it uses NumberAxis's default auto-ranging.
        if (range.getUpperBound() > 80.0) {
            yAxis = new NumberAxis(0, 100.0, 10);
        }
        else {
            yAxis = new NumberAxis();
        }

        yAxis.setLabel(Messages.getString("BarChartImplementation.ValueAxisLabel"));
        chart = new BarChart<String,Number>(xAxis,yAxis);

        chart.setAnimated(false);
        chart.setLegendVisible(false);

        // A supplied title is used as is; otherwise the title is the type name plus a localized
        // postfix.
        if(title.isPresent()) {
            labelForVisualizationStatistics.setText(title.get());
        }
        else {
            labelForVisualizationStatistics.setText(heatmapType.getName() + " " + Messages.getString("BarChartImplementation.TitlePostfix"));
        }

        // The single series is added to the chart, and seriesData keeps its data list so later
        // adds go straight into it.
        XYChart.Series series = new XYChart.Series();
        chart.getData().add(series);

        seriesData = series.getData();
    }

    @Override
    protected void addToSeriesData(double value, String classString, Range currentRange, Color defaultColorForClass, Level level) {

        XYChart.Data<String, Number> data = new XYChart.Data<>(classString, value);

        // The chart creates a bar node only after the data is added, so the label is attached from
        // this listener; it runs again each time the node property changes.
        data.nodeProperty().addListener(new ChangeListener<Node>() {
            @Override public void changed(ObservableValue<? extends Node> ov,
                                          Node oldNode, Node newNode) {
                displayLabelForData(data, currentRange, defaultColorForClass);
            }
        });

        // The point is appended before super records the counter value, so the stored index stays
        // equal to the point's position as long as every add goes through this method.
        seriesData.add( data );

        super.addToSeriesData(value, classString, currentRange, defaultColorForClass, level);

    }

    @Override
    protected void addOther() {
        double valueForOther = getValueForOther();

        if (logger.isDebugEnabled()) {
            logger.debug("Value for other:" + valueForOther);
        }

        // For example, classes that add up to 99.9999995 leave 5e-7, which is below EPSILON, so no
        // "other" bar is added.
        if(valueForOther > EPSILON) {
            String classString = Messages.getString(visualizationProperties
                    .getStatisticsChartClassOtherDefaultStringKey());
            // The level is null because the tooltip for Range.UNDEFINED uses the localized "other"
            // label and not a level.
            addToSeriesData(valueForOther, classString, Range.UNDEFINED, Color.GRAY, null);

            super.addOther();
        }

    }

    /**
     * Values below 0.01 get no label. Other values are rounded to one decimal with HALF_DOWN and
     * formatted with locale symbols and no grouping.
     */
    void displayLabelForData(XYChart.Data<String, Number> data, Range currentRange, Color defaultColorForClass) {

        if (data.getYValue().doubleValue() < 0.01) {
            return;
        }

        final Node node = data.getNode();

        NumberFormat numberFormat = createNumberFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL);

        final String numberAsString = numberFormat.format(Quantity.round(data.getYValue().doubleValue(), NUMBER_OF_DECIMALS_IN_VALUE_LABEL, RoundingMode.HALF_DOWN));

        final Text text = new Text(numberAsString + "%");

        text.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 14));
        text.setStyle("-fx-fill: -text-color-secondary-accent");

        // When the bar node gets its parent, the text is added to that parent as a sibling of the
        // bar; the parent is cast to Group.
        node.parentProperty().addListener(new ChangeListener<Parent>() {
            @Override public void changed(ObservableValue<? extends Parent> ov, Parent oldParent, Parent newParent) {
                Group parentGroup = (Group) newParent;
                parentGroup.getChildren().add(text);
            }
        });

        // Each change to the bar's bounds places the label again, so it follows layout and
        // resizing.
        node.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
            @Override public void changed(ObservableValue<? extends Bounds> ov, Bounds oldBounds, Bounds newBounds) {

                // A bar whose bounds have any negative coordinate hides its label.
                if(newBounds.getMinX() < 0 || newBounds.getMaxX() < 0 || newBounds.getMinY() < 0 || newBounds.getMaxY() < 0) {
                    text.setVisible(false);
                    return;
                }

                double xPosition;
                double yPosition;

                final int PIXELS_FROM_BOTTOM_OF_AREA = 20;

                // The width of the text laid out without rotation, used to decide whether the
                // label fits inside the bar.
                double withoutRotate = text.prefWidth(-1);

                // Rotate the label when it does not fit horizontally inside the bar
                if (withoutRotate < newBounds.getWidth()) {
                    text.setRotate(0);
                    // Centres the label on the bar. For example, minX 100, width 40 and text width
                    // 30 give x = 100 + 20 - 15 = 105.
                    xPosition = newBounds.getMinX() + newBounds.getWidth() / 2 - withoutRotate / 2;
                    // The label sits 20 pixels above the bar's lower edge.
                    yPosition = newBounds.getMaxY() - PIXELS_FROM_BOTTOM_OF_AREA;
                }
                else {
                    text.setRotate(90);
                    // The width is measured again after turning the text by 90 degrees and is then
                    // used for centring.
                    double withRotate = text.prefWidth(-1);
                    xPosition = newBounds.getMinX() + newBounds.getWidth() / 2 - withRotate / 2;
                    yPosition = newBounds.getMaxY() - PIXELS_FROM_BOTTOM_OF_AREA;
                }
                text.setVisible(true);
                text.setLayoutX(xPosition);
                text.setLayoutY(yPosition);
            }
        });
    }

    /**
     * Uses the application's locale symbols and no grouping separators, with at most precision
     * fraction digits.
     */
    private NumberFormat createNumberFormat(int precision) {
        DecimalFormat numberFormat = new DecimalFormat();
        DecimalFormatSymbols symbols = Localization.getDecimalFormatSymbols();
        numberFormat.setDecimalFormatSymbols(symbols);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(precision);
        return numberFormat;
    }

    @Override
    public Node getChart() {
        return chart;

    }

    /**
     * Recolours and adds a tooltip to every node matching the selector; index 2, for example,
     * gives ".default-color0.data2.chart-bar", the style classes of item 2 in series 0.
     */
    @Override
    public void updateChartItemColorAndAddTooltip(Integer rangeBarIndexInChart, Color colorForLevel, Range currentRange) {
        Node node = getChart();

        String tooltip = getValueTooltipForRange(currentRange);

        final String FORE_COLOR = getColorCode(colorForLevel);

        if (logger.isDebugEnabled()) {
            logger.debug("lookupAll " + ".default-color0" + ".data" + rangeBarIndexInChart + ".chart-bar");
        }

        Set<Node> bars = node.lookupAll(".default-color0" + ".data" + rangeBarIndexInChart + ".chart-bar");

        for (Node n : bars) {

            if (logger.isDebugEnabled()) {
                logger.debug("rangeBarIndexInChart:" + rangeBarIndexInChart + " Node setStyle(\"-fx-bar-fill: " + FORE_COLOR + ";\"");
                logger.debug("tooltip:" + tooltip);
            }
            n.setStyle("-fx-bar-fill: " + FORE_COLOR + ";");
            Tooltip.install(n, new Tooltip(tooltip));
        }
    }

    @Override
    public void updateChartItemColorAndTooltipForOther(Integer rangeBarIndexInChartForOther) {

        // With no "other" bar there is nothing to style, and the stored index would be null.
        if(hasOtherClass == false) {
            return;
        }

        Node node = getChart();

        String tooltip = getValueTooltipForRange(Range.UNDEFINED);

        // The "other" bar always uses gray, the same colour it was added with.
        final String FORE_COLOR = getColorCode(Color.GRAY);

        if (logger.isDebugEnabled()) {
            logger.debug("lookupAll " + ".default-color0" + ".data" + rangeBarIndexInChartForOther + ".chart-bar");
        }

        Set<Node> bars = node.lookupAll(".default-color0" + ".data" + rangeBarIndexInChartForOther + ".chart-bar");
        for (Node n : bars) {
            if (logger.isDebugEnabled()) {
                logger.debug("rangeBarIndexInChart:" + rangeBarIndexInChartForOther + " Node setStyle(\"-fx-bar-fill: " + FORE_COLOR + ";\"");
                logger.debug("tooltip:" + tooltip);
            }
            n.setStyle("-fx-bar-fill: " + FORE_COLOR + ";");
            Tooltip.install(n, new Tooltip(tooltip));
        }
    }
}
