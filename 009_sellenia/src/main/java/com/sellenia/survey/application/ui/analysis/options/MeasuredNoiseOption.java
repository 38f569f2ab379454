/*
 * Builds the measured-noise option from a NoiseOptionsModel. That model supplies the noise-type
 * combo box and a nested SelectedChannelNoiseOptionModel whose combo box picks a channel. The
 * constructor styles both boxes and places them side by side in a centered HBox with 20 pixels of
 * spacing, added as one unlabeled option. Getters expose both models and both boxes so callers can
 * read the selections.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOption;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.SelectedChannelNoiseOptionModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class MeasuredNoiseOption extends VisualizationOption {

    private final ComboBox<NoiseOption> noiseOptionsComboBox;
    private final ComboBox<Channel> noiseAtChannelComboBox;
    private final NoiseOptionsModel noiseOptionsModel;
    private final SelectedChannelNoiseOptionModel noiseAtChannelModel;

    public MeasuredNoiseOption() {
        noiseOptionsModel = new NoiseOptionsModel();
        noiseOptionsComboBox = noiseOptionsModel.getComboBox();
        // The channel model is taken from the noise model rather than created here, so both combo
        // boxes stay tied to one NoiseOptionsModel instance.
        noiseAtChannelModel = noiseOptionsModel.getSelectedChannelNoiseOptionModel();
        noiseAtChannelComboBox = noiseAtChannelModel.getComboBox();
        setupComboBoxes();

        HBox hbox = new HBox(20);
        hbox.setAlignment(Pos.CENTER);
        hbox.getChildren().addAll(noiseOptionsComboBox, noiseAtChannelComboBox);
        optionWithoutLabel(hbox);
    }

    private void setupComboBoxes() {
        noiseOptionsComboBox.setPrefWidth(230);
        noiseOptionsComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.NoiseOptionsComboboxHtmlTooltip"), Optional.empty()));

        noiseAtChannelComboBox.setPrefWidth(80);
        // The button cell and every drop-down row each get their own ChannelListCell, because a
        // ListCell is a node and one instance cannot appear in two places.
        noiseAtChannelComboBox.setButtonCell(new VisualizationOption.ChannelListCell());
        noiseAtChannelComboBox.setCellFactory(new Callback<ListView<Channel>, ListCell<Channel>>() {
            @Override
            public ListCell<Channel> call(ListView<Channel> view) {
                return new VisualizationOption.ChannelListCell();
            }
        });
    }

    public NoiseOptionsModel getNoiseOptionsModel() {
        return noiseOptionsModel;
    }

    public SelectedChannelNoiseOptionModel getNoiseAtChannelModel() {
        return noiseAtChannelModel;
    }

    public ComboBox<NoiseOption> getNoiseOptionsComboBox() {
        return noiseOptionsComboBox;
    }

    public ComboBox<Channel> getNoiseAtChannelComboBox() {
        return noiseAtChannelComboBox;
    }
}
