/*
 * Non-selectable divider entry drawn as a JavaFX Separator, with no text, tooltip or heatmap type.
 */
package com.sellenia.sitesurvey.ui.heatmap.combobox;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

import javafx.scene.Node;
import javafx.scene.control.Separator;

class SeparatorComboBoxItem implements HeatmapComboBoxItem
{

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getHTMLDescription() {
        return null;
    }

    @Override
    public Node getGraphics() {
        // A new node is made on each call, because one JavaFX node can sit in only one parent at a
        // time.
        return new Separator();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public HeatmapType getHeatmapType() {
        // A null type means this entry never matches a selection and is skipped by the value
        // listener.
        return null;
    }

    @Override
    public String toString() {
        return "";
    }
}
