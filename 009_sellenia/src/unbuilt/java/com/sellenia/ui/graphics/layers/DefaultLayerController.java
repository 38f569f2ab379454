/*
 * Holds a visibility flag and the layers bound to it, applying each change to every bound layer
 * through an executor, by default the one from JavaFXUtil.getJavaFxInvokeLaterExecutor. The flag
 * updates and listeners fire at once, while layer updates run whenever the executor runs them;
 * createForTest swaps in an InvokingThreadExecutor.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class DefaultLayerController extends AbstractLayerController {
    public static DefaultLayerController createForTest(boolean isVisible) {
        return new DefaultLayerController(isVisible, new InvokingThreadExecutor());
    }

    private boolean visible;
    private final List<Layer> layerElements = new ArrayList<>();
    private final Executor layerVisibilityExecutor;

    public DefaultLayerController() {
        this(true);
    }

    public DefaultLayerController(boolean visible) {
        this(visible, JavaFXUtil.getJavaFxInvokeLaterExecutor());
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
        // Passes the value rather than reading the field later, so each queued task applies the
        // state from its own call.
        setLayerElementsVisible(this.visible);
        fireLayerControllerUpdated();
    }

    protected void setLayerElementsVisible(final boolean isVisible) {
        layerVisibilityExecutor.execute(() -> {
            for (Layer layer : layerElements) {
                layer.setLayerVisible(isVisible);
            }
        });
    }

    public Layer bindVisibilityToLayer(Layer layer) {
        // Both the initial visibility and the list add run in the executor, keeping all list
        // access on one path; the flag is read when the task runs.
        layerVisibilityExecutor.execute(() -> {
            layer.setLayerVisible(visible);
            layerElements.add(layer);
        });
        return layer;
    }
}
