/*
 * Decides which measurements count as Sophos and when two BSSIDs belong to one access point. They
 * match when identical, when both are universal and numerically adjacent, or when one universal
 * and one locally administered address agree in their low 40 bits.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class SophosBssidBasedGroupingLogic extends BssidBasedGroupingLogic {
  private final static long FIVE_LAST_OCTETS_MASK = 0xffffffffffL;

  public SophosBssidBasedGroupingLogic() {
    super("Sophos", "Sophos");
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    if (newMeasurement.getMac().matches(OUIdentifier.SOPHOS)) {
      return true;
    }
    // A measurement without the plain Sophos OUI still qualifies when the inherited masked
    // comparison against the Sophos OUI succeeds.
    return maskedAddressMatchesMaskedOuis(newMeasurement.getMac(), 0xffff000000L, OUIdentifier.SOPHOS, 0xffffL);
  }

  @Override
  protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
    if (mac1.equals(mac2)) {
      return true;
    }
    if (!mac1.isLocallyAdministered() && !mac2.isLocallyAdministered()) {
      // Values ending 0x10 and 0x11 differ by 1 and match, while 0x10 and 0x12 differ by 2 and do
      // not.
      return Math.abs(mac1.toLong() - mac2.toLong()) <= 1L;
    }
    if (!mac1.isLocallyAdministered() && mac2.isLocallyAdministered()) {
      return baseMacMatchesWithLocallyAdministeredMac(mac1, mac2);
    }
    if (!mac2.isLocallyAdministered() && mac1.isLocallyAdministered()) {
      return baseMacMatchesWithLocallyAdministeredMac(mac2, mac1);
    }
    return false;
  }

  private static boolean baseMacMatchesWithLocallyAdministeredMac(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    return (baseMac.toLong() & FIVE_LAST_OCTETS_MASK) == (locallyAdministeredMac.toLong() & FIVE_LAST_OCTETS_MASK);
  }
}
