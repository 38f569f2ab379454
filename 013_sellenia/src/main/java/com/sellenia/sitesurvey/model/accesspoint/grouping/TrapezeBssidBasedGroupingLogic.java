package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

/*
 * These AP's have up to four BSSIDs per radio
 * e.g. 00:23:04:71:6A:40 = 2.4 GHz, 00:23:04:71:6A:41 = 5GHz, 00:23:04:71:6A:40 = 2.4 GHz Guest, 00:23:04:71:6A:41 = 5 GHz Guest
 * These MAC addresses are always two steps apart from each other.
 */
public class TrapezeBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

  public static final String NAME = "trapeze";

  public TrapezeBssidBasedGroupingLogic() {
    super(NAME, "Nortel/Trapeze/Juniper");
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    return newMeasurement.getMac().matches(OUIdentifier.NORTEL) ||
           newMeasurement.getMac().matches(OUIdentifier.TRAPEZE) ||
           newMeasurement.getMac().matches(OUIdentifier.THREECOM) ||
           newMeasurement.getMac().matches(OUIdentifier.JUNIPER);
  }

  /**
   * Both addresses must share everything up to the last hex digit and have the same parity:
   * ...6A:40 and ...6A:42 match, but ...6A:40 and ...6A:41 do not.
   */
  @Override
  protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
    // This should be model dependent -- 4 bssid/radio vs. 8 bssid/radio
    return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2) && parityMatches(mac1, mac2);
  }

  private static boolean parityMatches(MACAddress mac1, MACAddress mac2) {
    // The sum is even exactly when both values are even or both are odd.
    return (mac1.toLong() + mac2.toLong()) % 2L == 0L;
  }
}
