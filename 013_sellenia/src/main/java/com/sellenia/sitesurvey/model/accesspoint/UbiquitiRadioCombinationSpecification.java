/*
 * Pairs Ubiquiti WLAN radios whose sampled BSSIDs match everywhere under the mask except the
 * eighth hex digit. Those eighth digits must differ by exactly 1. Each radio contributes one BSSID
 * chosen by findAny.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.BssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class UbiquitiRadioCombinationSpecification implements RadioCombinationSpecification {

  // Mask to ignore the most significant byte and the eighth nibble
  private static final long EIGHTH_HEX_COMPARISON_MASK = 0xFF_FF_F0_FF_FFL;

  @Override
  public boolean areCombinable(Radio p, Radio o) {
    if (!p.isWlanRadio() || !o.isWlanRadio()) {
      return false;
    } else {
      WifiRadio pivot = (WifiRadio) p;
      WifiRadio other = (WifiRadio) o;

      Optional<MACAddress> pivotAny = pivot.bssIdValues().findAny();
      Optional<MACAddress> otherAny = other.bssIdValues().findAny();

      if (passesMaskedOuiFilter(pivotAny, otherAny)) {
        // For example, addresses whose fourth byte is 13 and 14, with all other masked bits equal,
        // combine. Fourth bytes 13 and 15 do not, because the digit difference is 2.
        long eighthHexDiff = Math.abs(GroupingLogicUtil.nthHexAsLong(pivotAny.get(), 8) - GroupingLogicUtil.nthHexAsLong(otherAny.get(), 8));
        if ((pivotAny.get().toLong() & EIGHTH_HEX_COMPARISON_MASK)
          == (otherAny.get().toLong() & EIGHTH_HEX_COMPARISON_MASK) && eighthHexDiff == 1) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean passesMaskedOuiFilter(Optional<MACAddress> pivotAny, Optional<MACAddress> otherAny) {
    // Both addresses must be present, and each masked address must pass
    // maskedAddressMatchesMaskedOuis for the Ubiquiti OUI with a 0xFF_FF mask. The presence check
    // lets areCombinable call get().
    return pivotAny.isPresent() && otherAny.isPresent()
      && BssidBasedGroupingLogic.maskedAddressMatchesMaskedOuis(pivotAny.get(), EIGHTH_HEX_COMPARISON_MASK, OUIdentifier.UBIQUITI, 0xFF_FFL)
      && BssidBasedGroupingLogic.maskedAddressMatchesMaskedOuis(otherAny.get(), EIGHTH_HEX_COMPARISON_MASK, OUIdentifier.UBIQUITI, 0xFF_FFL);
  }

}
