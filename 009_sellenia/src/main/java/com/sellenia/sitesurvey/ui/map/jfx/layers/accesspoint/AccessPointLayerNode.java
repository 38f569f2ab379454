/*
 * Contract for a map node drawing one access point: it is refreshed from AccessPointData and
 * exposes its JavaFX node and access point ID.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import javafx.scene.Node;

public interface AccessPointLayerNode extends LayerObjectNode {
    void updateFrom(final AccessPointData datas);
    Node getNode();
    ID getAccessPointId();
    int hashCode();
    boolean equals(final Object o);
}
