/*
 * Supplies the JavaFX node that draws one layer object on a map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import javafx.scene.Node;

public interface LayerObjectNode {
	Node getNode();
}
