/*
 * No-op LayerController shared through INSTANCE: it always reports the layer hidden, ignores
 * visibility changes and never stores or calls listeners.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.commons.event.UpdateListener;

public class NullLayerController implements LayerController {

    public static final NullLayerController INSTANCE = new NullLayerController();

    @Override
    public boolean isLayerVisible() {
        return false;
    }

    @Override
    public void setLayerVisible(boolean isVisible) {
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
    }
}
