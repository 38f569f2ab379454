/*
 * Contract for a map image: its scene-graph node and a cleanup hook.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.map;

import javafx.scene.Node;

public interface MapImage {

    Node getNode();

    void dispose();

}
