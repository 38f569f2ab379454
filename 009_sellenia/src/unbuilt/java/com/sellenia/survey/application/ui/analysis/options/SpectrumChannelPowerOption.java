/*
 * Places two combo boxes side by side in a centred row with no label: one chooses a value option
 * and the other chooses a channel. Both boxes come from one ValueChannelOptionsModel, which also
 * supplies the nested SelectedChannelOptionModel that owns the channel box. The constructor
 * therefore reads them in that order before sizing them. The getters hand out these same model and
 * box instances, so callers can read selections or listen to them.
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

    private final ValueChannelOptionsModel channelPowerAtChannelOptionsModel = new ValueChannelOptionsModel();
    private final SelectedChannelOptionModel channelPowerAtChannelModel;

    public SpectrumChannelPowerOption() {
        channelPowerAtChannelOptionsComboBox = channelPowerAtChannelOptionsModel.getComboBox();
        channelPowerAtChannelModel = channelPowerAtChannelOptionsModel.getSelectedChannelOptionModel();
        channelPowerAtChannelComboBox = channelPowerAtChannelModel.getComboBox();
        setupComboBoxes();
        final HBox box = new HBox(20);
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(channelPowerAtChannelOptionsComboBox, channelPowerAtChannelComboBox);
        optionWithoutLabel(box);
    }

    /**
     * Fixes preferred widths of 230 and 80, and makes the channel box draw channels with
     * ChannelListCell.
     */
    private void setupComboBoxes() {
        final double channelPowerComboboxPrefWidth = 230;
        final double channelPowerAtChannelComboboxPrefWidth = 80;

        channelPowerAtChannelOptionsComboBox.setPrefWidth(channelPowerComboboxPrefWidth);
        channelPowerAtChannelComboBox.setPrefWidth(channelPowerAtChannelComboboxPrefWidth);

        // setButtonCell covers only the shown selection; the cell factory is needed as well, or
        // the dropdown rows would render with the default cell.
        channelPowerAtChannelComboBox.setButtonCell(new VisualizationOption.ChannelListCell());
        channelPowerAtChannelComboBox.setCellFactory(view -> new VisualizationOption.ChannelListCell());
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
