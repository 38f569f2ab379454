/*
 * Builds the JavaFX list cells used for MeasurementSelection items. Each cell shows the item's
 * toString text and, when the item has a non-empty description, an HTML tooltip built from that
 * description. Cells are reused by the list, so every update resets both the text and the tooltip.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class MeasurementSelectionCellFactory implements Callback<ListView<MeasurementSelection>, ListCell<MeasurementSelection>> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListCell<MeasurementSelection> call(ListView<MeasurementSelection> param) {
        return new ListCell<MeasurementSelection>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void updateItem(MeasurementSelection item, boolean empty) {
                // The superclass call must come first so the cell's item and empty state are
                // current before text and tooltip are set.
                super.updateItem(item, empty);
                if (item != null) {
                    setText(item.toString());
                    String description = item.getDescription();
                    // A null or empty description clears the tooltip, so a reused cell does not
                    // keep the tooltip of the item it showed before.
                    if (description == null || description.isEmpty()) {
                        setTooltip(null);
                    }
                    else {
                        setTooltip(ToolTipUtil.createHtmlTooltipJfx(description, Optional.empty()));
                    }
                }
                else {
                    // Empty slots clear both text and tooltip, for the same reuse reason.
                    setText(null);
                    setTooltip(null);
                }
            }
        };
    }

}
