/*
 * Reads each chosen esx file into one shared ScanningAnalysisOperation, then shows a modal window
 * for browsing the collected statistics. setVisible feeds the files in list order, calling
 * startModel with the file name before each file is streamed in. Only after all files are done
 * does it post the window build to the JavaFX thread. The left tree holds the overall entry, each
 * model with its surveys, tracks, unit types and units, and the overall unit types. Selecting a
 * node asks the provider for that handle's statistics and redraws the right pane with a count
 * summary and six histograms.
 */
package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.sitesurvey.project.DomainReader;
import com.sellenia.sitesurvey.ui.analysis.models.ScanningAnalysisProvider.StatisticHandle;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class EsxModelScanningAnalysisTool {

    private final List<File> list;
    /**
     * Assigned in initialize; populateResults clears and refills it on every tree selection, so it
     * must exist before any selection can happen.
     */
    private BorderPane outputPane;

    public EsxModelScanningAnalysisTool(List<File> list) {
        this.list = list;
    }

    /**
     * Blocks the calling thread until every file is processed; only the UI work is deferred to the
     * JavaFX thread with runLater, since the Stage must be built there.
     */
    public void setVisible() {
        ScanningAnalysisOperation operation = new ScanningAnalysisOperation();
        // The value returned by update(1) is cast to int and passed to processFile as the progress
        // number printed for each file.
        DoubleCounter filesDone = new DoubleCounter();

        list.forEach(file ->
                this.processFile(file, operation, (int)filesDone.update(1), list.size()));

        // Posted only after the forEach completes, so the tree and statistics cover all files.
        Platform.runLater(() -> initialize(operation));

    }

    private void initialize(ScanningAnalysisProvider provider) {
        Stage stage = new Stage();
        // Application-modal, and showAndWait below keeps this runLater task waiting until the
        // window is closed.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle("Scanning analysis");

        // The tree is created before outputPane is assigned. Its listener only fires on user
        // selection, which cannot happen before the stage is shown, so outputPane is set by then.
        TreeView<StatisticHandle> control = createControlPane(provider);
        outputPane = createOutputPane();

        BorderPane layout = new BorderPane();
        layout.setCenter(outputPane);
        layout.setLeft(control);
        stage.setScene(new Scene(layout, 1000, 1000));
        stage.showAndWait();

    }

    private TreeView<StatisticHandle> createControlPane(ScanningAnalysisProvider provider) {
        // The root holds provider.getAll(), the handle for statistics across every model.
        TreeItem<StatisticHandle> root = new TreeItem<>(provider.getAll());
        root.setExpanded(true);
        // One child per model name. It holds each survey with that survey's tracks beneath it,
        // then two text-only group nodes, "Unit Types" and "Units", for that model's scanning
        // units.
        provider.getModelNames().forEach(name -> {
            TreeItem<StatisticHandle> modelTreeItem = new TreeItem<>(name);
            root.getChildren().add(modelTreeItem);
            provider.getSurveys(name).forEach(surveyHandle -> {
                TreeItem<StatisticHandle> surveyTreeItem = new TreeItem<>(surveyHandle);
                modelTreeItem.getChildren().add(surveyTreeItem);
                provider.getTracks(name, surveyHandle).forEach(trackHandle -> {
                    TreeItem<StatisticHandle> trackTiem = new TreeItem<>(trackHandle);
                    surveyTreeItem.getChildren().add(trackTiem);
                });
            });
            // TextHandle nodes only label groups. Selecting one still calls populateResults, which
            // clears the pane and leaves it blank if the provider returns null for that handle.
            TreeItem<StatisticHandle> unitTypesTiem = new TreeItem<>(new TextHandle("Unit Types"));
            modelTreeItem.getChildren().add(unitTypesTiem);
            provider.getScanningUnitTypes(name).forEach(unit -> {
                TreeItem<StatisticHandle> unitTypeTiem = new TreeItem<>(unit);
                unitTypesTiem.getChildren().add(unitTypeTiem);
            });
            TreeItem<StatisticHandle> unitsTiem = new TreeItem<>(new TextHandle("Units"));
            modelTreeItem.getChildren().add(unitsTiem);
            provider.getScanningUnits(name).forEach(unit -> {
                TreeItem<StatisticHandle> unitTiem = new TreeItem<>(unit);
                unitsTiem.getChildren().add(unitTiem);
            });
        });
        // Root-level group that uses the no-argument getScanningUnitTypes, so it lists unit types
        // without a model name.
        TreeItem<StatisticHandle> unitTypesTiem = new TreeItem<>(new TextHandle("Unit Types"));
        root.getChildren().add(unitTypesTiem);
        provider.getScanningUnitTypes().forEach(unit -> {
            TreeItem<StatisticHandle> unitTypeTiem = new TreeItem<>(unit);
            unitTypesTiem.getChildren().add(unitTypeTiem);
        });

        TreeView<StatisticHandle> treeView = new TreeView<>(root);
        treeView.getSelectionModel().selectedItemProperty()
                .addListener(new ChangeListener<TreeItem<StatisticHandle>>() {
                    @Override
                    public void changed(ObservableValue<? extends TreeItem<StatisticHandle>> observable,
                                        TreeItem<StatisticHandle> oldValue,
                                        TreeItem<StatisticHandle> newValue) {
                        // Every selection change redraws the output pane for the newly selected
                        // node's handle.
                        StatisticHandle statisticHandle = newValue.getValue();
                        populateResults(statisticHandle, provider);
                    }
                });
        return treeView;
    }

    /**
     * Clears the pane first, so a null result leaves it blank instead of showing the previous
     * node's data. Otherwise the counts go on top, and the centre gets a grid of six histograms in
     * two columns and three rows, placed at (column, row).
     */
    void populateResults(StatisticHandle handle, ScanningAnalysisProvider provider) {
        outputPane.getChildren().clear();
        ScanningAnalysisProvider.ScanningStatistics statisticsData = provider.getStatisticsFor(handle);
        if (statisticsData == null) {
            return;
        }

        GridPane gridPane = populateInfo(statisticsData);
        outputPane.setTop(gridPane);

        GridPane gridPaneHistograms = new GridPane();
        gridPaneHistograms.setAlignment(Pos.CENTER);
        gridPaneHistograms.setHgap(10);
        gridPaneHistograms.setVgap(10);
        gridPaneHistograms.setPadding(new Insets(25, 25, 25, 25));
        outputPane.setCenter(gridPaneHistograms);

        populateHistogram(gridPaneHistograms, 0, 0, statisticsData.getNumberOfMeasurementsFromOneRadioInScanHistogram(),
                "Number of Measurements in scan", "From one radio", "Share", 1);

        populateHistogram(gridPaneHistograms, 1, 0, statisticsData.getNumberOfMeasurementsFromOneApmInScanHistogram(),
                "Number of Measurements in scan", "From one APM", "Share", 1);

        populateHistogram(gridPaneHistograms, 0, 1, statisticsData.getRelativeRssiHistogram(),
                "Rssi relative to scan avg", "Rssi relative to average (dBm)", "Share", 1);

        populateHistogram(gridPaneHistograms, 1, 1, statisticsData.getRangeHistogram(),
                "Range histogram", "Range within single scan (dB)", "Share", 1);

        // Scale 0.1 makes the labels read in seconds, for example bin 25 is labelled 2.5.
        populateHistogram(gridPaneHistograms, 0, 2, statisticsData.getScanMeasurementsTimeDeltaMs(),
                "Scan times", "Scan time (s)", "Share", 0.1);

        populateHistogram(gridPaneHistograms, 1, 2, statisticsData.getNumberOfChannelsInScanHist(),
                "Number of channels", "channels in scan", "Share", 1);

    }

    /**
     * Draws one histogram as a bar chart in grid cell (x, y). Labels are each bin value times
     * scale, formatted by TextUtil.getDecimalFormat(1). The y axis runs from zero to the tallest
     * bar.
     */
    private void populateHistogram(GridPane gridPane, int x, int y,
                                   IntegerHistogram histogram,
                                   String title,
                                   String categoryLabel,
                                   String valueLabel,
                                   double scale) {
        List<XYChart.Data<String, Number>> list = new ArrayList<>();
        List<String> graphDataColumnNames = new ArrayList<>();
        MinMaxCalculator minMaxCalculator = new MinMaxCalculator();
        Map<Integer, Double> graphDataMap = new HashMap<>();
        MaximumCalculator maximumCalculator = new MaximumCalculator();

        // normalize is called on the statistics object's own histogram before its entries are
        // read. The numbers forEach then yields become the bar heights.
        histogram.normalize();
        // One pass collects the smallest and largest bin value for the loop range, each bin's
        // height for lookup, and the tallest height for the y axis.
        histogram.forEach((value, percentageOfTotal) -> {
            minMaxCalculator.update(value);
            graphDataMap.put(value, percentageOfTotal.doubleValue());
            maximumCalculator.update(percentageOfTotal);
        });

        // Fill every bin between min and max so that empty bins show up as zero-height bars
        for(int value = (int)minMaxCalculator.getMinValue(); value <= minMaxCalculator.getMaxValue(); value++) {

            // Example: if only bins 2 and 5 are present with scale 1, the loop visits 2, 3, 4 and
            // 5, and bins 3 and 4 get zero-height bars. The label is the only link between
            // category and bar, so both lists use this same string.
            String labelStringRange = TextUtil.getDecimalFormat(1).format(value * scale);
            double percentage = graphDataMap.containsKey(value)? graphDataMap.get(value) : 0;

            graphDataColumnNames.add(labelStringRange);
            list.add(new XYChart.Data<>(labelStringRange, percentage));
        }

        CategoryAxis xAxis = new CategoryAxis();
        // Categories are set explicitly from the ascending labels, so the axis keeps bin order,
        // including the zero bins.
        xAxis.setCategories(FXCollections.observableArrayList(graphDataColumnNames));
        xAxis.setLabel(categoryLabel);

        NumberAxis yAxis = new NumberAxis();
        yAxis.setTickLabelsVisible(true);
        yAxis.setLabel(valueLabel);
        // Auto-ranging is off so the axis spans exactly 0 to the largest height and the tallest
        // bar reaches the top.
        yAxis.setAutoRanging(false);
        yAxis.setLowerBound(0);
        yAxis.setUpperBound(maximumCalculator.getValue());
        yAxis.setMinorTickVisible(false);

        BarChart<String, Number> barChart = new BarChart<>(xAxis, yAxis);

        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.getData().addAll(list);

        barChart.getData().addAll(series);
        barChart.setLegendVisible(false);
        barChart.setAnimated(false);
        // Zero category and bar gaps make adjacent bins touch, giving a histogram look rather than
        // separate bars.
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.setTitle(title);

        gridPane.add(barChart, x, y);

    }

    /**
     * Four rows, each with a caption in column 0 and its number in column 1: surveys, tracks,
     * scans and measurements.
     */
    private GridPane populateInfo(ScanningAnalysisProvider.ScanningStatistics statisticsData) {
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(25, 25, 25, 25));

        gridPane.add(new Label("Surveys"), 0, 0);
        gridPane.add(new Label("" + statisticsData.getNumberOfSurveys()), 1, 0);
        gridPane.add(new Label("Tracks"), 0, 1);
        gridPane.add(new Label("" + statisticsData.getNumberOfTracks()), 1, 1);
        gridPane.add(new Label("Scans"), 0, 2);
        gridPane.add(new Label("" + statisticsData.getTotalNumberOfScans()), 1, 2);
        gridPane.add(new Label("Measurements"), 0, 3);
        gridPane.add(new Label("" + statisticsData.getTotalNumberOfMeasurements()), 1, 3);
        return gridPane;
    }

    private static BorderPane createOutputPane() {
        BorderPane borderPane = new BorderPane();
        return borderPane;
    }

    /**
     * Each file gets its own temporary directory for DomainReader, marked for deletion on JVM
     * exit. startModel must run before doWithDomain so the data streamed from the file is recorded
     * under that file's name. Any exception is printed and the caller moves on to the next file.
     * The done line is printed even when the file failed.
     */
    private void processFile(File file, ScanningAnalysisOperation operation, int filesDone, int totalFiles) {
        try {
            File directory = FilePathsUtil.createTemporaryDirectory("modelstatistics").toFile();
            directory.deleteOnExit();

            DomainReader domainReader = new DomainReader(directory);

            operation.startModel(file.getName());
            domainReader.doWithDomain(new FileInputStream(file), operation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("(" + filesDone + "/" + totalFiles + ") Processing file " + file.getName() + " done.");
    }

    /**
     * Label-only handle for group nodes in the tree. A TreeView cell shows an item's toString by
     * default, so toString returns the given text.
     */
    static class TextHandle implements StatisticHandle {
        private String txt;

        public TextHandle(String s) {
            this.txt = s;
        }

        @Override
        public String toString() {
            return txt;
        }
    }

}
