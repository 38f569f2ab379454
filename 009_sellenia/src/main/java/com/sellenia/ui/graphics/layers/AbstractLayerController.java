/*
 * Shared base for layer controllers that holds one UpdateSupport; subclasses call
 * fireLayerControllerUpdated after a visibility change so every listener registered through
 * addUpdateListener is notified.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public abstract class AbstractLayerController implements LayerController {
    private UpdateSupport updateSupport = new UpdateSupport();

    public void fireLayerControllerUpdated() {
        updateSupport.stateUpdated();
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public UpdateSupport getUpdateSupport() {
        return updateSupport;
    }
}
