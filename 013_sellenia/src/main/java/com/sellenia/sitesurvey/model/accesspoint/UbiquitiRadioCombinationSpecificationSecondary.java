/*
 * Pairs Ubiquiti WLAN radios that are the only radio of their owners. A globally administered
 * BSSID of each must carry the Ubiquiti OUI. The addresses must match in everything but the last
 * hex digit, and those digits must differ by exactly 1.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class UbiquitiRadioCombinationSpecificationSecondary implements RadioCombinationSpecification {

  // Mask to ignore last 4 bits
  private static final long LAST_HEX_COMPARISON_MASK = 0xff_ff_ff_ff_ff_f0L;

  @Override
  public boolean areCombinable(Radio p, Radio o) {
    if (!p.isWlanRadio() || !o.isWlanRadio()) {
      // Only support combining WLAN radios
      return false;
    }

    WifiRadio pivot = (WifiRadio) p;
    WifiRadio other = (WifiRadio) o;

    // If either has more than one radio, don't allow combine.
    if (pivot.getOwner().getNumberOfRadios() >= 2
      || other.getOwner().getNumberOfRadios() >= 2) {
      return false;
    }

    // Get any non locally administered MAC.
    Optional<MACAddress> pivotBase = pivot.bssIdValues()
      .filter(mac -> !mac.isLocallyAdministered())
      .findAny();
    Optional<MACAddress> otherBase = other.bssIdValues()
      .filter(mac -> !mac.isLocallyAdministered())
      .findAny();

    if(GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.UBIQUITI)) {
      // Trace: :a3 and :a4 give a last-hex difference of 1, and both mask to :a0, so the result is
      // true.
      long lastHexDiff = Math.abs(GroupingLogicUtil.lastHexAsLong(pivotBase.get()) - GroupingLogicUtil.lastHexAsLong(otherBase.get()));
      if ((pivotBase.get().toLong() & LAST_HEX_COMPARISON_MASK)
        == (otherBase.get().toLong() & LAST_HEX_COMPARISON_MASK) && lastHexDiff == 1) {
        return true;
      }
    }
    return false;
  }
}
