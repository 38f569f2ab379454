/*
 * Builds a labelled option around the combo box that a NetworkHealthPassConditionModel provides,
 * showing each pass condition by its describe() text. The constructor fetches the box from the
 * model and sets its width. It adds an HTML tooltip made by ToolTipUtil from a localized message,
 * plus matching button and list cells. It then places the box with optionWithLabel under the
 * localized pass condition label. Getters expose the model and the box to callers that read or
 * react to the selection.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.NetworkHealthPassConditionModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.NetworkHealthPassConditionType.NetworkHealthPassConditionValue;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class NetworkHealthPassConditionOption extends VisualizationOption{

    private final ComboBox<NetworkHealthPassConditionValue> networkHealthPassConditionComboBox;
    /**
     * Initialized with the field declaration, so it exists when the constructor asks it for the
     * combo box.
     */
    private final NetworkHealthPassConditionModel networkHealthPassConditionModel =
            new NetworkHealthPassConditionModel();

    public NetworkHealthPassConditionOption() {

        networkHealthPassConditionComboBox = networkHealthPassConditionModel.getComboBox();
        setupComboBox();
        optionWithLabel(networkHealthPassConditionComboBox, Messages.getString("AnalysisOptionsView.passCondition"));
    }

    private void setupComboBox() {
        networkHealthPassConditionComboBox.setPrefWidth(315);
        // Optional.empty() is passed as the second argument of createHtmlTooltipJfx, and the text
        // comes from the passConditionTooltip message key.
        networkHealthPassConditionComboBox.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.passConditionTooltip"), Optional.empty()));
        // The button cell and the factory use the same cell class, so the closed box and its
        // dropdown rows show a condition the same way.
        networkHealthPassConditionComboBox.setButtonCell(new PassConditionListCell());
        networkHealthPassConditionComboBox.setCellFactory((lv) -> new PassConditionListCell());
    }

    private class PassConditionListCell extends ListCell<NetworkHealthPassConditionValue> {

        @Override
        public void updateItem(NetworkHealthPassConditionValue mode, boolean empty) {
            super.updateItem(mode, empty);
            // Text is set only when a condition is present; the string shown is whatever
            // describe() returns.
            if (mode != null) {
                setText(mode.describe());
            }
        }
    }

    public NetworkHealthPassConditionModel getNetworkHealthPassConditionModel() {
        return networkHealthPassConditionModel;
    }

    public ComboBox<NetworkHealthPassConditionValue> getNetworkHealthPassConditionComboBox() {
        return networkHealthPassConditionComboBox;
    }
}
