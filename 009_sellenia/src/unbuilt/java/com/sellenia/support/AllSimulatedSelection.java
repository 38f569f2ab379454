/*
 * Selection that matches only simulated measurements: Wi-Fi ones by a simulated MAC address type
 * and BLE ones by a simulated BD address type. It is shared through INSTANCE and keeps no state,
 * so listeners are ignored.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBdAddress;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedMACAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public class AllSimulatedSelection implements MeasurementSelection {
    public static final AllSimulatedSelection INSTANCE = new AllSimulatedSelection();

    @Override
    public Specification<AccessPointMeasurement> getApmSpecification() {
        // The test is only the runtime class of the address, and each call builds a new lambda.
        return m -> m.getMac() instanceof SimulatedMACAddress;
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        return m -> m.getMac() instanceof SimulatedBdAddress;
    }

    @Override
    public String getUntranslatedHTMLDescription() {
        return Messages.getUntranslatedString("AllSimulatedMeasurementSelection.HtmlDescription");
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        //NOP
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        //NOP
    }
    
    @Override
    public String toString() {
        return Messages.getString("AllSimulatedMeasurementSelection.title");
    }

    @Override
    public String getName() {
        return Messages.getUntranslatedString("AllSimulatedMeasurementSelection.title"); 
    }
}
