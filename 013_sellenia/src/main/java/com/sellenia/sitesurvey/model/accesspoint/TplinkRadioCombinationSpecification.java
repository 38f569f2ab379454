/*
 * Pairs two TP-Link WLAN radios when a globally administered BSSID of each carries the TP-Link OUI
 * and the two values are adjacent. findAny may pick any qualifying BSSID when a radio has several.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class TplinkRadioCombinationSpecification implements RadioCombinationSpecification {

  @Override
  public boolean areCombinable(Radio radio1, Radio radio2) {
    if (!radio1.isWlanRadio() || !radio2.isWlanRadio()) {
      return false;
    }

    // Get any non locally administered MAC.
    Optional<MACAddress> radio1Base = ((WifiRadio) radio1)
      .bssIdValues().filter(mac -> !mac.isLocallyAdministered()).findAny();
    Optional<MACAddress> radio2Base = ((WifiRadio) radio2)
      .bssIdValues().filter(mac -> !mac.isLocallyAdministered()).findAny();

    // The && short-circuit keeps get() from running unless the OUI check succeeded. The addresses
    // must differ by exactly 1 in either direction, for example :10 and :11.
    return GroupingLogicUtil.bothMacsMatchVendorOUI(radio1Base, radio2Base, OUIdentifier.TPLINK) &&
      Math.abs(radio1Base.get().toLong() - radio2Base.get().toLong()) == 1;
  }
}
