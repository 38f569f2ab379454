package com.sellenia.ui.graphics.layers;

import com.sellenia.commons.event.UpdateListener;

/**
 * Controls whether a layer is shown; listeners hear of each change.
 */
public interface LayerController {

    boolean isLayerVisible();

    void setLayerVisible(boolean isVisible);

    void addUpdateListener(UpdateListener updateListener);
}
