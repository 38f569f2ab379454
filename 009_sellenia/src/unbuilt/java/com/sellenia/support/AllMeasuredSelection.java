/*
 * Measurement selection that keeps only measured Wi-Fi and BLE measurements, meaning those whose
 * address is not of a simulated address type, narrowed further by two caller-supplied
 * specifications. The title and description come from message resources. Listener calls do nothing
 * because the filter never changes after construction.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBdAddress;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedMACAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public class AllMeasuredSelection implements MeasurementSelection {
    private final Specification<AccessPointMeasurement> apmSpecification;
    private final Specification<BleDeviceMeasurement> bleSpecification;
    
    public AllMeasuredSelection() {
        // The default matches every measured measurement, since both added conditions always pass.
        this(FixedBooleanSpecification.alwaysMatch(), FixedBooleanSpecification.alwaysMatch());
    }
    
    public AllMeasuredSelection(Specification<AccessPointMeasurement> apmSpecification,
            Specification<BleDeviceMeasurement> bleSpecification) {
        // The caller's specification is combined with a not-simulated check by AND, so a simulated
        // measurement is rejected whatever the caller's specification says.
        this.apmSpecification = new AndSpecification<>(m -> !(m.getMac() instanceof SimulatedMACAddress), apmSpecification);
        this.bleSpecification = new AndSpecification<>(m -> !(m.getMac() instanceof SimulatedBdAddress), bleSpecification);
    }
     
    @Override
    public Specification<AccessPointMeasurement> getApmSpecification() {
        return apmSpecification;
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        return bleSpecification;
    }

    @Override
    public String getUntranslatedHTMLDescription() {
        return Messages.getUntranslatedString("AllMeasuredMeasurementSelection.HtmlDescription");
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // NOP
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        // NOP
    }
    
    @Override
    public String toString() {
        return Messages.getString("AllMeasuredMeasurementSelection.title");
    }

    @Override
    public String getName() {
        return Messages.getUntranslatedString("AllMeasuredMeasurementSelection.title");
    }
}
