/*
 * Maps layer visibility onto the testing-tracks flag of a shared LayerVisibilityState. A listener
 * added in the constructor reports any change of that state, whichever flag changed, as a
 * layer-controller update.
 */
package com.sellenia.accesspoint;

import com.sellenia.ui.graphics.layers.AbstractLayerController;

public class TestingTracksLayerController extends AbstractLayerController {

    private final LayerVisibilityState state;

    public TestingTracksLayerController(LayerVisibilityState state) {
        this.state = state;
        state.addUpdateListener(new TestingTracksListener(this));
    }

    @Override
    public boolean isLayerVisible() {
        return state.isTestingTracksEnabled();
    }

    @Override
    public void setLayerVisible(boolean visible) {
        state.setTestingTracksEnabled(visible);
    }
}
