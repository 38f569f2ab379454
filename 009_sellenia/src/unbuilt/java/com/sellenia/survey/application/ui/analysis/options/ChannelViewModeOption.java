/*
 * Offers the channel view mode as a combo box of ChannelViewModeEnumTypeValue values.
 * ChannelViewModeModel owns the ComboBox. This class sizes it, attaches a localized tooltip,
 * installs PassConditionListCell for button and list, and adds it under a localized label.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.ChannelViewModeModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.ChannelViewModeEnumType.ChannelViewModeEnumTypeValue;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ChannelViewModeOption extends VisualizationOption {

    private final ComboBox<ChannelViewModeEnumTypeValue> channelViewModeComboBox;
    private final ChannelViewModeModel channelViewModeModel;

    public ChannelViewModeOption() {
        super();
        // The model has to exist before the field below, which holds the model's own ComboBox.
        this.channelViewModeModel = new ChannelViewModeModel();
        this.channelViewModeComboBox = channelViewModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelViewModeComboBox, Messages.getString("AnalysisOptionsView.channelViewModeLabel"));
    }

    private void setupComboBox() {
        channelViewModeComboBox.setPrefWidth(325.0);
        channelViewModeComboBox.setTooltip(ToolTipUtil
                .createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.channelViewModeTooltip"), Optional.empty()));
        // Both renderers are set so the closed box and the open list show the same describe()
        // text.
        channelViewModeComboBox.setButtonCell(new PassConditionListCell());
        channelViewModeComboBox.setCellFactory(param -> new PassConditionListCell());
    }

    public ChannelViewModeModel getChannelViewModeModel() {
        return channelViewModeModel;
    }

    public ComboBox<ChannelViewModeEnumTypeValue> getChannelViewModeComboBox() {
        return channelViewModeComboBox;
    }

    /**
     * Renders each view mode with describe() rather than name() or toString(), so the label comes
     * from that method of the value type.
     */
    class PassConditionListCell extends ListCell<ChannelViewModeEnumTypeValue> {

        @Override
        public void updateItem(ChannelViewModeEnumTypeValue item, boolean empty) {
            super.updateItem(item, empty);
            // Text is set only for non-null items.
            if (item != null) {
                setText(item.describe());
            }
        }

    }

}
