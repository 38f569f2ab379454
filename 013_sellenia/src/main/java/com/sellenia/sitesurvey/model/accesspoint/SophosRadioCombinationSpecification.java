/*
 * Decides whether two WLAN radios belong to the same Sophos access point. It takes each radio's
 * lowest BSSID as its base and requires both bases to carry the Sophos OUI. The two bases must
 * also differ by exactly 8.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class SophosRadioCombinationSpecification implements RadioCombinationSpecification {

  /**
   * For example, bases ending :00 and :08 combine, while :00 and :04 do not.
   */
  private static final int SAME_AP_RADIOS_BASE_MAC_SEPARATION = 8;

  @Override
  public boolean areCombinable(Radio pivot, Radio other) {
    if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
      return false;
    } else {
      // The minimum BSSID is the base. A radio without BSSIDs yields an empty Optional.
      Optional<MACAddress> baseMac1 = ((WifiRadio) pivot).bssIdValues().min(MACAddress::compareTo);
      Optional<MACAddress> baseMac2 = ((WifiRadio) other).bssIdValues().min(MACAddress::compareTo);
      if (!GroupingLogicUtil.bothMacsMatchVendorOUI(baseMac1, baseMac2, OUIdentifier.SOPHOS)) {
        return false;
      } else {
        // get() is reached only after the OUI check passes. The absolute difference makes the
        // result independent of argument order.
        return Math.abs(baseMac1.get().toLong() - baseMac2.get().toLong()) == SAME_AP_RADIOS_BASE_MAC_SEPARATION;
      }
    }
  }
}
