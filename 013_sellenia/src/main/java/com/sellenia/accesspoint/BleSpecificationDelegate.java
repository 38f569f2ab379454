/*
 * Sends BLE matching to whichever selection the switchable holder wraps at the moment of each
 * call, so a later setSelection applies to existing delegates; the band switches are not applied
 * to BLE devices.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

class BleSpecificationDelegate implements Specification<BleDeviceMeasurement> {
    final SwitchableMeasurementSelection selectionHolder;

    BleSpecificationDelegate( SwitchableMeasurementSelection selectionHolder ) {
        this.selectionHolder = selectionHolder;
    }

    @Override
    public boolean matches(BleDeviceMeasurement obj) {
        return matchesBleDevice( obj);
    }

    public boolean matchesBleDevice( BleDeviceMeasurement device) {
        return selectionHolder.selection.getBleSpecification().matches( device );
    }
}
