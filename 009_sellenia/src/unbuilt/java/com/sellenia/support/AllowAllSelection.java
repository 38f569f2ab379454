/*
 * Selection that uses the given Wi-Fi and BLE specifications as they are, with no measured or
 * simulated filter added, and matches every measurement by default. Its title and description come
 * from message resources, and listeners are ignored because the specifications are fixed at
 * construction.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.util.ParamUtil;

public class AllowAllSelection implements MeasurementSelection {
    private final Specification<AccessPointMeasurement> apmSpecification;
    private final Specification<BleDeviceMeasurement> bleSpecification;
    
    public AllowAllSelection() {
        this(FixedBooleanSpecification.alwaysMatch(), FixedBooleanSpecification.alwaysMatch());
    }
    
    public AllowAllSelection(Specification<AccessPointMeasurement> apmSpecification,
            Specification<BleDeviceMeasurement> bleSpecification) {
        // Null specifications fail here, at construction, instead of later when a measurement is
        // tested; note the BLE one is reported under the name bdmSpec.
        ParamUtil.checkParameterNotNull(apmSpecification, "apmSpec");
        ParamUtil.checkParameterNotNull(bleSpecification, "bdmSpec");
        this.apmSpecification = apmSpecification;
        this.bleSpecification = bleSpecification;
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
    public void removeUpdateListener(UpdateListener listener) {
        // NOP
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // NOP
    }

    @Override
    public String toString() {
        return Messages.getString("AllowAllMeasurementSelection.title");
    }

    @Override
    public String getName() {
        return Messages.getUntranslatedString("AllowAllMeasurementSelection.title");
    }

    @Override
    public String getUntranslatedHTMLDescription() {
        return Messages.getUntranslatedString("AllowAllMeasurementSelection.HtmlDescription");    
    }
}
