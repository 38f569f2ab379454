/*
 * Renders heatmap types in a list as each type's name, with its HTML description as a tooltip when
 * it has one; cells left without an item are fully reset.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

final class HeatmapTypeListCellFactory implements Callback<ListView<HeatmapType>, ListCell<HeatmapType>> {
    
    @Override
    public ListCell<HeatmapType> call(ListView<HeatmapType> listView) {
        return new ListCell<>() {
            @Override
            public void updateItem(HeatmapType item, boolean empty) {
                // The superclass update has to run first so the cell records its new item and
                // empty state before text and tooltip are set.
                super.updateItem(item, empty);
                if (item != null) {
                    setText(item.getName());
                    final String htmlDescription = item.getHTMLDescription();
                    if (htmlDescription == null || htmlDescription.isEmpty()) {
                        // JavaFX reuses cells, so a type with a null or empty description must
                        // clear the tooltip. Otherwise it would keep the tooltip of the type shown
                        // in that cell before.
                        setTooltip(null);
                    } else {
                        setTooltip(ToolTipUtil.createHtmlTooltipJfx(htmlDescription, Optional.empty()));
                    }
                } else {
                    // A cell left without an item is reused later, so its text and tooltip are
                    // cleared and it is re-enabled for whatever item it shows next.
                    setText(null);
                    setTooltip(null);
                    setDisabled(false);
                }
            }
        };
    }
}
