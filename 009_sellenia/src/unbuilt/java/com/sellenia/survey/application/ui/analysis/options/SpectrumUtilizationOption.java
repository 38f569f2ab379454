/*
 * Builds a centred, unlabelled row of two combo boxes for a utilization view. One is a value
 * option chooser backed by a ValueChannelOptionsModel, and the other is a channel chooser owned by
 * that model's nested SelectedChannelOptionModel. The constructor pulls both boxes from the
 * models, styles them and then lays them out. The getters return the models and boxes themselves,
 * so callers can observe selections.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.spectrum.SelectedChannelOptionModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOption;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOptionsModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

public class SpectrumUtilizationOption extends VisualizationOption {

    private final ComboBox<ValueChannelOption> utilizationChannelOptionsComboBox;
    private final ComboBox<Channel> utilizationAtChannelComboBox;

    private final ValueChannelOptionsModel utilizationChannelOptionsModel = new ValueChannelOptionsModel();
    private final SelectedChannelOptionModel utilizationAtChannelModel;

    public SpectrumUtilizationOption() {
        // The channel box is reached through the outer model's nested model, so these reads must
        // run in this order and before setupComboBoxes, which uses both fields.
        utilizationChannelOptionsComboBox = utilizationChannelOptionsModel.getComboBox();
        utilizationAtChannelModel = utilizationChannelOptionsModel.getSelectedChannelOptionModel();
        utilizationAtChannelComboBox = utilizationAtChannelModel.getComboBox();
        setupComboBoxes();
        final HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(utilizationChannelOptionsComboBox, utilizationAtChannelComboBox);
        optionWithoutLabel(box);
    }

    /**
     * Sizes the boxes at 230 and 80, attaches a localized HTML tooltip to the option chooser only,
     * and gives the channel chooser ChannelListCell rendering.
     */
    private void setupComboBoxes() {
        final double utilizationComboboxPrefWidth = 230;
        final double utilizationAtChannelComboboxPrefWidth = 80;

        utilizationChannelOptionsComboBox.setPrefWidth(utilizationComboboxPrefWidth);
        utilizationChannelOptionsComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                Messages.getString("SiteSurveyAnalysisOptionsView.UtilizationChannelOptionsComboboxHtmlTooltip"),
                Optional.empty()));
        utilizationAtChannelComboBox.setPrefWidth(utilizationAtChannelComboboxPrefWidth);

        // Both the button cell and the cell factory are set, so the selected channel and the
        // dropdown rows render the same way.
        utilizationAtChannelComboBox.setButtonCell(new VisualizationOption.ChannelListCell());
        utilizationAtChannelComboBox.setCellFactory(view -> new VisualizationOption.ChannelListCell());
    }

    public ValueChannelOptionsModel getUtilizationChannelOptionsModel() {
        return utilizationChannelOptionsModel;
    }

    public SelectedChannelOptionModel getUtilizationAtChannelModel() {
        return utilizationAtChannelModel;
    }

    public ComboBox<ValueChannelOption> getUtilizationChannelOptionsComboBox() {
        return utilizationChannelOptionsComboBox;
    }

    public ComboBox<Channel> getUtilizationAtChannelComboBox() {
        return utilizationAtChannelComboBox;
    }
}
