/*
 * Groups measurements carrying the Xirrus OUI, treating two BSSIDs as one access point when they
 * differ only in their lowest four bits.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class XirrusBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

  public XirrusBssidBasedGroupingLogic() {
    super("xirrus", "Xirrus");
  }

  protected XirrusBssidBasedGroupingLogic(String name, String displayName) {
    super(name, displayName);
  }

  @Override
  public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
    return newMeasurement.getMac().matches(OUIdentifier.XIRRUS);
  }

  @Override
  protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
    long baseMacValueLeft = getBaseMacValue(left.toLong());
    long baseMacValueRight = getBaseMacValue(right.toLong());
    return (baseMacValueLeft == baseMacValueRight);
  }

  private long getBaseMacValue(long address) {
    // Clears the low nibble: addresses ending 0xa3 and 0xaf both become 0xa0 and match, while one
    // ending 0xb0 does not.
    return address & 0xfffffffffff0L;
  }


}
