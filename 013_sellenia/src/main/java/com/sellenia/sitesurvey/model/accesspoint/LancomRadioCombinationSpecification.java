/*
 * Groups LANCOM radios by taking any globally administered BSSID from each WLAN radio and
 * requiring both to carry the LANCOM OUI. GroupingLogicUtil.combinableByAiroNetAPName then makes
 * the final decision on the two radios.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class LancomRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> pivotBaseMac = ((WifiRadio)pivot).bssIdValues().filter(mac -> ! mac.isLocallyAdministered()).findAny();
            Optional<MACAddress> otherBaseMac = ((WifiRadio)other).bssIdValues().filter(mac -> ! mac.isLocallyAdministered()).findAny();
            // The casts to MeasuredWifiRadio are reached only after the OUI check passes; a WLAN
            // radio of another type would then throw ClassCastException.
            return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBaseMac, otherBaseMac, OUIdentifier.LANCOM)
                    && GroupingLogicUtil.combinableByAiroNetAPName((MeasuredWifiRadio) pivot, (MeasuredWifiRadio) other);
        }
        return false;
    }

}
