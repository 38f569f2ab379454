/*
 * Draws each color range as a GradientBar graphic in the color-scheme combo box, numbering each
 * bar by its row index plus one.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;

import javafx.scene.control.ListCell;

class ColorRangeListCell extends ListCell<ColorRange> {

    final ColorRangesOption option;

    ColorRangeListCell(ColorRangesOption option) {
        this.option = option;
    }

    @Override
    protected void updateItem(ColorRange colorRange, boolean emptyItem) {
        super.updateItem(colorRange, emptyItem);
        // Clearing the graphic for empty or null items stops a reused cell from still showing an
        // earlier range's bar.
        if (colorRange == null || emptyItem) {
            setGraphic(null);
        } else {
            GradientBar gradientBar = new GradientBar(option, colorRange, getIndex() + 1);
            setGraphic(gradientBar);
        }
    }
}
