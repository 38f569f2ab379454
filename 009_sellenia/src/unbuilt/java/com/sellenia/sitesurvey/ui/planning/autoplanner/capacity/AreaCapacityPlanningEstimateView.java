/*
 * Fills a label and scroll pane supplied by the caller with a per-area capacity table built from a
 * CapacityPlanningEstimate. updateCapacityAreas reads the areas from the model through the AWT
 * thread helper. Then, on the JavaFX thread, it sets the title count, shows either an empty styled
 * pane or a GridPane filled by buildTable, and sizes the scroll pane from the area count.
 * buildTable lays out two header rows, groups the areas by map name and writes one row per area
 * with device, Mbps and radio figures for each frequency band. Each map closes with a Total row
 * summed from those figures, and column widths measured from the text are applied as constraints
 * at the end.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;
import com.sellenia.sitesurvey.ui.planning.autoplanner.AreaGridPaneWithLabel;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.sitesurvey.ui.planning.autoplanner.PlannerUserDefinedAreasTableController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.util.Counter;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.TextUtil;
import com.sellenia.wifi.FrequencyBand;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class AreaCapacityPlanningEstimateView {

    /**
     * Height budgeted for one area data row when sizing the scroll pane.
     */
    private static final int ROW_HEIGHT = 25;
    private static final int SEPARATOR_ROW_HEIGHT = 4;
    /**
     * Each area takes a data row plus a separator row, so 25 + 4 = 29 pixels per area.
     */
    private static final int AREA_HEIGHT = ROW_HEIGHT + SEPARATOR_ROW_HEIGHT;
    /**
     * Number of areas the scroll pane grows to show before it stops growing and scrolling takes
     * over.
     */
    private static final int VISIBLE_AREAS_AMOUNT = 10;
    private static final int TEXT_GAP = 15;
    private static final int GRID_EDGE_PADDING = 5;

    /**
     * Style class shared by the empty placeholder pane and the table grid, so both cases get the
     * same background.
     */
    private static final String WHITE_BACKGROUND_STYLE = "dialog-background-white";
 
    private final Label areasLabel;
    private final ScrollPane areasScrollPane;

    
    /**
     * Keeps the label and scroll pane it is given and never creates them; it only writes their
     * text, content and preferred height.
     */
    public AreaCapacityPlanningEstimateView(Label areasLabel, ScrollPane areasScrollPane) {
        this.areasLabel = areasLabel;
        this.areasScrollPane = areasScrollPane;
    }


    /**
     * Below 10 areas the height is count × 29 plus 5 pixels of padding at top and bottom, so 3
     * areas give 3 × 29 + 10 = 97. From 10 areas up it is fixed at 10 × 29 + 29 / 3, and integer
     * division makes that 290 + 9 = 299, so a third of a further row shows.
     */
    private void adjustAreaScrollPaneHeight(int areasCount) {
        if (areasCount < VISIBLE_AREAS_AMOUNT) {
            areasScrollPane.setPrefHeight(areasCount * AREA_HEIGHT + 2 * GRID_EDGE_PADDING);
        } else {
            areasScrollPane.setPrefHeight(VISIBLE_AREAS_AMOUNT * AREA_HEIGHT + AREA_HEIGHT / 3);
        }
    }

    
    /**
     * Does nothing when the estimate is null. Otherwise the area list is read from the model on
     * the AWT thread, and only then is the JavaFX work queued. Every change to the label and
     * scroll pane therefore happens on the JavaFX thread, with the list already fetched.
     */
    public void updateCapacityAreas(AutoPlannerModel model, WindowContext context, CapacityPlanningEstimate capacityPlanningEstimate) {
        if (capacityPlanningEstimate == null) {
            return;
        }
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            List<UserDefinedArea> areas = PlannerUserDefinedAreasTableController.getAreas(model);
            JavaFXUtil.runLaterInJfxThread(() -> {
                int areasCount = areas.size();
                // The title is followed by the count in brackets. MessageFormat formats the number
                // for the default locale, so 4 gives " (4)" and 1234 gives " (1,234)" under an
                // English locale.
                areasLabel.setText(Messages.getString("AutoPlannerView.CapacityAreasTitle") 
                        + MessageFormat.format(" ({0})", areasCount));
                if (areasCount == 0) {
                    final Pane pane = new Pane();
                    // The placeholder takes the scroll pane's current size so the styled
                    // background covers the viewport even with no rows.
                    pane.setPrefSize(areasScrollPane.getWidth(), areasScrollPane.getHeight());
                    pane.getStyleClass().add(WHITE_BACKGROUND_STYLE);
                    areasScrollPane.setContent(pane);
                } else {
                    GridPane grid = new GridPane();
                    grid.setHgap(TEXT_GAP);
                    grid.getStyleClass().add(WHITE_BACKGROUND_STYLE);
                    // Padding is 5 on the top, bottom and left but 10 on the right.
                    grid.setPadding(new Insets(GRID_EDGE_PADDING, 10, GRID_EDGE_PADDING, GRID_EDGE_PADDING));
                    areasScrollPane.setContent(grid);
                    buildTable(areas, grid, capacityPlanningEstimate);
                }
                // Runs in both branches so the height always follows the latest count; zero areas
                // give a preferred height of just the 10 pixels of padding.
                adjustAreaScrollPaneHeight(areasCount);
            });
        });
    }


    /**
     * Writes the whole table into the grid row by row, with rowCounter holding the current row and
     * columnCounter the next band column. Columns 0 to 2 hold map name, area name and device
     * count. From column 3 there are three groups (devices, Mbps, radios) with one column per
     * band, ordered by the frequency order comparator. The column constraints appended at the end
     * must follow this same column order, because GridPane matches constraints to columns by list
     * index.
     */
    private void buildTable(List<UserDefinedArea> areas, GridPane grid, CapacityPlanningEstimate capacityPlanningEstimate) {
        Counter rowCounter = new Counter(0);
        Counter columnCounter = new Counter(3);
        int bands = capacityPlanningEstimate.getFrequencybands().size();
        // Total column count used for separator spans: with 2 bands, 3 + 3 × 2 = 9 columns.
        int width = 3 + 3 * bands;

        // Copied into a new ArrayList so that sorting leaves the estimate's own collection
        // untouched.
        List<FrequencyBand> bandsList = new ArrayList<>(capacityPlanningEstimate.getFrequencybands());
        Collections.sort(bandsList, FrequencyBand.getFrequencyOrderComparator());
        
        // Row 0 holds the three group headings, each spanning one column per band; with 2 bands
        // they sit at columns 3, 5 and 7.
        grid.add(new Label("Devices"), columnCounter.getValueAndUpdate(bands), rowCounter.getValue(), bands, 1);
        grid.add(new Label("Rate (Mbps)"), columnCounter.getValueAndUpdate(bands), rowCounter.getValue(), bands, 1);
        grid.add(new Label("Req. Radios on free ch."), columnCounter.getValue(), rowCounter.getValue(), bands, 1);

        // Row 1 holds the column headings; the counter goes back to 3 so the per-band labels line
        // up under the group headings.
        rowCounter.update(1);
        grid.add(new Label("Map Name"), 0, rowCounter.getValue());
        grid.add(new Label("Area Name"), 1, rowCounter.getValue());
        grid.add(new Label("Devices"), 2, rowCounter.getValue());
        columnCounter.set(3);
        for (FrequencyBand frequencyBand : bandsList) {
            grid.add(new Label(frequencyBand.describe()), columnCounter.getValueAndUpdate(1), rowCounter.getValue(), bands, 1);
        }
        for (FrequencyBand frequencyBand : bandsList) {
            grid.add(new Label(frequencyBand.describe()), columnCounter.getValueAndUpdate(1), rowCounter.getValue(), bands, 1);
        }
        for (FrequencyBand frequencyBand : bandsList) {
            grid.add(new Label(frequencyBand.describe()), columnCounter.getValueAndUpdate(1), rowCounter.getValue(), bands, 1);
        }

        // Row 2 is a separator across all columns, so area rows start at row 3.
        rowCounter.update(1);
        grid.add(createSeparator(), 0, rowCounter.getValue(), width, 1);

        rowCounter.update(1);
        MaximumCalculator mapNameWidth = new MaximumCalculator();
        MaximumCalculator areaNameWidth = new MaximumCalculator();

        // Measures the rendered width of every map name and area name; each of those two columns
        // gets the widest value but at least 100.
        for (UserDefinedArea userDefinedArea : areas) {
            mapNameWidth.update(LabeledComponentFitter.calculateTextWidth(userDefinedArea.getMap().getName()));
            areaNameWidth.update(LabeledComponentFitter.calculateTextWidth(userDefinedArea.getName()));
        }
        double mapColumnWidth = Math.max(100, mapNameWidth.getValue());
        double areaColumnWidth = Math.max(100, areaNameWidth.getValue());

        // Groups areas by map name, so maps that share a name land in one group. Each group is
        // sorted with case-sensitive String.compareTo, so "Zone" comes before "atrium". The groups
        // themselves follow HashMap iteration order, which is not sorted.
        Map<String, List<UserDefinedArea>> areasPerMap = new HashMap<>();
        for (UserDefinedArea area : areas) {
            areasPerMap.computeIfAbsent(area.getMap().getName(), k -> new ArrayList<>()).add(area);
        }
        areasPerMap.values().forEach(areasWithinMap -> Collections.sort(areasWithinMap,
                (a, b) -> a.getName().compareTo(b.getName())));

        // Widest rendered text seen for each kind of numeric column; all band columns of one kind
        // share a single width.
        MaximumCalculator devicesNumberPerAreaInMapColumnWidth = new MaximumCalculator();
        MaximumCalculator devicesNumberPerFreqBandColumnWidth = new MaximumCalculator();
        MaximumCalculator requiredMbpsColumnWidth = new MaximumCalculator();
        MaximumCalculator requiredAPsColumnWidth = new MaximumCalculator();

        // Each map takes one row plus one separator row per area, then a Total row plus a
        // separator, so a map with 3 areas uses 8 grid rows. The per-band sums are created fresh
        // for each map, so totals never mix maps.
        areasPerMap.forEach((mapName, areasWithinMap) -> {
            Counter totalDevices = new Counter();
            HashMap<FrequencyBand, Counter> freqBandDeviceSum = new HashMap<>();
            HashMap<FrequencyBand, Counter> freqBandMbpsSum = new HashMap<>();
            HashMap<FrequencyBand, DoubleCounter> freqBandRadioSum = new HashMap<>();
            for (UserDefinedArea userDefinedArea : areasWithinMap) {

                AreaGridPaneWithLabel mapNameLabel = new AreaGridPaneWithLabel(userDefinedArea.getMap().getName(), mapColumnWidth);
                GridPane.setHalignment(mapNameLabel, HPos.LEFT);
                grid.add(mapNameLabel, 0, rowCounter.getValue());

                AreaGridPaneWithLabel areaNameLabel = new AreaGridPaneWithLabel(userDefinedArea.getName(), areaColumnWidth);
                GridPane.setHalignment(areaNameLabel, HPos.LEFT);
                grid.add(areaNameLabel, 1, rowCounter.getValue());

                AreaGridPaneWithLabel nbrOfDevices = new AreaGridPaneWithLabel(Optional.empty(), "" + userDefinedArea.getNumberOfDevices());
                grid.add(nbrOfDevices, 2, rowCounter.getValue());
                GridPane.setHalignment(nbrOfDevices, HPos.LEFT);
                devicesNumberPerAreaInMapColumnWidth.update(LabeledComponentFitter.calculateTextWidth(nbrOfDevices.getLabeledComponent().getText()));
                totalDevices.update(userDefinedArea.getNumberOfDevices());

                // Reset to column 3 for each area row; the three loops below then move it through
                // the device, Mbps and radio groups in that order.
                columnCounter.set(3);
                String uuid = userDefinedArea.getUuid();
                // Per-band figures for this area are looked up by its uuid; a band missing from a
                // map reads as 0.0.
                Map<FrequencyBand, Double> freqBandDevices = capacityPlanningEstimate.getNumberOfDevicesInBandsFor(uuid);
                Map<FrequencyBand, Double> requiredMbps = capacityPlanningEstimate.getTotalMbpsInBandsFor(uuid);
                Map<FrequencyBand, Double> requiredRadios = capacityPlanningEstimate.getEstimatedRadiosInBandsFor(uuid);
                bandsList.forEach(band -> {
                    Double bandNbrOfDevicesDouble = freqBandDevices.getOrDefault(band, 0.0);
                    // NaN and infinite values show as 0, and finite values round up. So 2.1
                    // devices shows as 3, and that 3 is what goes into the band total.
                    int bandNbrOfDevices = Double.isFinite(bandNbrOfDevicesDouble) ? (int) Math.ceil(bandNbrOfDevicesDouble) : 0;
                    AreaGridPaneWithLabel nbrOfDeviceRequiredLabel = new AreaGridPaneWithLabel(Optional.empty(),
                            "" + bandNbrOfDevices);
                    grid.add(nbrOfDeviceRequiredLabel, columnCounter.getValueAndUpdate(1), rowCounter.getValue());
                    devicesNumberPerFreqBandColumnWidth.update(LabeledComponentFitter.calculateTextWidth(nbrOfDeviceRequiredLabel.getLabeledComponent().getText()));
                    Counter bandCounter = freqBandDeviceSum.computeIfAbsent(band, b -> new Counter());
                    bandCounter.update(bandNbrOfDevices);
                });
                bandsList.forEach(band -> {
                    Double mbpsPrDevicesDouble = requiredMbps.getOrDefault(band, 0.0);
                    // Same rule as for devices: 12.4 Mbps shows as 13 and adds 13 to the sum.
                    int requiredMbpsInt = Double.isFinite(mbpsPrDevicesDouble) ? (int) Math.ceil(mbpsPrDevicesDouble) : 0;
                    AreaGridPaneWithLabel mbpsRequiredLabel = new AreaGridPaneWithLabel(Optional.empty(),
                            "" + requiredMbpsInt);
                    grid.add(mbpsRequiredLabel, columnCounter.getValueAndUpdate(1), rowCounter.getValue());
                    requiredMbpsColumnWidth.update(LabeledComponentFitter.calculateTextWidth(mbpsRequiredLabel.getLabeledComponent().getText()));
                    Counter bandCounter = freqBandMbpsSum.computeIfAbsent(band, b -> new Counter());
                    bandCounter.update(requiredMbpsInt);
                });
                bandsList.forEach(band -> {
                    Double requiredRadiosDouble = requiredRadios.getOrDefault(band, 0.0);
                    // Radios are not rounded: a non-finite value becomes 0, the cell shows
                    // TextUtil.getDecimalFormat(3) output, and the total adds the unformatted
                    // value.
                    double requiredRadiosDouble2 = Double.isFinite(requiredRadiosDouble) ? requiredRadiosDouble : 0;
                    AreaGridPaneWithLabel radiosLabel = new AreaGridPaneWithLabel(Optional.empty(),
                            TextUtil.getDecimalFormat(3).format(requiredRadiosDouble2));
                    grid.add(radiosLabel, columnCounter.getValueAndUpdate(1), rowCounter.getValue());
                    requiredAPsColumnWidth.update(LabeledComponentFitter.calculateTextWidth(radiosLabel.getLabeledComponent().getText()));
                    DoubleCounter bandCounter = freqBandRadioSum.computeIfAbsent(band, b -> new DoubleCounter());
                    bandCounter.update(requiredRadiosDouble2);
                });

                // Each area row is followed by its own separator row, hence two row increments per
                // area.
                rowCounter.update(1);
                grid.add(createSeparator(), 0, rowCounter.getValue(), width, 1);

                rowCounter.update(1);
            }
            // The map's Total row repeats the map name, shows the word Total, the summed device
            // count and the per-band sums in the same three groups.
            AreaGridPaneWithLabel mapNameLabel = new AreaGridPaneWithLabel(mapName, mapColumnWidth);
            GridPane.setHalignment(mapNameLabel, HPos.LEFT);
            grid.add(mapNameLabel, 0, rowCounter.getValue());

            AreaGridPaneWithLabel areaNameLabel = new AreaGridPaneWithLabel("Total", areaColumnWidth);
            GridPane.setHalignment(areaNameLabel, HPos.LEFT);
            grid.add(areaNameLabel, 1, rowCounter.getValue());

            AreaGridPaneWithLabel nbrOfDevices = new AreaGridPaneWithLabel("" + totalDevices.getValue());
            GridPane.setHalignment(nbrOfDevices, HPos.LEFT);
            grid.add(nbrOfDevices, 2, rowCounter.getValue());

            columnCounter.set(3);
            bandsList.forEach(band -> {
                // The getOrDefault fallback keeps the row complete, with 0 for any band that has
                // no sum.
                Counter counter = freqBandDeviceSum.getOrDefault(band, new Counter());
                grid.add(new AreaGridPaneWithLabel(Optional.empty(), "" + counter.getValue()),
                        columnCounter.getValueAndUpdate(1), rowCounter.getValue());
            });
            bandsList.forEach(band -> {
                Counter counter = freqBandMbpsSum.getOrDefault(band, new Counter());
                grid.add(new AreaGridPaneWithLabel(Optional.empty(), "" + counter.getValue()),
                        columnCounter.getValueAndUpdate(1), rowCounter.getValue());
            });
            bandsList.forEach(band -> {
                DoubleCounter counter = freqBandRadioSum.getOrDefault(band, new DoubleCounter());
                grid.add(new AreaGridPaneWithLabel(Optional.empty(), 
                        TextUtil.getDecimalFormat(3).format(counter.getValue())),
                        columnCounter.getValueAndUpdate(1), rowCounter.getValue());
            });

            rowCounter.update(1);
            grid.add(createSeparator(), 0, rowCounter.getValue(), width, 1);

            rowCounter.update(1);
        });

        // Constraints are appended in column order: 0 map, 1 area, 2 devices, then one per band
        // for each group. Each preferred width is the measured maximum, but not below 50 for
        // devices, 30 for band devices and Mbps, and 40 for radios.
        addColumnConstraints(grid, mapColumnWidth);
        addColumnConstraints(grid, areaColumnWidth);
        addColumnConstraints(grid, Math.max(devicesNumberPerAreaInMapColumnWidth.getValue(), 50));
        for (int i = 0; i < bands; i++) {
            addColumnConstraints(grid, Math.max(devicesNumberPerFreqBandColumnWidth.getValue(), 30));
        }
        for (int i = 0; i < bands; i++) {
            addColumnConstraints(grid, Math.max(requiredMbpsColumnWidth.getValue(), 30));
        }
        for (int i = 0; i < bands; i++) {
            addColumnConstraints(grid, Math.max(requiredAPsColumnWidth.getValue(), 40));
        }
    }


    /**
     * Appends one constraint with minimum width 10, the given preferred width and a computed
     * maximum (-1 is Region.USE_COMPUTED_SIZE). The column grows only if no column has ALWAYS
     * priority, is left aligned and fills the cell width.
     */
    private void addColumnConstraints(GridPane grid, double width) {
        grid.getColumnConstraints().add(new ColumnConstraints(
                /* minWidth = */ 10, width, -1, Priority.SOMETIMES, HPos.LEFT, true));
    }

    /**
     * Builds a new separator for each use, since a JavaFX node can have only one parent; the
     * 5-pixel top padding sets the line apart from the row above.
     */
    private Separator createSeparator() {
        Separator separator = new Separator(Orientation.HORIZONTAL);
        separator.setPadding(new Insets(5, 0, 0, 0));
        return separator;
    }

}
