/*
 * Groups WLAN radios sold under the Juniper, Trapeze, 3Com or Nortel OUIs. It takes one BSSID from
 * each radio and requires both to share one of those OUIs. All hex digits except the last must
 * also match.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class TrapezeCombinationSpecification implements RadioCombinationSpecification {

  @Override
  public boolean areCombinable(Radio pivot, Radio other) {
    if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
      return false;
    }

    // Only one BSSID of each radio is compared.
    Optional<MACAddress> pivotMac = ((WifiRadio) pivot).bssIdValues().findAny();
    Optional<MACAddress> otherMac = ((WifiRadio) other).bssIdValues().findAny();

    // Each call tests both addresses against the same OUI, so a pair whose addresses carry two
    // different listed OUIs fails.
    boolean onSameVendorOUI =
      GroupingLogicUtil.bothMacsMatchVendorOUI(pivotMac, otherMac, OUIdentifier.JUNIPER) ||
      GroupingLogicUtil.bothMacsMatchVendorOUI(pivotMac, otherMac, OUIdentifier.TRAPEZE)||
      GroupingLogicUtil.bothMacsMatchVendorOUI(pivotMac, otherMac, OUIdentifier.THREECOM) ||
      GroupingLogicUtil.bothMacsMatchVendorOUI(pivotMac, otherMac, OUIdentifier.NORTEL);
    // get() runs only when an OUI check has passed.
    return onSameVendorOUI && GroupingLogicUtil.allHexesUntilLastMatch(pivotMac.get(), otherMac.get());
  }
}
