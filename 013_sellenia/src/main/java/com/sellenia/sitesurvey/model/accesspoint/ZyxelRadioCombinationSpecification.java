/*
 * Treats two Wi-Fi radios as one Zyxel AP when a globally administered BSSID from each carries the
 * Zyxel OUI and the two addresses are consecutive numbers. Any radio that is not Wi-Fi is
 * rejected.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class ZyxelRadioCombinationSpecification
        implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio radio1, Radio radio2) {

        if (radio1.isWlanRadio() && radio2.isWlanRadio()) {
            // Locally administered BSSIDs are skipped. If several remain, findAny may return any
            // one of them.
            Optional<MACAddress> radio1Base =
                    ((WifiRadio) radio1).bssIdValues()
                            .filter(mac -> !mac.isLocallyAdministered())
                            .findAny();
            Optional<MACAddress> radio2Base =
                    ((WifiRadio) radio2).bssIdValues()
                            .filter(mac -> !mac.isLocallyAdministered())
                            .findAny();

            // The addresses must differ by exactly one in either direction, for example ending
            // 0x0A and 0x0B. get() runs only after the OUI check has passed.
            return (GroupingLogicUtil.bothMacsMatchVendorOUI(radio1Base,
                    radio2Base, OUIdentifier.ZYXEL) &&
                    Math.abs(radio1Base.get().toLong() -
                            radio2Base.get().toLong()) == 1);
        } else {
            return false;
        }
    }
}
