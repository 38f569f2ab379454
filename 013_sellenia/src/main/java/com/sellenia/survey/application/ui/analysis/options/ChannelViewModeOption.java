/*
 * Presents the channel view mode as a labelled combo box backed by ChannelViewModeModel. The
 * constructor takes the model's combo box, then sets a 315 width, a localized tooltip and
 * ChannelViewModeListCell rendering, and finally wraps it with a label. The two getters give
 * access to the model and to that same combo box.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.ChannelViewModeModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.ChannelViewModeEnumType.ChannelViewModeEnumTypeValue;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class ChannelViewModeOption extends VisualizationOption {

    private final ComboBox<ChannelViewModeEnumTypeValue> channelViewModeComboBox;
    /**
     * Must be ready before the constructor asks it for its combo box, which the field initializer
     * guarantees.
     */
    private final ChannelViewModeModel channelViewModeModel = new ChannelViewModeModel();
    
    public ChannelViewModeOption() {
        channelViewModeComboBox = channelViewModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelViewModeComboBox, Messages.getString("AnalysisOptionsView.channelViewModeLabel"));
    }
    
    private void setupComboBox() {
        channelViewModeComboBox.setPrefWidth(315.0);
        channelViewModeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.channelViewModeTooltip"), Optional.empty()));
        // The cell receives this option, and the same cell class draws both the selected value and
        // the list rows.
        channelViewModeComboBox.setButtonCell(new ChannelViewModeListCell(this));
        channelViewModeComboBox.setCellFactory(listView -> new ChannelViewModeListCell(this));
    }
    
    public ChannelViewModeModel getChannelViewModeModel() {
        return channelViewModeModel;
    }
    
    public ComboBox<ChannelViewModeEnumTypeValue> getChannelViewModeComboBox() {
        return channelViewModeComboBox;
    }
}
