/*
 * Builds the searchable combo box for choosing a measurement selection and keeps it in step with
 * the shared selection model. Each call creates its own option list, wires listeners both ways
 * between it and the shared model, and attaches the cell factory's painters and popup. Choices
 * made in the box are pushed to the model and reported through the reporting hooks with a name for
 * the kind of selection.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.AllMeasuredSelection;
import com.sellenia.support.AllSimulatedSelection;
import com.sellenia.support.AllowAllSelection;
import com.sellenia.support.ApColorSelection;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.MultiColorSelection;
import com.sellenia.support.MyNetworksSelection;
import com.sellenia.support.NotMyAccessPointSelection;
import com.sellenia.support.ReportingHooks;

import java.util.Map;

import javafx.scene.control.ContentDisplay;

public class MeasurementSelectionController {

    private final MeasurementSelectionModel measurementSelectionModel;
    private final ReportingHooks analyticsService;
    private final SystemSettings systemSettings;

    /**
     * Keyed by exact runtime class; any class not listed, such as a single color choice, is
     * reported as "Specific Selection".
     */
    private static final Map<Class<? extends MeasurementSelection>, String> MEASUREMENT_SELECTION_ACTION_NAMES = Map.of(
        AllowAllSelection.class,        "All",
        AllMeasuredSelection.class,     "All Measured",
        AllSimulatedSelection.class,    "All Simulated",
        MyNetworksSelection.class,      "All My Networks",
        NotMyAccessPointSelection.class,"All Other Networks"
    );

    public MeasurementSelectionController(
            MeasurementSelectionModel measurementSelectionModel,
            ReportingHooks analyticsService,
            SystemSettings systemSettings
    ) {
        this.measurementSelectionModel = measurementSelectionModel;
        this.analyticsService = analyticsService;
        this.systemSettings = systemSettings;
    }

    public SearchableComboBox<MeasurementSelection> getComponent() {
        // Fresh per call; it holds the options and selection for this combo box only.
        BaseObjectSelection<MeasurementSelection> model = new BaseObjectSelection<>();

        model.setOptions(measurementSelectionModel.getSelections());
        model.select(measurementSelectionModel.getActiveMeasurementSelectionProxy().getDelegate());
        // Runs on the JavaFX thread and drops the multi-color choice whenever the box moves to
        // anything that is not a multi-color selection.
        model.addSelectionUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() ->  {
            // clear the multi-color selection once something else is selected
            if (!(model.getSelectedObject() instanceof MultiColorSelection)) {
                measurementSelectionModel.getMultiColorSelection().setSelection((ApColorSelection) null);
            }
        }));
        

        ObjectSelectionSearchableComboBoxData<MeasurementSelection> data = new ObjectSelectionSearchableComboBoxData<>(
                model, systemSettings, "MeasurementSelection", 0);

        // Option changes in the shared model refill the box.
        measurementSelectionModel.addOptionsUpdatedListener(() -> model.setOptions(measurementSelectionModel.getSelections()));
        model.addSelectionUpdateListener(() -> comboBoxToModel(model.getSelectedObject()));
        // Changes on the model side are mirrored only when the active delegate is among the box's
        // options, so an unlisted selection leaves the box unchanged.
        measurementSelectionModel.addSelectionUpdateListener(() -> {
            MeasurementSelection activeSelectionProxy = measurementSelectionModel.getActiveMeasurementSelectionProxy().getDelegate();
            if (model.getOptions().contains(activeSelectionProxy)) {
                model.select(activeSelectionProxy);
            }
        });

        SearchableComboBoxModel<MeasurementSelection> selection = new SearchableComboBoxModel<>(data);

        MeasurementSelectionCellFactory measurementSelectionCellFactory = new MeasurementSelectionCellFactory(measurementSelectionModel, model);

        SearchableComboBox<MeasurementSelection> results = SearchableComboBox.createWithCustomLabelStyling(selection, 0, 0, measurementSelectionCellFactory.createCustomLabelPainter());
        // The popup exists only once the box is built, so it is handed to the cell factory
        // afterwards; its click handlers read it later.
        measurementSelectionCellFactory.setPopup(results.getPopup());

        // Same length as the painter's truncation, so menu rows and the label cut at the same
        // point.
        results.setMenuItemMaxTextLength(MeasurementSelectionCellFactory.SSID_DISPLAY_MAX_LENGTH);
        results.setComboBoxWideDefault();

        results.setMenuItemLabelGraphicPainter(measurementSelectionCellFactory::getNode);
        results.setContentDisplay(ContentDisplay.RIGHT);
        return results;
    }

    private void comboBoxToModel(MeasurementSelection selectedItem) {
        // Skips null and anything the model already has selected, so a model update that reselects
        // the box is not sent back to the model.
        if (selectedItem == null || measurementSelectionModel.isSelected(selectedItem)) {
            return;
        }
        selectModelMeasurementSelection(selectedItem);
    }

    private void selectModelMeasurementSelection(MeasurementSelection selectedItem) {
        // The model change is bracketed by onWarning and onInfo with the heatmap task id, then the
        // tool usage is reported the same way with the action name paired in between.
        analyticsService.onWarning(DefaultHeatmapSystem.taskId);
        measurementSelectionModel.select(selectedItem);
        analyticsService.onInfo(DefaultHeatmapSystem.taskId);

        String toolUsage = AnalyticsToolUsage.NETWORK_FILTER.getTypeAsString();
        // An AllMeasuredSelection yields "All Measured"; a subclass of a listed class gets the
        // default, because getClass is exact.
        String msAction = MEASUREMENT_SELECTION_ACTION_NAMES.getOrDefault(selectedItem.getClass(), "Specific Selection");

        analyticsService.onWarning(toolUsage);
        analyticsService.onPair(toolUsage, msAction);
        analyticsService.onInfo(toolUsage);
    }
}
