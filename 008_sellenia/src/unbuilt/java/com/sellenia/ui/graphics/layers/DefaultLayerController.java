/*
 * Keeps one visibility flag for a layer and mirrors it onto every LayerGraphicsElement this
 * controller has created. Elements wrapped by createElement start with the current flag, and
 * setLayerVisible pushes a new flag to all of them before notifying listeners.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

import java.util.ArrayList;
import java.util.List;

public class DefaultLayerController extends AbstractLayerController {

    private boolean visible = true;
    private List<LayerGraphicsElement> layerElements = new ArrayList<LayerGraphicsElement>();

    @Override
    public boolean isLayerVisible() {
        return visible;
    }

    @Override
    public void setLayerVisible(boolean visible) {
        this.visible = visible;
        setLayerElementsVisible(this.visible);
        fireLayerControllerUpdated();
    }

    protected void setLayerElementsVisible(boolean visible) {
        // All flags are set before any updater is notified, so no updater sees a half-switched
        // layer.
        for (LayerGraphicsElement element : layerElements) {
            element.setVisible(visible);
        }
        for (LayerGraphicsElement element : layerElements) {
            element.notifyGraphicsUpdater();
        }
    }

    public GraphicsElement createElement(GraphicsElement element, GraphicsUpdater graphicsUpdater) {
        LayerGraphicsElement layerGraphicsElement = new LayerGraphicsElement(element, graphicsUpdater);
        layerGraphicsElement.setVisible(visible);
        layerElements.add(layerGraphicsElement);
        return layerGraphicsElement;
    }
}
