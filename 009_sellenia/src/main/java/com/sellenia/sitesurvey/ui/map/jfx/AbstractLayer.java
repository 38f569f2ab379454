/*
 * Holds a layer's visibility flag, which starts as visible. It is exposed only as a read-only
 * property, so setLayerVisible is the one way to change it.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

public abstract class AbstractLayer implements Layer {

    private final ReadOnlyBooleanWrapper layerVisible = new ReadOnlyBooleanWrapper(true);

    @Override
    public ReadOnlyBooleanProperty layerVisibleProperty() {
        return layerVisible.getReadOnlyProperty();
    }

    @Override
    public void setLayerVisible(boolean visible) {
        layerVisible.set(visible);
    }

    @Override
    public boolean isLayerVisible() {
        return layerVisible.get();
    }

}
