/*
 * Binds a JavaFX ComboBox to an ObjectSelection<T> in both directions. The constructor builds the
 * box, copies the model's options and selected object into it, and then subscribes, so later
 * option or selection changes are pushed to the box on the JavaFX thread. A user pick goes to
 * doSelect on the AWT thread, which can bracket the model update with analytics calls. The
 * updating flag is set while the box is changed from the model, so those changes are not sent back
 * as user picks.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class SelectionComboBoxControllerJfx<T> {

    private final ObjectSelection<T> selection;
    private final ComboBox<T> comboBox;
    private final AnalyticsHandler analyticsService;
    /**
     * When true, doSelect reports selection-changed and label-changed events to the analytics
     * handler around each model update.
     */
    private final boolean generateHeatMapUsage;
    /**
     * Updating component from model
     */
    private boolean updating;

    public SelectionComboBoxControllerJfx(ObjectSelection<T> selection, Callback<ListView<T>, ListCell<T>> callback, AnalyticsHandler analyticsService, boolean generateHeatMapUsage) {
        this.analyticsService = analyticsService;
        this.generateHeatMapUsage = generateHeatMapUsage;
        this.selection = selection;
        // The box must exist before the two update methods run, because their deferred JavaFX
        // tasks write into it.
        comboBox = createComboBox(callback);
        updateComponentOptionsFromModel();
        updateComponentSelectionFromModel();
        initListeners();
    }

    private void initListeners() {
        selection.addSelectionUpdateListener(this::updateComponentSelectionFromModel);
        selection.addOptionsUpdateListener(this::updateComponentOptionsFromModel);
    }

    /**
     * Protected so a subclass can build a different box. It runs inside the constructor, before
     * any subclass fields are assigned.
     */
    protected ComboBox<T> createComboBox(Callback<ListView<T>, ListCell<T>> callback) {
        final ComboBox<T> comboBox = new ComboBox<>();
        comboBox.setOnAction(event -> {
            if (!updating) {
                // The item is read on the JavaFX thread before switching threads, so the AWT task
                // gets the value as of the action.
                T selectedItem = comboBox.getSelectionModel().getSelectedItem();
                SwingUtilitiesSellenia.runInAwtThread(() -> updateSelectionFromComponent(selectedItem));
            }
        });
        comboBox.setCellFactory(callback);
        return comboBox;
    }

    private void updateSelectionFromComponent(T selectedObject) {
        doSelect(selectedObject);
    }

    /**
     * Protected so a subclass can change how a pick reaches the model. Analytics calls are made
     * only when generateHeatMapUsage is set.
     */
    protected void doSelect(T selectedObject) {
        if (generateHeatMapUsage) {
            analyticsService.onSelectionChanged(DefaultHeatmapSystem.taskId);
        }
        selection.select(selectedObject);
        if (generateHeatMapUsage) {
            analyticsService.onLabelChanged(DefaultHeatmapSystem.taskId);
        }
    }

    private void updateComponentOptionsFromModel() {
        // Options are read on the caller's thread. The visible row count follows the option count,
        // so 3 options show 3 rows, and an empty list disables the box.
        List<T> options = selection.getOptions();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                comboBox.getItems().setAll(options);
                comboBox.setVisibleRowCount(options.size());
                comboBox.setDisable(options.isEmpty());
            } finally {
                updating = false;
            }
        });
    }

    private void updateComponentSelectionFromModel() {
        // The selected object is read now and applied later on the JavaFX thread, after any
        // earlier queued option update.
        T selectedObject = selection.getSelectedObject();
        JavaFXUtil.runLaterInJfxThread(() -> {
            updating = true;
            try {
                comboBox.getSelectionModel().select(selectedObject);
            } finally {
                updating = false;
            }
        });
    }

    public ComboBox<T> getComponent() {
        return comboBox;
    }
}
