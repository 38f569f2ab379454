/*
 * Makes handle sources follow a layer's visibility. Each source passed to create is wrapped in a
 * LayerHandleSource whose active state matches the controller's visibility. A listener registered
 * in the constructor calls update on each controller change, which sets every wrapper made so far.
 */
package com.sellenia.ui.graphics.layers.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.List;

public class LayerHandleController {
    
    private List<LayerHandleSource> layerHandleSources = new ArrayList<>();
    private final LayerController layerController;

    public LayerHandleController(LayerController layerController) {
        this.layerController = layerController;
        this.layerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                update();
            }
        });
    }
    
    /**
     * All wrappers get the same value; each setActive call notifies that wrapper's listeners even
     * if the value has not changed.
     */
    void update(){
        for(LayerHandleSource source : layerHandleSources){
            source.setActive(layerController.isLayerVisible());
        }
    }
    
    public HandleSource create(HandleSource source){
        LayerHandleSource layerHandleSource = new LayerHandleSource(source);
        // Set before it is returned, so the new wrapper starts out matching the current
        // visibility.
        layerHandleSource.setActive(layerController.isLayerVisible());
        layerHandleSources.add(layerHandleSource);
        return layerHandleSource;
    }
}
