/*
 * Renders an integer histogram of RSSI values as a JavaFX bar chart titled with the radio name,
 * and returns the picture as a Base64-encoded PNG string. build() walks the histogram once to
 * collect the smallest and largest key, a key-to-count map and the largest count. It then emits
 * one category per integer between those keys and fills absent keys with zero. The chart goes into
 * a fixed-size Scene with a stylesheet, and the private build(Scene) snapshots it, converts it to
 * an AWT image, writes PNG bytes and Base64-encodes them.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.math.series.MinMaxCalculator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

public class RssiIntegerHistogramChartImageBase64Builder {

    private final IntegerHistogram hist;
    private final String radioName;

    public RssiIntegerHistogramChartImageBase64Builder(String remoteRadioName, IntegerHistogram histogram) {
        this.radioName = remoteRadioName;
        this.hist = histogram;
    }

    public String build() throws IOException {
        final List<Data<String, Number>> seriesData = new ArrayList<>();
        final List<String> yCategories = new ArrayList<>();

        MinMaxCalculator xAxisRangeEstimator = new MinMaxCalculator();
        Map<Integer, Integer> xAxisToYAxisData = new HashMap<>();
        MaximumCalculator yAxisRangeEstimator = new MaximumCalculator();
        hist.forEach((key, value) -> {
            xAxisRangeEstimator.update(key.intValue());
            // Counts are truncated to int through double, so a value of 3.7 would plot as 3, while
            // the y-axis bound below uses the untruncated value.
            xAxisToYAxisData.put(key, Double.valueOf(value.doubleValue()).intValue());
            yAxisRangeEstimator.update(value);
        });

        // Iterate over all RSSI values on horizontal axis. Either we have an existing value from the histogram, or if
        // the histogram does not have a value then fill gaps with zero values.
        for (int s = (int) xAxisRangeEstimator.getMinValue(); s <= xAxisRangeEstimator.getMaxValue(); s++) {
            // The category label is the key as text. For a histogram {-70:2, -67:1} this gives
            // categories -70, -69, -68, -67 with heights 2, 0, 0, 1.
            final String xvalue = "" + s;
            final int yvalue = xAxisToYAxisData.containsKey(Integer.valueOf(s)) ? xAxisToYAxisData.get(s) : 0;
            yCategories.add(xvalue);
            seriesData.add(new Data<>(xvalue, yvalue));
        }

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setCategories(FXCollections.observableArrayList(yCategories));
        xAxis.setLabel(Messages.getString("RssiIntegerHistogramChartImageBase64Builder.xAxisUnit")); //$NON-NLS-1$

        final NumberAxis yAxis = new NumberAxis();
        yAxis.setTickLabelsVisible(true);
        yAxis.setLabel(Messages.getString("RssiIntegerHistogramChartImageBase64Builder.yAxisUnit")); //$NON-NLS-1$
        yAxis.setAutoRanging(false);
        yAxis.setLowerBound(0);
        // Auto-ranging is off, so the axis runs from zero up to exactly the largest count, with
        // one tick per whole count.
        yAxis.setUpperBound(yAxisRangeEstimator.getValue());
        yAxis.setTickUnit(1);
        yAxis.setMinorTickVisible(false);

        final BarChart<String, Number> histChart = new BarChart<>(xAxis, yAxis);
        final Series<String, Number> series = new Series<>();
        series.getData().addAll(seriesData);
        histChart.getData().addAll(series);
        histChart.setLegendVisible(false);
        histChart.setAnimated(false);
        // With both gaps at zero, neighbouring bars touch and the chart reads as a continuous
        // histogram.
        histChart.setCategoryGap(0d);
        histChart.setBarGap(0d);
        histChart.setTitle(this.radioName);

        // The scene size fixes the snapshot at 370 by 300 pixels.
        Scene scene = new Scene(histChart, 370, 300);
        // The stylesheet is resolved relative to this class's package on the classpath.
        scene.getStylesheets().add(getClass().getResource("rssi-histogram-style.css").toExternalForm());
        return build(scene);
    }

    private String build(Scene scene) {
        // Scene.snapshot must run on the JavaFX application thread; a null image argument makes it
        // allocate a new WritableImage.
        WritableImage snapshot = scene.snapshot(null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            BufferedImage bi = SwingFXUtils.fromFXImage(snapshot, null);
            ImageIO.write(bi, "png", baos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imageBytes = baos.toByteArray();
        return Base64.getEncoder().encodeToString(imageBytes);
    }
}
