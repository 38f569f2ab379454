/*
 * Builds a two-part channel power control: a combo box of value options beside a combo box of
 * channels. Both boxes come from one ValueChannelOptionsModel and the SelectedChannelOptionModel
 * it returns. The models own the boxes, so this class only sizes them, sets how channels are
 * rendered, and lays them out centred without a label. The getters let other code reach the models
 * and boxes to read or drive the selections.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.spectrum.SelectedChannelOptionModel;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOption;
import com.sellenia.sitesurvey.heatmap.options.spectrum.ValueChannelOptionsModel;
import com.sellenia.wifi.channel.Channel;

import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

public class SpectrumChannelPowerOption extends VisualizationOption {

    private final ComboBox<ValueChannelOption> channelPowerAtChannelOptionsComboBox;
    private final ComboBox<Channel> channelPowerAtChannelComboBox;
    /**
     * Initialised inline, so it already exists when the constructor asks it for its combo box and
     * nested model.
     */
    private final ValueChannelOptionsModel channelPowerAtChannelOptionsModel = new ValueChannelOptionsModel();
    private final SelectedChannelOptionModel channelPowerAtChannelModel;

    public SpectrumChannelPowerOption() {
        this.channelPowerAtChannelOptionsComboBox = channelPowerAtChannelOptionsModel.getComboBox();
        // The channel model and its combo box are obtained from the options model, not created
        // here.
        this.channelPowerAtChannelModel = channelPowerAtChannelOptionsModel.getSelectedChannelOptionModel();
        this.channelPowerAtChannelComboBox = channelPowerAtChannelModel.getComboBox();
        setupComboBoxes();

        HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(channelPowerAtChannelOptionsComboBox, channelPowerAtChannelComboBox);
        optionWithoutLabel(box);
    }

    private void setupComboBoxes() {
        channelPowerAtChannelOptionsComboBox.setPrefWidth(230.0);
        channelPowerAtChannelComboBox.setPrefWidth(70.0);
        // The button cell and each dropdown cell get their own ChannelListCell, because one JavaFX
        // cell node cannot be shown in two places at once.
        channelPowerAtChannelComboBox.setButtonCell(new ChannelListCell());
        channelPowerAtChannelComboBox.setCellFactory(view -> new ChannelListCell());
    }

    public ValueChannelOptionsModel getChannelPowerAtChannelOptionsModel() {
        return channelPowerAtChannelOptionsModel;
    }

    public SelectedChannelOptionModel getChannelPowerAtChannelModel() {
        return channelPowerAtChannelModel;
    }

    public ComboBox<ValueChannelOption> getChannelPowerAtChannelOptionsComboBox() {
        return channelPowerAtChannelOptionsComboBox;
    }

    public ComboBox<Channel> getChannelPowerAtChannelComboBox() {
        return channelPowerAtChannelComboBox;
    }
}
