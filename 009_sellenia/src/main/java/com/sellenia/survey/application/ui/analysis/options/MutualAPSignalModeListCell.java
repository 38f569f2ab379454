/*
 * Shows each mutual AP signal usage mode in a combo box, using the value's localization key string
 * unchanged as the cell text.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.visualization.options.MutualAPSignalUsageModeEnumType;

import javafx.scene.control.ListCell;

class MutualAPSignalModeListCell extends ListCell<MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue> {

    /**
     * The option argument is not kept, and the cell uses nothing from it.
     */
    MutualAPSignalModeListCell(MutualAPSignalModeOption option) {
    }

    @Override
    public void updateItem(MutualAPSignalUsageModeEnumType.MutualAPSignalUsageModeEnumTypeValue type, boolean emptyItem) {
        super.updateItem(type, emptyItem);
        if (null != type) {
            String description = type.getLocalizationKey();
            setText(description);
        }
    }
}
