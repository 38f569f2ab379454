/*
 * Shows a ColorRange as a GradientBar, both in the popup combo box's drop-down list and in its
 * button cell.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;

import javafx.scene.control.ListCell;

class ColorRangeListCell extends ListCell<ColorRange> {

    final LegendRangePopupMenu menu;
    
    ColorRangeListCell(LegendRangePopupMenu menu) {
        this.menu = menu;
    }

    @Override
    protected void updateItem(ColorRange colorRange, boolean empty) {
        super.updateItem(colorRange, empty);
        if (colorRange == null || empty) {
            setGraphic(null);
        }
        else {
            // The cell index is zero-based, so adding 1 gives the bar a one-based label. A cell
            // index of -1 yields 0, and the bar then draws no label.
            setGraphic(new GradientBar(menu, colorRange, getIndex() + 1));
        }
    }
}
