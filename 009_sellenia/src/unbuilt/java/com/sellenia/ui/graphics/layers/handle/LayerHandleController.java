/*
 * Wraps handle sources in LayerHandleSource instances tied to one layer's visibility. Each new
 * wrapper starts active only if the layer is visible. On every update from the LayerController,
 * all wrappers are switched to match. Wrappers are kept for the controller's whole lifetime.
 */
package com.sellenia.ui.graphics.layers.handle;

import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.List;

public class LayerHandleController {

  private final List<LayerHandleSource> layerHandleSources = new ArrayList<>();

  private final LayerController layerController;

  public LayerHandleController(LayerController layerController) {
    this.layerController = layerController;
    // Registered once; update reads the visibility afresh on every call instead of caching it.
    layerController.addUpdateListener(this::update);
  }

  private void update() {
    for (LayerHandleSource source : layerHandleSources) {
      source.setActive(layerController.isLayerVisible());
    }
  }

  public HandleSource create(HandleSource source) {
    LayerHandleSource layerHandleSource = new LayerHandleSource(source);
    // Set before the wrapper is returned, so it matches the current visibility from the start.
    layerHandleSource.setActive(layerController.isLayerVisible());
    layerHandleSources.add(layerHandleSource);
    return layerHandleSource;
  }
}
