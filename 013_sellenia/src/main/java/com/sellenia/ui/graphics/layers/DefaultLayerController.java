/*
 * Keeps one visibility flag for a group of layers and applies it to each bound layer. Changes to
 * the bound layers and to their list run through an executor, by default a JavaFX one, while the
 * flag itself is set on the calling thread. setLayerVisible updates the flag, queues the push to
 * all layers, then notifies the controller's update listeners. Tests can use an executor that runs
 * tasks right away on the calling thread.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class DefaultLayerController extends AbstractLayerController {

    private boolean visible;

    /**
     * Runs layer updates on the calling thread, so tests see the effect immediately.
     */
    public static DefaultLayerController createForTest(boolean visible){
        return new DefaultLayerController(visible, new InvokingThreadExecutor());
    }

    private final List<Layer> layerElements = new ArrayList<Layer>();
    private final Executor layerVisibilityExecutor;

    public DefaultLayerController() {
        this(true);
    }

    public DefaultLayerController(boolean visible) {
        this(visible, new JavaFXExecutor());
    }

    public DefaultLayerController(boolean visible, Executor layerVisibilityExecutor) {
        this.visible = visible;
        this.layerVisibilityExecutor = layerVisibilityExecutor;
    }

    @Override
    public boolean isLayerVisible() {
        return visible;
    }
    
    @Override
    public void setLayerVisible(boolean visible) {
        this.visible = visible;
        // The layer update may still be pending when listeners are notified, since the executor
        // can run it later.
        setLayerElementsVisible(this.visible);
        fireLayerControllerUpdated();
    }
    
    /**
     * The value is captured when called, so each queued task applies the visibility that was
     * requested at that time.
     */
    protected void setLayerElementsVisible(final boolean visible) {
        layerVisibilityExecutor.execute(() -> {
                for(Layer layer : layerElements){
                    layer.setLayerVisible(visible);
                }
        });
    }
    
///////////////////////////////////////////////////////////////////////////////
// Governed layer elements list modification
///////////////////////////////////////////////////////////////////////////////

    public Layer bindVisibilityToLayer(Layer layer) {
        // The layer gets the controller's flag as read when the task runs, and the list is changed
        // only inside executor tasks, in the same place where it is iterated.
        layerVisibilityExecutor.execute(() -> {
            layer.setLayerVisible(visible);
            layerElements.add(layer);
        });
        // Returns the same layer for call chaining; it may not be added to the list yet.
        return layer;
    }
}
