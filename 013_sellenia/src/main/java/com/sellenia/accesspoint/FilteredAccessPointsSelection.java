/*
 * Builds measurement specifications from the AccessPointService's current radios. Each request for
 * an access point or BLE specification creates a new source specification, so a measurement
 * matches when one of those radios is its source. A separate radio specification, which starts as
 * always-match, can be replaced through setRadioSpecification, and that call notifies the
 * registered update listeners so they can request new specifications. Listeners are held in an
 * UpdateSupport, the display name comes from Messages, and the description is empty.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.List;
import java.util.stream.Collectors;

public class FilteredAccessPointsSelection implements MeasurementSelection {

    private final UpdateSupport updateSupport = new UpdateSupport();

    private final AccessPointService owner;

    private Specification<Radio> radioSpecification = FixedBooleanSpecification.alwaysMatch();

    public FilteredAccessPointsSelection(AccessPointService accessPointService) {
        this.owner = accessPointService;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        // The Wi-Fi radios arrive already filtered by the service.
        List<WifiRadio> filteredWifiRadios = owner.getFilteredWifiRadios();
        return new WifiSourceSpecification(this, filteredWifiRadios);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

    public Specification<Radio> getRadioSpecification() {
        return radioSpecification;
    }

    @Override
    public String toString() {
        return Messages.getString("FilteredAccessPointsSelection.Name");
    }

    public void setRadioSpecification(Specification<Radio> radioSpecification) {
        // The field is set before listeners are told, so a listener that reads
        // getRadioSpecification sees the new value.
        this.radioSpecification = radioSpecification;
        this.updateSupport.stateUpdated();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        // Every BLE radio from the BLE service is taken, simulated and measured alike, without
        // applying the radio specification held here.
        List<BleRadio> filteredBleRadios = owner.getBleService()
                .getBleRadios()
                .collect(Collectors.toList());
        return new BleSourceSpecification(this, filteredBleRadios);
    }
}
