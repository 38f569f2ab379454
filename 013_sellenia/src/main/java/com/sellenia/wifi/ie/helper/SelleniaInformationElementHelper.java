/*
 * Reads the measurement method from SelleniaMeasurementMethodInformationElement, returning -1 when
 * the lookup or element is absent.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.sellenia.SelleniaMeasurementMethodInformationElement;

public class SelleniaInformationElementHelper {

  public static int getMeasurementMethodId(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return -1;
    }
    SelleniaMeasurementMethodInformationElement selleniaIE = ieProps
            .getInformationElement(SelleniaMeasurementMethodInformationElement.class);
    if (selleniaIE == null) {
      return -1;
    }
    // Values from the element are returned unchanged.
    return selleniaIE.getMeasurementMethod();
  }

}
