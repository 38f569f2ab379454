/*
 * Builds the labeled network-health pass-condition chooser. A NetworkHealthPassConditionModel
 * creates the combo box. The constructor sets its width, an HTML tooltip from the localized
 * messages, and PassConditionListCell cells that show each condition's description, then hands the
 * box to optionWithLabel. Getters return the model and the box.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.NetworkHealthPassConditionModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.NetworkHealthPassConditionType;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class NetworkHealthPassConditionOption extends VisualizationOption {

    private final ComboBox<NetworkHealthPassConditionType.NetworkHealthPassConditionValue> networkHealthPassConditionComboBox;
    private final NetworkHealthPassConditionModel networkHealthPassConditionModel;

    public NetworkHealthPassConditionOption() {
        networkHealthPassConditionModel = new NetworkHealthPassConditionModel();
        // The model must exist before the box can be fetched from it, and setupComboBox must
        // follow so it styles that same instance.
        networkHealthPassConditionComboBox = networkHealthPassConditionModel.getComboBox();
        setupComboBox();
        optionWithLabel(networkHealthPassConditionComboBox, Messages.getString("AnalysisOptionsView.passCondition"));
    }

    private void setupComboBox() {
        networkHealthPassConditionComboBox.setPrefWidth(325);
        networkHealthPassConditionComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.passConditionTooltip"), Optional.empty()));
        networkHealthPassConditionComboBox.setButtonCell(new PassConditionListCell(this));
        // A new cell is made for each drop-down row, separate from the button cell set above.
        networkHealthPassConditionComboBox.setCellFactory(view -> new PassConditionListCell(this));
    }

    public NetworkHealthPassConditionModel getNetworkHealthPassConditionModel() {
        return networkHealthPassConditionModel;
    }

    public ComboBox<NetworkHealthPassConditionType.NetworkHealthPassConditionValue> getNetworkHealthPassConditionComboBox() {
        return networkHealthPassConditionComboBox;
    }
}
