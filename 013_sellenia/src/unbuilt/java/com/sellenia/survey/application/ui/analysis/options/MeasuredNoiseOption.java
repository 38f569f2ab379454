/*
 * Puts two combo boxes side by side in one unlabelled option: one for the noise option and one for
 * the channel it applies to. The channel model is not created here but obtained from
 * NoiseOptionsModel, so the two selections come from one parent model. The constructor fetches
 * both combo boxes, styles them, lays them out in a centered HBox and registers the box through
 * optionWithoutLabel.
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
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

public class MeasuredNoiseOption extends VisualizationOption {
    
    private final ComboBox<NoiseOption> noiseOptionsComboBox;
    private final ComboBox<Channel> noiseAtChannelComboBox;
    
    private final NoiseOptionsModel noiseOptionsModel = new NoiseOptionsModel();
    /**
     * Taken from noiseOptionsModel in the constructor, which is why it cannot be set in a field
     * initializer the way noiseOptionsModel is.
     */
    private final SelectedChannelNoiseOptionModel noiseAtChannelModel;
    
    public MeasuredNoiseOption() {
        noiseOptionsComboBox = noiseOptionsModel.getComboBox();
        // The channel model must be fetched before its combo box can be read on the next line.
        noiseAtChannelModel = noiseOptionsModel.getSelectedChannelNoiseOptionModel();
        noiseAtChannelComboBox = noiseAtChannelModel.getComboBox();
        setupComboBoxes();
        // With 20 pixels of spacing, the preferred widths of 230 and 70 add up to about 320 pixels
        // for the row.
        HBox box = new HBox(20.0);
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(new Node[]{noiseOptionsComboBox, noiseAtChannelComboBox});
        optionWithoutLabel(box);
    }
    
    private void setupComboBoxes() {
        noiseOptionsComboBox.setPrefWidth(230.0);
        noiseOptionsComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                Messages.getString("SiteSurveyAnalysisOptionsView.NoiseOptionsComboboxHtmlTooltip"), Optional.empty()));
        // Only the noise option box gets a tooltip. The channel box is kept narrow and drawn with
        // ChannelListCell.
        noiseAtChannelComboBox.setPrefWidth(70.0);
        noiseAtChannelComboBox.setButtonCell(new ChannelListCell(this));
        noiseAtChannelComboBox.setCellFactory(listView -> new ChannelListCell(this));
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
