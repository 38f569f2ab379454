/*
 * Read-only table column giving the top data rate for an access point measurement. Measurements
 * with N radio information look the rate up by their maximum MCS index. Other measurements fall
 * back to a fixed rate per legacy band. Anything else yields the unknown rate marker.
 */
package com.sellenia.sitesurvey.prototypes.n;

import com.sellenia.sitesurvey.measurement.MeasurementDisplayModelRow;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.NRadioInformation;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.McsRateTable;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.WlanBand;

public class MaxDataRateColumn extends PropertyColumn<MeasurementDisplayModelRow> {
    
    public MaxDataRateColumn() {
        super(Messages.getString("MaxDataRateColumn.Title"), DataRate.class, false);
    }

    @Override
    public Object getValue(MeasurementDisplayModelRow object) {
        AccessPointMeasurement apm = object.getMeasurement().getAccessPointMeasurement();
        if (apm.containsNRadioInformation()) {
            NRadioInformation nInfo = apm.getNRadioInformation();
            // A known extension channel means a bonded channel, so the bonded table and the bonded
            // short guard interval flag are used. An unknown extension channel selects the
            // unbonded table with the plain guard interval flag.
            if (!UnknownChannel.INSTANCE.equals(nInfo.getExtensionChannel())) {
                return McsRateTable.getDataRateWithBonding(nInfo.getMaxSupportedMcsIndex(), nInfo.isShortGuardIntervalForBondedChannels());    
            } else {
                return McsRateTable.getDataRateWithoutBonding(nInfo.getMaxSupportedMcsIndex(), nInfo.isShortGuardInterval());
            }
        } else if (apm.getWlanBand().equals(WlanBand.B)) {
            return DataRate.megaBitsPerSecond(11);
        } else if (apm.getWlanBand().equals(WlanBand.G) || apm.getWlanBand().equals(WlanBand.A)) {
            return DataRate.megaBitsPerSecond(54);
        } else {
            return UnknownDataRate.INSTANCE;
        }
    }

    @Override
    public void setValue(MeasurementDisplayModelRow object, Object property) {
    }
}
