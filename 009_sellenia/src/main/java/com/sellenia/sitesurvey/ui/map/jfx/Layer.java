/*
 * Describes a map layer: its scene node, an observable visibility flag with a setter and getter,
 * and an optional mouse-event suppressor that is empty by default.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.scene.Node;

public interface Layer {

    Node getNode();

    ReadOnlyBooleanProperty layerVisibleProperty();

    void setLayerVisible(boolean visible);

    boolean isLayerVisible();

    default Optional<MouseEventSuppressor> getMouseEventSuppressor() {
        return Optional.empty();
    }

}
