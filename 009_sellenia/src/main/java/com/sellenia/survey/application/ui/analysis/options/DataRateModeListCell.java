/*
 * Renders data-rate modes in a combo box. The automatic mode shows a description read from the
 * owning option's model, and any other mode shows its own describe() text.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;

import javafx.scene.control.ListCell;

class DataRateModeListCell extends ListCell<DataRateMode> {

    final DataRateModeOption option;

    DataRateModeListCell(DataRateModeOption option) {
        this.option = option;
    }

    @Override
    public void updateItem(DataRateMode type, boolean emptyItem) {
        // The base call must come first so the cell's item and empty state are current before its
        // text is set.
        super.updateItem(type, emptyItem);
        if (null != type) {
            if (type.isAutomaticDataRateMode()) {
                // get updated value for automatic mode description
                setText(option.dataRateTypeModel.getResolvedAutomaticDataRateModeDescription());
            } else {
                setText(type.describe());
            }
        }
    }
}
