/*
 * Contract for drop-down entries: display text, HTML tooltip, graphic, whether it can be picked,
 * and the backing heatmap type.
 */
package com.sellenia.sitesurvey.ui.heatmap.combobox;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

import javafx.scene.Node;

public interface HeatmapComboBoxItem
{

    String getName();


    String getHTMLDescription();

    Node getGraphics();

    boolean isSelectable();

    HeatmapType getHeatmapType();
}
