/*
 * Renders a channel view mode value in a combo box using its describe() text.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.visualization.options.ChannelViewModeEnumType.ChannelViewModeEnumTypeValue;

import javafx.scene.control.ListCell;

class ChannelViewModeListCell extends ListCell<ChannelViewModeEnumTypeValue> {
    final ChannelViewModeOption option;

    ChannelViewModeListCell(ChannelViewModeOption option) {
        this.option = option;
    }

    @Override
    public void updateItem(ChannelViewModeEnumTypeValue item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null) {
            // Uses describe() instead of name() or toString() to get the label.
            setText(item.describe());
        }
    }
}
