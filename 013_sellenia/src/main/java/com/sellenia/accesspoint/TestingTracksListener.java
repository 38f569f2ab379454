/*
 * Forwards each update of the state it is registered on to its testing-tracks controller, as a
 * layer-controller update event.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class TestingTracksListener implements UpdateListener {

    final TestingTracksLayerController controller;

    TestingTracksListener(TestingTracksLayerController client) {
        this.controller = client;
    }

    @Override
    public void stateUpdated() {
        controller.fireLayerControllerUpdated();
    }
}
