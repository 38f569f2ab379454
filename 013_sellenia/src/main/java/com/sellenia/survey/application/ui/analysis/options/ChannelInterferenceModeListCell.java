/*
 * Renders a channel-overlap mode value in a combo box using its toString().
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;

import javafx.scene.control.ListCell;

class ChannelInterferenceModeListCell extends ListCell<ChannelOverlapModeEnumTypeValue> {
    final ChannelInterferenceModeOption option;

    ChannelInterferenceModeListCell(ChannelInterferenceModeOption option) {
        this.option = option;
    }

    @Override
    public void updateItem(ChannelOverlapModeEnumTypeValue item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null) {
            // Shows toString() rather than name(), so the label depends on how the mode type
            // overrides it.
            setText(item.toString());
        }
    }
}
