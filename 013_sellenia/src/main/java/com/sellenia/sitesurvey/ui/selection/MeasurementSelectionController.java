/*
 * Builds the combo box for choosing the active measurement selection and keeps it in step with the
 * MeasurementSelectionModel and with the access-points group name stored in
 * CurrentDisplaySettings. A user pick runs comboBoxToModel, which hands the item to the model on
 * the AWT thread. A model change writes the new selection's toString into the settings. A settings
 * change selects the item whose toString matches on the JavaFX thread and pushes it back into the
 * model. Each getComponent call builds a new combo box and registers new listeners on both the
 * model and the settings.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

public class MeasurementSelectionController {

    /**
     * Applied as the combo box minimum width just before it is returned.
     */
    private static final int MIN_WIDTH_IN_PIXELS = 100;
    final MeasurementSelectionModel measurementSelectionModel;
    final CurrentDisplaySettings currentDisplaySettings;
    private final AnalyticsHandler analyticsService;


    public MeasurementSelectionController(MeasurementSelectionModel measurementSelectionModel,CurrentDisplaySettings currentDisplaySettings, AnalyticsHandler analyticsService) {
        this.measurementSelectionModel = measurementSelectionModel;
        this.currentDisplaySettings = currentDisplaySettings;
        this.analyticsService = analyticsService;
    }

    public ComboBox<MeasurementSelection> getComponent() {
        // The items are copied from getSelections once, so the box offers the model's four options
        // in the model's order.
        ComboBox<MeasurementSelection> comboBox = new ComboBox<>(FXCollections.observableArrayList(measurementSelectionModel.getSelections()));
        comboBox.setCellFactory(new MeasurementSelectionCellFactory());
        comboBox.setOnAction(event -> comboBoxToModel(comboBox));
        measurementSelectionModel.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Stores the active selection's toString as the group name. If the settings then
                // notify their listener below, it selects the same item again, and the model's
                // select ignores a selection that is already active, which ends the round trip.
                currentDisplaySettings.setAccessPointsGroup(measurementSelectionModel.getActiveMeasurementSelectionProxy().getSelection().toString());
            }
        });

        // Picks the initial item. An empty group name defaults to the my-access-point selection.
        // Otherwise the first option whose toString equals the stored name is chosen, and if none
        // matches, nothing is selected. The selection is deferred to the JavaFX thread.
        if (!currentDisplaySettings.getAccessPointsGroup().isEmpty()) {
            for (MeasurementSelection measurementSelection : measurementSelectionModel.getSelections()) {
                if (currentDisplaySettings.getAccessPointsGroup().equals(measurementSelection.toString())) {
                    JavaFXUtil.runLaterInJfxThread(()-> comboBox.getSelectionModel().select(measurementSelection));
                    break;
                }
            }

        }
        else {
            JavaFXUtil.runLaterInJfxThread(()-> comboBox.getSelectionModel().select(measurementSelectionModel.getMyAccessPointSelection()));
        }

        // Re-applies the same matching whenever the settings change. Here the chosen item is also
        // pushed into the model inside the same JavaFX task. The return ends the listener after
        // the first match.
        currentDisplaySettings.addUpdateListener(() -> {
            if (!currentDisplaySettings.getAccessPointsGroup().isEmpty()) {
                for (MeasurementSelection measurementSelection : measurementSelectionModel.getSelections()) {
                    if (currentDisplaySettings.getAccessPointsGroup().equals(measurementSelection.toString())) {
                        JavaFXUtil.runLaterInJfxThread(()-> {
                            comboBox.getSelectionModel().select(measurementSelection);
                            comboBoxToModel(comboBox);
                        });
                        return;
                    }
                }
            }
            else {
                JavaFXUtil.runLaterInJfxThread(()-> {
                    comboBox.getSelectionModel().select(measurementSelectionModel.getMyAccessPointSelection());
                    comboBoxToModel(comboBox);
                });
            }
        });
        comboBox.setMinWidth(MIN_WIDTH_IN_PIXELS);
        return comboBox;
    }

    /**
     * A null selected item, when nothing is chosen, makes this a no-op. Otherwise the model is
     * updated on the AWT thread, with an analytics selection-changed call before the update and a
     * label-changed call after it.
     */
    private void comboBoxToModel(ComboBox<MeasurementSelection> comboBox) {
        MeasurementSelection measurementSelection = comboBox.getSelectionModel().getSelectedItem();
        if (measurementSelection == null) {
            return;
        }
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            analyticsService.onSelectionChanged(DefaultHeatmapSystem.taskId);
            measurementSelectionModel.select(measurementSelection);
            analyticsService.onLabelChanged(DefaultHeatmapSystem.taskId);
        });
    }
}
