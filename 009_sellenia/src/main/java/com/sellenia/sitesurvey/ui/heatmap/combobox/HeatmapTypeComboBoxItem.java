/*
 * Adapts one HeatmapType into a drop-down entry that always accepts selection and takes its text
 * and tooltip from the wrapped type.
 */
package com.sellenia.sitesurvey.ui.heatmap.combobox;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

import javafx.scene.Node;

class HeatmapTypeComboBoxItem implements HeatmapComboBoxItem
{

    private final HeatmapType heatmapType;

    HeatmapTypeComboBoxItem(HeatmapType heatmapType) {
        this.heatmapType = heatmapType;
    }

    @Override
    public String getName() {
        return heatmapType.getName();
    }

    @Override
    public String getHTMLDescription() {
        return heatmapType.getHTMLDescription();
    }

    @Override
    public Node getGraphics() {
        // Without a graphic, the cell shows only the name text.
        return null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public HeatmapType getHeatmapType() {
        // The combo's listeners compare this value with the shared selection to match entries.
        return heatmapType;
    }

    @Override
    public String toString() {
        // The combo's default converter uses toString, so the closed drop-down shows the type name
        // for the chosen value.
        return heatmapType.getName();
    }
}
