package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/*
 * These AP's have up to four BSSIDs per radio.
 * Each radio has pretty much same MAC but with different "flavour byte".
 *
 * There are at least three different versions of different firmware releases.
 *
 * 1) FW 4.2.0 Case 1
 * Actually two sub-cases within this case.
 *
 * 00:13:49:B7:FE:30 = 2.4 GHz (actual AP), 00:13:49:B7:FE:30 = 2.4 GHz Guest (VAP), 02:13:49:B7:FE:30 = 5 GHz (actual AP), 02:13:49:B7:FE:30 = 5 GHz Guest (VAP)
 * These MAC addresses are two steps apart from each other like Trapeze, except the VAPS are the same MAC address.
 *
 * B0:B2:DC:14:3E:33 = 2.4 GHz (actual AP), B0:B2:DC:14:3E:33 = 2.4 GHz Guest (VAP), B2:B2:DC:14:3E:33 = 5 GHz (actual AP), B2:B2:DC:14:3E:33 = 5 GHz Guest (VAP)
 * These MAC addresses are two steps apart from each other like Trapeze, except the VAPS are the same MAC address.
 *
 * (Additional info: these Zyxel APs are following the "legacy MBSSID" mode when the only BSSIDs are registered with last 12 bits)
 *
 *
 * 2) FW 4.2.0 Case 2
 *
 * 00:13:49:24:33:9A = 2.4 GHz (actual AP), 00:13:49:28:33:9A = 5 GHz (actual AP), 02:13:49:24:33:9A = 2.4 GHz Guest (VAP), 02:13:49:28:33:9A = 5 GHz Guest (VAP)
 * These MAC addresses are 4 steps apart from each other and flavour byte is different between 2.4 and 5 GHz bands (and between VAP and actual AP?)
 *
 * 3) Legacy firmware e.g. 3.5.1-000
 *
 * 00:B0:E8:0D:60:02 = 2.4 GHz (actual AP)
 * 00:B0:E8:0D:60:06 = 2.4 GHz Guest (VAP)
 * 00:B0:E8:0D:60:04 = 5 GHz (actual AP)
 * 00:B0:E8:0D:60:05 = 5 GHz Guest (VAP)
 *
 * The most significant byte equals to each other and is actually component ID value among with last-five bytes MAC construct Zyxel AP serial number.
 * These MAC addresses are two steps apart from each other like in "legacy" Trapeze APs and 6th hex is never greater than 6.
 *
 * New case 5.00.
 *
 */
public class ZyxelBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

  /**
   * First octets allowed on the locally administered side for FW 4.2.0 case 1.
   */
  private static final Set<Integer> FW42CASE1_POSSIBLE_FIRST_OCTET_VALUES = new HashSet<>(Arrays.asList(
    0xc2, 0xc6, 0xca, 0xce, 0xd2, 0xd6, 0xda, 0xde,
    0xe2, 0xe6, 0xea, 0xee, 0xf2, 0xf6, 0xfa
  ));

  private static final long FW5_MASK = 0xff00fffffff0L;
  private static final long FW42CASE1MASK = 0xffffffffffL;
  private static final long FW42CASE2MASK = 0xfff0ffffffffL;
  private static final long LEGACY_FW_MASK = 0xffffffffffL;
  private static final int LEGACY_FW_FIRST_HEX_UPPER_LIMIT = 6;

  public ZyxelBssidBasedGroupingLogic() {
    super("zyxel", "ZyXEL");
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    // Requires both an OUI match and an unknown vendor from the IEs; a known IE vendor always
    // excludes the measurement.
    return (newMeasurement.getMac().matches(OUIdentifier.ZYXEL) ||
            maskedAddressMatchesMaskedOuis(newMeasurement.getMac(), 0xff000000L,
                                           OUIdentifier.ZYXEL, 0xffL)) &&
            GroupingLogicUtil.getLocallyAdministeredMACSpaceUsingVendorFromIE(newMeasurement).equals(Vendor.UNKNOWN);
  }

  @Override
  protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
    // Two distinct globally administered addresses, or two distinct locally administered ones,
    // never match.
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
    // The checks are alternatives and any one holding is enough, so their order changes only cost,
    // not the result.
    if (isFW5Compatible(baseMac, locallyAdministeredMac)) {
      return true;
    }

    if (isFW420Case2Compatible(baseMac, locallyAdministeredMac)) {
      return true;
    }

    if (isFW420Case1Compatible(baseMac, locallyAdministeredMac)) {
      return true;
    }

    if (isLegacyFWCompatible(baseMac, locallyAdministeredMac)) {
      return true;
    }
    return false;
  }

  private static boolean isFW5Compatible(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    // The base's last octet must reappear as the variant's second octet. With the base's locally
    // administered bit set, everything else must match except the last hex digit. E.g. base
    // 00:13:49:24:33:9A matches 02:9A:49:24:33:9x.
    return (baseMac.toLong() & 0xffL) == (locallyAdministeredMac.toLong() & 0xff00000000L) >> 32 &&
            (GroupingLogicUtil.setLocallyAdministeredBit(baseMac, true).toLong() & FW5_MASK) == (locallyAdministeredMac.toLong() & FW5_MASK) ;
  }

  private static boolean isFW420Case1Compatible(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    // The low 40 bits must match, and the variant's first octet must be in
    // FW42CASE1_POSSIBLE_FIRST_OCTET_VALUES.
    return (baseMac.toLong() & FW42CASE1MASK) == (locallyAdministeredMac.toLong() & FW42CASE1MASK) &&
      FW42CASE1_POSSIBLE_FIRST_OCTET_VALUES.contains(locallyAdministeredMac.toArray()[0]);

  }

  private static boolean isFW420Case2Compatible(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    // With the locally administered bit forced on the base, only the low nibble of the second
    // octet is ignored: 00:13:49:24:33:9A matches 02:1x:49:24:33:9A.
    return (GroupingLogicUtil.setLocallyAdministeredBit(baseMac, true).toLong() & FW42CASE2MASK) ==
      (locallyAdministeredMac.toLong() & FW42CASE2MASK);
  }

  private static boolean isLegacyFWCompatible(MACAddress baseMac, MACAddress locallyAdministeredMac) {
    // The low 40 bits must match, and the hex digit that nthHexAsLong returns for index 1 must be
    // at most 6.
    return (baseMac.toLong() & LEGACY_FW_MASK) == (locallyAdministeredMac.toLong() & LEGACY_FW_MASK) &&
      GroupingLogicUtil.nthHexAsLong(locallyAdministeredMac, 1) <= LEGACY_FW_FIRST_HEX_UPPER_LIMIT;
  }
}
