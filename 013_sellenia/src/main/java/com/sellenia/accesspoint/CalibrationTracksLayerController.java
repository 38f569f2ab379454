/*
 * Maps layer visibility onto the calibration-tracks flag of a shared LayerVisibilityState. Reads
 * and writes go straight to that state. A listener registered in the constructor turns any change
 * of the state, whichever flag changed, into a layer-controller update.
 */
package com.sellenia.accesspoint;

import com.sellenia.ui.graphics.layers.AbstractLayerController;

public class CalibrationTracksLayerController extends AbstractLayerController {
    private final LayerVisibilityState state;

    public CalibrationTracksLayerController(LayerVisibilityState state) {
        this.state = state;
        state.addUpdateListener(new CalibrationTracksListener(this));
    }


    @Override
    public boolean isLayerVisible() {
        return state.isCalibrationTracksEnabled();
    }

    @Override
    public void setLayerVisible(boolean visible) {
        state.setCalibrationTracksEnabled(visible);
    }
}
