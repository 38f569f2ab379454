/*
 * List cell used by NetworkHealthPassConditionOption both as its button cell and for its drop-down
 * rows.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.visualization.options.NetworkHealthPassConditionType;

import javafx.scene.control.ListCell;

/*
 * Shows each pass condition in the combo box by its description.
 */
class PassConditionListCell extends ListCell<NetworkHealthPassConditionType.NetworkHealthPassConditionValue> {

    /**
     * The owning option is accepted but not stored.
     */
    PassConditionListCell(NetworkHealthPassConditionOption option) {
    }

    @Override
    public void updateItem(NetworkHealthPassConditionType.NetworkHealthPassConditionValue type, boolean emptyItem) {
        // The base call runs first so the item and empty flag are current before text is set.
        super.updateItem(type, emptyItem);
        if (null != type) {
            setText(type.describe());
        }
    }
}
