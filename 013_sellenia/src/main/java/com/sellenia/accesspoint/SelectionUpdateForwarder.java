/*
 * Listener set on the selection wrapped by a SwitchableMeasurementSelection, and also called
 * directly by it, that fires the switchable selection's own updates.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class SelectionUpdateForwarder implements UpdateListener {

    final SwitchableMeasurementSelection target;

    SelectionUpdateForwarder(SwitchableMeasurementSelection target ) {
        this.target = target;
    }

    @Override
    public void stateUpdated() {
        target.updateSupport.stateUpdated();
    }
}
