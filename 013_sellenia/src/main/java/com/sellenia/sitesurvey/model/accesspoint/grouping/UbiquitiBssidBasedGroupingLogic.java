package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.function.Predicate;

/*
 *
 * There are three different types of BSSID patterns with Ubiquiti wireless.
 *
 * -----------
 * Generation 1:
 * 00:00:00:00:00:00 = Radio 1 (2.4 GHz)
 * 01:00:00:00:00:00 = Radio 2 (5 GHz)
 *
 * -----------
 * Generation 2:
 * 00:00:00:00:00:00 = Radio 1 (2.4 GHz)
 * 00:00:00:00:00:01 = Radio 2 (5 GHz)
 * ff:ff:ff:f3:20:80 = Default AP MAC address
 *
 * -----------
 * Generation 3 has two different types of naming:
 * 1) Old pattern:
 * 00:00:00:00:00:00 = Radio 1 (2.4 GHz)
 * 01:00:00:00:00:00 = Radio 2 (5 GHz)
 * 11:00:00:00:00:00 = Radio 1 WDS (2.4GHz)
 * 12:00:00:00:00:00 = Radio 2 WDS (5 GHz)
 *
 * 2) New pattern:
 * ?0:00:00:00:00:00 = Radio 1 (2.4 GHz)
 * ?2:00:00:00:00:00 = Radio 2 (5 GHz)
 * ?4:00:00:00:00:00 = Radio 1 AP (2.4GHz)
 * ?6:00:00:00:00:00 = Radio 2 AP (5 GHz)
 * ?1:00:00:00:00:00 = Radio 1 WDS (2.4GHz)
 * ?3:00:00:00:00:00 = Radio 2 WDS (5 GHz)
 *
 * Ubiquiti has also a "Default SSID" pattern, marked as "U2IW" or "U2KW" or "Ubnt":
 *  00:27:22:06:76:93 = Ubiquiti product, but not AP
 *  02:27:22:06:76:92 = Ubiquiti product, but not AP
 */
public class UbiquitiBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

  private static final long GEN1_GEN2_GEN3OLD_LOGIC_MASK = 0x00000fffffffffffL;
  private static final long GEN3NEW_LOGIC_MASK = 0x00000fffff0fffffL;

  public UbiquitiBssidBasedGroupingLogic() {
    super("ubiquiti", "Ubiquiti");
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    return matchesUbiquitiOUI().test(newMeasurement.getMac());
  }

  @Override
  protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
    // Both addresses must pass the Ubiquiti OUI test; otherwise even two equal addresses give
    // false.
    if (matchesUbiquitiOUI().test(left) && matchesUbiquitiOUI().test(right)) {
      if (left.equals(right)) {
        return true;
      }
      // The locally administered bit is forced on both sides so it never counts, and the mask
      // drops the first hex digit. E.g. 12:00:00:00:00:00 and 00:00:00:00:00:00 both become
      // x2:00:00:00:00:00 and match.
      if ((GroupingLogicUtil.setLocallyAdministeredBit(left, true).toLong() & GEN1_GEN2_GEN3OLD_LOGIC_MASK) ==
        (GroupingLogicUtil.setLocallyAdministeredBit(right, true).toLong() & GEN1_GEN2_GEN3OLD_LOGIC_MASK)) {
        return true;
      }
      // This mask also drops the seventh hex digit (upper nibble of the fourth octet), so
      // 02:11:22:33:44:55 and 02:11:22:A3:44:55 match.
      if ((GroupingLogicUtil.setLocallyAdministeredBit(left, true).toLong() & GEN3NEW_LOGIC_MASK) ==
        (GroupingLogicUtil.setLocallyAdministeredBit(right, true).toLong() & GEN3NEW_LOGIC_MASK)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a new predicate on every call. The exact OUI is tried first, with the masked
   * comparison as a fallback.
   */
  private static Predicate<MACAddress> matchesUbiquitiOUI() {
    return mac -> {
      if (mac.matches(OUIdentifier.UBIQUITI)) {
        return true;
      }
      return maskedAddressMatchesMaskedOuis(mac, 0xffff000000L,
                                            OUIdentifier.UBIQUITI, 0xffffL);
    };
  }
}
