/*
 * Shared helpers that build JavaFX line and bar charts and refill their series from per-iteration
 * debug data. Extractor methods turn the iteration history, a list with one key-to-view map per
 * iteration, into lists of numbers or VarianceMinMax values. They use a default or empty value
 * wherever a view is missing or of another type. Update methods then replace each series' data,
 * plotting the n-th iteration at x = n starting from 1. Chart builders name each series from a
 * parallel key list, so series and key lists must line up by index.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.planning.api.util.IterationDebugViewControls;
import com.sellenia.planning.api.util.IterationDebugViewControls.AbstractIterationDataView;
import com.sellenia.planning.api.util.IterationDebugViewControls.DoubleIterationDataView;
import com.sellenia.planning.api.util.IterationDebugViewControls.DoubleMapIterationDataView;
import com.sellenia.planning.api.util.IterationDebugViewControls.VarianceMinMaxIterationDataView;
import com.sellenia.planning.api.util.IterationDebugViewControls.VarianceMinMaxMapIterationDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;

public class DebugChartUtil {


    /**
     * Bar chart with a category x axis and an auto-ranging numeric y axis. keys must have at least
     * as many entries as seriesList, since series i takes the name keys[i].
     */
    static Node createGenericBarChartView(String title, String xAxisLabel, String yAxisLabel,
                                                    List<Series<String, Number>> seriesList,
                                                    List<String> keys) {
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel(xAxisLabel);
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel(yAxisLabel);
        yAxis.setAutoRanging(true);
        BarChart<String, Number> chart = new BarChart<>(xAxis, yAxis);
        for (int i = 0; i < seriesList.size(); i++) {
            seriesList.get(i).setName(keys.get(i));
        }
        chart.setAnimated(false);
        chart.setLegendVisible(true);
        chart.setTitle(title);
        chart.getData().addAll(seriesList);
        // setStyle replaces the inline style, so each axis gets 10px text and the chart node as a
        // whole gets 8px.
        setAxisFont(xAxis);
        setAxisFont(yAxis);
        setTitleFont(chart);
        return chart;
    }

    /**
     * Expands each named VarianceMinMaxChartSeries into three lines, so "rssi" gives rssiAverage,
     * rssiMin and rssiMax. The line order follows the map's iteration order.
     */
    static Node createGenericAvgMinMaxLineChartView(String title, String xAxisLabel, String yAxisLabel,
                                                    Map<String, VarianceMinMaxChartSeries> seriesMap) {
        List<Series<Number, Number>> seriesList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        // Suffix order matches the order returned by toAvgMinMaxList.
        List<String> suffixes = Arrays.asList("Average", "Min", "Max");
        seriesMap.forEach((name, chartSeries) -> {
            List<Series<Number, Number>> avgMinMax = chartSeries.toAvgMinMaxList();
            for (int i = 0; i < 3; i++) {
                Series<Number, Number> series = avgMinMax.get(i);
                String seriesName = name + suffixes.get(i);
                seriesList.add(series);
                nameList.add(seriesName);
            }
        });
        return createGenericLineChartView(title, xAxisLabel, yAxisLabel, seriesList, nameList);
    }

    static Node createGenericAvgMinMaxLineChartView(String title, String xAxisLabel, String yAxisLabel,
                                                   VarianceMinMaxChartSeries series) {
        return createGenericLineChartView(title, xAxisLabel, yAxisLabel,
                Arrays.asList(series.avgChartSeries, series.minChartSeries, series.maxChartSeries),
                Arrays.asList("Average", "Min", "Max"));
    }

    static Node createGenericLineChartView(String title, String xAxisLabel, String yAxisLabel,
                                           Map<?, Series<Number, Number>> seriesMap,
                                           List<?> keys) {
        // Picks series in keys order and names them by toString. Every key must have a series in
        // the map, because each picked series is named in the overload called here.
        return createGenericLineChartView(title, xAxisLabel, yAxisLabel,
                keys.stream().map(seriesMap::get).collect(Collectors.toList()),
                keys.stream().map(Object::toString).collect(Collectors.toList())
                );
    }

    /**
     * Line chart with numeric axes, x holding the 1-based iteration index the update methods use.
     * Animation is off, so repeated data replacement redraws at once.
     */
    static Node createGenericLineChartView(String title, String xAxisLabel, String yAxisLabel,
                                           List<Series<Number, Number>> seriesList,
                                           List<String> keys) {
        NumberAxis xAxis = new NumberAxis();
        xAxis.setLabel(xAxisLabel);
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel(yAxisLabel);
        yAxis.setAutoRanging(true);
        LineChart<Number, Number> chart = new LineChart<>(xAxis, yAxis);
        for (int i = 0; i < seriesList.size(); i++) {
            seriesList.get(i).setName(keys.get(i));
        }
        chart.setAnimated(false);
        chart.setLegendVisible(true);
        chart.setTitle(title);
        chart.getData().addAll(seriesList);
        setAxisFont(xAxis);
        setAxisFont(yAxis);
        setTitleFont(chart);
        return chart;
    }

    private static void setAxisFont(Node chart) {
        chart.setStyle("-fx-font-size: 10px;");
    }

    private static void setTitleFont(Node chart) {
        chart.setStyle("-fx-font-size: 8px;");
    }

    /**
     * Pairs data lists with chart series by index. It prints each data list to standard error, and
     * on a size mismatch it prints a message and updates no series.
     */
    static void updateAvgMinMaxMapToGenericLineChart(List<List<VarianceMinMax>> dataList, List<VarianceMinMaxChartSeries> seriesList) {
        if (dataList.size() == seriesList.size()) {
            for (int i = 0; i < dataList.size(); i++) {
                System.err.println(dataList.get(i));
                VarianceMinMaxChartSeries series = seriesList.get(i);
                updateAvgMinMaxToGenericLineChart(dataList.get(i), series);
            }
        } else {
            System.err.println("WHY");
        }
    }

    /**
     * A null or empty list leaves the series untouched. A null or invalid entry plots 0 for
     * average, min and max alike. For example, [valid(avg 2, min 1, max 3), null] gives average
     * points (1,2) and (2,0).
     */
    static void updateAvgMinMaxToGenericLineChart(List<VarianceMinMax> dataList, VarianceMinMaxChartSeries series) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        List<Data<Number, Number>> avgDataList = new ArrayList<>();
        List<Data<Number, Number>> minDataList = new ArrayList<>();
        List<Data<Number, Number>> maxDataList = new ArrayList<>();
        int i = 1;
        for (VarianceMinMax data : dataList) {
            double avg = data != null && data.isValid() ? data.getAverage() : 0;
            double min = data != null && data.isValid() ? data.getMinValue() : 0;
            double max = data != null && data.isValid() ? data.getMaxValue() : 0;
            Data<Number, Number> avgData = new Data<>(i, avg);
            Data<Number, Number> minData = new Data<>(i, min);
            Data<Number, Number> maxData = new Data<>(i, max);
            avgDataList.add(avgData);
            minDataList.add(minData);
            maxDataList.add(maxData);
            ++i;

        }

        if (!avgDataList.isEmpty()) {
            // A fresh list replaces the old data rather than adding to it, so reset lists and
            // earlier plots are never modified.
            final ObservableList<Data<Number, Number>> list = FXCollections.observableArrayList();
            list.addAll(avgDataList);
            series.avgChartSeries.setData(list);
        }
        if (!minDataList.isEmpty()) {
            final ObservableList<Data<Number, Number>> list = FXCollections.observableArrayList();
            list.addAll(minDataList);
            series.minChartSeries.setData(list);
        }
        if (!maxDataList.isEmpty()) {
            final ObservableList<Data<Number, Number>> list = FXCollections.observableArrayList();
            list.addAll(maxDataList);
            series.maxChartSeries.setData(list);
        }
    }

    static void updateShareToPercentageGenericLineChart(List<List<Double>> valuesList, List<Series<Number, Number>> seriesList) {
        // Scales shares to percent, so 0.25 plots as 25.0; a non-finite share plots as 0.0 without
        // scaling.
        updateNumberListGenericLineChart(valuesList, seriesList, double64 -> 100 * double64, 0.0);
    }

    static void updateNumberListGenericLineChart(List<List<Double>> valuesList, List<Series<Number, Number>> seriesList) {
        updateNumberListGenericLineChart(valuesList, seriesList, double64 -> double64, 0.0);
    }

    static void updateNumberListGenericLineChart(List<List<Double>> valuesList, List<Series<Number, Number>> seriesList, Function<Double, Double> mapping, double defaultValue) {
        if (valuesList == null || valuesList.isEmpty()) {
            return;
        }
        // Raw array because Java cannot create arrays of a generic type; slot j collects the
        // points for series j.
        List<Data<Number, Number>>[] perSeriesList = new ArrayList[seriesList.size()];
        for (int j = 0; j < seriesList.size(); j++) {
            perSeriesList[j] = new ArrayList<>();
        }
        int i = 1;
        // Each row is one iteration and must hold at least seriesList.size() non-null entries,
        // because Double.isFinite unboxes them. Rows [[0.5,NaN],[0.7,1.0]] with the identity
        // mapping give series 0 the points (1,0.5),(2,0.7) and series 1 the points
        // (1,0.0),(2,1.0).
        for (List<Double> valueList : valuesList) {
            for (int j = 0; j < seriesList.size(); j++) {
                Double value = valueList.get(j);
                // The default value is used as it is; the mapping is applied only to finite
                // values.
                double plotValue = Double.isFinite(value) ? mapping.apply(value) : defaultValue;
                Data<Number, Number> plotData = new Data<>(i, plotValue);
                perSeriesList[j].add(plotData);
            }
            ++i;
        }

        for (int j = 0; j < seriesList.size(); j++) {
            if (!perSeriesList[j].isEmpty()) {
                final ObservableList<Data<Number, Number>> list = FXCollections.observableArrayList();
                list.addAll(perSeriesList[j]);
                seriesList.get(j).setData(list);
            }
        }

    }

    /**
     * One entry per iteration: the VarianceMinMax stored under key, or VarianceMinMax.EMPTY when
     * the view is absent or of another type.
     */
    static List<VarianceMinMax> getVarMinMaxView(List<Map<String, AbstractIterationDataView>> iterationViews, String key) {
        return iterationViews.stream()
                        .map(view -> view.getOrDefault(key, IterationDebugViewControls.EMPTY_VIEW))
                        .map(view -> view instanceof VarianceMinMaxIterationDataView ? ((VarianceMinMaxIterationDataView) view).value : VarianceMinMax.EMPTY)
                        .collect(Collectors.toList());
    }

    /**
     * One row per iteration with values in keys order. A name missing from the map gives NaN,
     * which the update methods then plot as their default; a view that is not a double map gives
     * defaultValue for every key.
     */
    static List<List<Double>> getDoubleMapView(List<Map<String, AbstractIterationDataView>> iterationViews, String key, List<String> keys, final double defaultValue) {
        return iterationViews.stream()
                .map(view -> view.getOrDefault(key, IterationDebugViewControls.EMPTY_VIEW))
                .map(view -> view instanceof DoubleMapIterationDataView ? toList(((DoubleMapIterationDataView) view).valueMap, keys) : empty(keys, defaultValue))
                .collect(Collectors.toList());
    }

    /**
     * Transposed compared with getDoubleMapView: the outer list follows keys and the inner list
     * follows iterations, matching the one-list-per-series shape of
     * updateAvgMinMaxMapToGenericLineChart. A name missing from the map gives null, which is
     * plotted as 0.
     */
    static List<List<VarianceMinMax>> getVarianceMinMaxMapViewList(List<Map<String, AbstractIterationDataView>> iterationViews, String key, List<String> keys) {
        return keys.stream()
                .map(name -> iterationViews.stream()
                        .map(view -> view.getOrDefault(key, IterationDebugViewControls.EMPTY_VIEW))
                        .map(view -> view instanceof VarianceMinMaxMapIterationDataView ? ((VarianceMinMaxMapIterationDataView)view).valueMap.get(name) : VarianceMinMax.EMPTY)
                        .collect(Collectors.toList())
                ).collect(Collectors.toList());
    }

    /**
     * One row per iteration, where each key names its own double view in that iteration's map; any
     * other view type, or a missing one, yields defaultValue.
     */
    static List<List<Double>> getDoubleViews(List<Map<String, AbstractIterationDataView>> iterationViews, List<String> keys, final double defaultValue) {
        return iterationViews.stream()
                .map(map -> viewToList(map, keys, defaultValue))
                .collect(Collectors.toList());
    }

    /**
     * Row of defaultValue with one entry per key, so it lines up with rows built from real data.
     */
    static List<Double> empty(List<String> keys, double defaultValue) {
        return keys.stream()
                .map(key -> defaultValue)
                .collect(Collectors.toList());
    }

    static List<VarianceMinMax> emptyVarMinMax(List<String> keys) {
        return keys.stream()
                .map(key -> VarianceMinMax.EMPTY)
                .collect(Collectors.toList());
    }

    /**
     * Values in keys order, with NaN for names absent from the map.
     */
    static List<Double> toList(Map<String, Double> valueMap, List<String> keys) {
        return keys.stream().map(name -> valueMap.getOrDefault(name, Double.NaN)).collect(Collectors.toList());
    }

    static List<Double> viewToList(Map<String, AbstractIterationDataView> iterationView, List<String> keys, final double defaultValue) {
        return keys.stream()
                .map(key -> iterationView.getOrDefault(key, IterationDebugViewControls.EMPTY_VIEW))
                .map(view -> view instanceof DoubleIterationDataView ? ((DoubleIterationDataView)view).value : defaultValue)
                .collect(Collectors.toList());
    }

    /**
     * Average, min and max lines of one VarianceMinMax metric, kept together so they can be
     * updated and reset as a unit.
     */
    public static class VarianceMinMaxChartSeries {
        Series<Number, Number> avgChartSeries = new Series<>();
        Series<Number, Number> minChartSeries = new Series<>();
        Series<Number, Number> maxChartSeries = new Series<>();

        public List<Series<Number, Number>> toAvgMinMaxList() {
            return Arrays.asList(avgChartSeries, minChartSeries, maxChartSeries);
        }

        /**
         * Installs fresh modifiable empty lists, leaving the three series with no points.
         */
        public void reset() {
            avgChartSeries.setData(FXCollections.observableArrayList());
            minChartSeries.setData(FXCollections.observableArrayList());
            maxChartSeries.setData(FXCollections.observableArrayList());
        }
    }
}
