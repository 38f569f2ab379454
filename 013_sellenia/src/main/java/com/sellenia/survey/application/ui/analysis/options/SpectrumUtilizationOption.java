/*
 * Builds the utilization control: a combo box of value options next to a channel combo box, both
 * obtained from one ValueChannelOptionsModel and the SelectedChannelOptionModel it returns. The
 * constructor fetches the boxes, sizes them, gives the options box a localized HTML tooltip and
 * the channel box channel rendering, then places them centred without a label. The getters expose
 * the models and boxes so other code can read or drive the selections.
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
    /**
     * Initialised inline, so the constructor body can already take its combo box and nested model
     * from it.
     */
    private final ValueChannelOptionsModel utilizationChannelOptionsModel = new ValueChannelOptionsModel();
    private final SelectedChannelOptionModel utilizationAtChannelModel;

    public SpectrumUtilizationOption() {
        this.utilizationChannelOptionsComboBox = utilizationChannelOptionsModel.getComboBox();
        this.utilizationAtChannelModel = utilizationChannelOptionsModel.getSelectedChannelOptionModel();
        this.utilizationAtChannelComboBox = utilizationAtChannelModel.getComboBox();
        setupComboBoxes();

        HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(utilizationChannelOptionsComboBox, utilizationAtChannelComboBox);
        optionWithoutLabel(box);
    }

    private void setupComboBoxes() {
        utilizationChannelOptionsComboBox.setPrefWidth(230.0);
        // The tooltip text comes from the locale bundle as HTML, and Optional.empty() passes no
        // explicit width.
        utilizationChannelOptionsComboBox.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(
                        Messages.getString("SiteSurveyAnalysisOptionsView.UtilizationChannelOptionsComboboxHtmlTooltip"),
                        Optional.empty()));
        utilizationAtChannelComboBox.setPrefWidth(70.0);
        // Button and dropdown cells each get a fresh ChannelListCell, because a cell node can only
        // have one parent.
        utilizationAtChannelComboBox.setButtonCell(new ChannelListCell());
        utilizationAtChannelComboBox.setCellFactory(view -> new ChannelListCell());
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
