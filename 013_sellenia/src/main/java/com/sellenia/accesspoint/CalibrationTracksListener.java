/*
 * Forwards each update of the state it is registered on to its calibration-tracks controller, as a
 * layer-controller update event.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class CalibrationTracksListener implements UpdateListener {

    final CalibrationTracksLayerController controller;

    CalibrationTracksListener(CalibrationTracksLayerController controller){
        this.controller = controller;
    }

    @Override
    public void stateUpdated() {
        controller.fireLayerControllerUpdated();
    }
}
