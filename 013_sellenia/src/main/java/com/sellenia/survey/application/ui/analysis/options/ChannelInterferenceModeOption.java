/*
 * Presents the channel-interference mode as a labelled combo box. The combo box and its state
 * belong to ChannelInterferenceModeModel. This class sizes the box, gives it a localized tooltip,
 * installs ChannelInterferenceModeListCell for display, and wraps it with a label through
 * optionWithLabel.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceModeModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class ChannelInterferenceModeOption extends VisualizationOption {

    private final ComboBox<ChannelOverlapModeEnumTypeValue> channelInterferenceModeComboBox;
    /**
     * Initialized before the constructor body runs, which the constructor relies on when it
     * fetches the combo box.
     */
    private final ChannelInterferenceModeModel channelInterferenceModeModel = new ChannelInterferenceModeModel();

    public ChannelInterferenceModeOption() {
        channelInterferenceModeComboBox = channelInterferenceModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelInterferenceModeComboBox, Messages.getString("AnalysisOptionsView.channelOverlapModeLabel"));
    }

    private void setupComboBox() {
        // The 315 preferred width is the same as in the other single-combo options here.
        channelInterferenceModeComboBox.setPrefWidth(315.0);
        channelInterferenceModeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.channelOverlapModeTooltip"), Optional.empty()));
        // Both the closed box and the dropdown rows use the same cell, so a mode reads the same in
        // both.
        channelInterferenceModeComboBox.setButtonCell(new ChannelInterferenceModeListCell(this));
        channelInterferenceModeComboBox.setCellFactory(listView -> new ChannelInterferenceModeListCell(this));
    }
    
    public ComboBox<ChannelOverlapModeEnumTypeValue> getChannelInterferenceModeComboBox() {
        return channelInterferenceModeComboBox;
    }
    
    public ChannelInterferenceModeModel getChannelInterferenceModeModel() {
        return channelInterferenceModeModel;
    }
}
