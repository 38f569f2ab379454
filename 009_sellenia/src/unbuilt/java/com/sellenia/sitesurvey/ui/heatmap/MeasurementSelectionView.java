/*
 * Builds the measurement selection drop-down for the heatmap view. It creates a
 * MeasurementSelectionController over the given model, takes its searchable combo box, sets it to
 * open upwards, refreshes the model's proxies and wraps the combo box node in a StackPane. The
 * controller is created only inside the constructor, and the pane returned by getView is the only
 * handle callers get.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.support.ReportingHooks;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MeasurementSelectionView {

    private final StackPane comboBoxView;

    public MeasurementSelectionView(MeasurementSelectionModel model,
                                    ReportingHooks reportingHooks,
                                    SystemSettings settings) {

        MeasurementSelectionController controller = new MeasurementSelectionController(model, reportingHooks, settings);
        SearchableComboBox comboBox = controller.getComponent();
        // Makes the list open above the combo box rather than below it.
        comboBox.setOpenUpwards(true);

        model.refreshProxies();

        // The combo box node is wrapped, so callers receive a Pane rather than the control itself.
        comboBoxView = new StackPane(comboBox.getNode());
    }

    public Pane getView() {
        return comboBoxView;
    }

}
