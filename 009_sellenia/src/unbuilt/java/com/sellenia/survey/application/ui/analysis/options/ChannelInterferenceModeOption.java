/*
 * Offers the channel interference mode as a combo box of ChannelOverlapModeEnumTypeValue values.
 * ChannelInterferenceModeModel creates and owns the ComboBox. This class sets its width and
 * localized tooltip, installs one cell type for both the button and the drop-down, labels the row,
 * and exposes the model and control.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceModeModel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class ChannelInterferenceModeOption extends VisualizationOption {

    private final ComboBox<ChannelOverlapModeEnumTypeValue> channelInterferenceModeComboBox;
    private final ChannelInterferenceModeModel channelInterferenceModeModel;

    public ChannelInterferenceModeOption() {
        super();
        // The model comes first because the ComboBox field is taken from it.
        this.channelInterferenceModeModel = new ChannelInterferenceModeModel();
        this.channelInterferenceModeComboBox = channelInterferenceModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(channelInterferenceModeComboBox, Messages.getString("AnalysisOptionsView.channelOverlapModeLabel"));
    }

    private void setupComboBox() {
        // Same 325 preferred width as the other combo box options in this package, so their rows
        // line up.
        channelInterferenceModeComboBox.setPrefWidth(325.0);
        channelInterferenceModeComboBox.setTooltip(ToolTipUtil
                .createHtmlTooltipJfx(Messages.getString("AnalysisOptionsView.channelOverlapModeTooltip"), Optional.empty()));
        // Setting both the button cell and the factory keeps the chosen value and the list rows
        // rendered alike.
        channelInterferenceModeComboBox.setButtonCell(new ChannelInterferenceModeListCell());
        channelInterferenceModeComboBox.setCellFactory(param -> new ChannelInterferenceModeListCell());
    }

    public ComboBox<ChannelOverlapModeEnumTypeValue> getChannelInterferenceModeComboBox() {
        return channelInterferenceModeComboBox;
    }

    public ChannelInterferenceModeModel getChannelInterferenceModeModel() {
        return channelInterferenceModeModel;
    }

    /**
     * Displays each mode through its toString(), so the shown text is whatever that type's
     * toString returns.
     */
    class ChannelInterferenceModeListCell extends ListCell<ChannelOverlapModeEnumTypeValue> {

        @Override
        public void updateItem(ChannelOverlapModeEnumTypeValue item, boolean empty) {
            super.updateItem(item, empty);
            // Text is set only for non-null items.
            if (item != null) {
                setText(item.toString());
            }
        }

    }

}
