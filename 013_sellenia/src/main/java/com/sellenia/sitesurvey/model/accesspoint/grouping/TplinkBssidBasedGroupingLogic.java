/*
 * Decides which measurements count as Tp-Link and whether two BSSIDs come from one radio.
 * Identical addresses match. Otherwise exactly one of the two must be locally administered, and it
 * matches its universal partner when their low 40 bits agree or when the octet sum and last-hex
 * distance checked below fit. Two different universal or two different locally administered
 * addresses never match.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

/*
 * Tp-Link APs have usually four BSSIDs per radio
 * (e.g. 00:11:11:00:00:00 = 2.4GHz, 02:11:11:00:00:00 = 2.4GHz guest, 04:11:11:00:00:00 = 5GHz, 06:11:11:00:00:00 = 5GHz guest).
 * These MAC addresses are basically the same apart from the first byte.
 */
public class TplinkBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

  public static final String NAME = "tplink";

  private static long FIVE_LAST_OCTETS_MASK = 0xffffffffffL;
  private static int MAX_NUMBER_OF_BSSIDS_WITHIN_RADIO = 8;

  public TplinkBssidBasedGroupingLogic() {
    super(NAME, "Tp-Link");
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    // A measurement without the Tp-Link OUI qualifies only when its information elements name no
    // vendor for the locally administered space and the inherited masked OUI comparison succeeds.
    return newMeasurement.getMac().matches(OUIdentifier.TPLINK)
      || (GroupingLogicUtil.getLocallyAdministeredMACSpaceUsingVendorFromIE(newMeasurement).equals(Vendor.UNKNOWN)
      && maskedAddressMatchesMaskedOuis(newMeasurement.getMac(), 0xffff000000L, OUIdentifier.TPLINK, 0xffffL));
  }

  @Override
  protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
    if (mac1.equals(mac2)) {
      return true;
    }
    if (!mac1.isLocallyAdministered() && mac2.isLocallyAdministered()) {
      return baseMacMatchesWithLocallyAdministeredMac(mac1, mac2);
    }
    if (!mac2.isLocallyAdministered() && mac1.isLocallyAdministered()) {
      return baseMacMatchesWithLocallyAdministeredMac(mac2, mac1);
    }
    return false;
  }

  private boolean baseMacMatchesWithLocallyAdministeredMac(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    if (allExceptFirstOctetMatch(baseMac, locallyAdministeredMac)) {
      return true;
    }

    // Suppose the base address has 0x10 in octet 3 and 0x02 in octet 5. The local address then
    // needs 0x12 in octet 3, and its last-hex value minus the base's last-hex value must be below
    // 8.
    if (baseMac.toArray()[3] + baseMac.toArray()[5] == locallyAdministeredMac.toArray()[3] &&
      GroupingLogicUtil.lastHexAsLong(locallyAdministeredMac)  - GroupingLogicUtil.lastHexAsLong(baseMac) < MAX_NUMBER_OF_BSSIDS_WITHIN_RADIO) {
      return true;
    }

    return false;
  }

  private boolean allExceptFirstOctetMatch(MACAddress mac1, MACAddress mac2) {
    return (mac1.toLong() & FIVE_LAST_OCTETS_MASK) == (mac2.toLong() & FIVE_LAST_OCTETS_MASK);
  }

}
