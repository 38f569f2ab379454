/*
 * Decides whether 40 MHz channel bonding is active by combining the HT capability width set with
 * the HT Operation extension channel.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;

public class HtOperationInformationElementHelper {

  public static boolean isChannelBondingOn(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return false;
    }
    if (!HtCapInformationElementHelper.isChannelBondingSupported(ieProps)) {
      return false;
    }
    final int extensionChannel = getExtensionChannelNumber(ieProps);
    // Bonding is on only when the extension channel is positive. -1 means no lookup or no HT
    // Operation element, and 0 means an element with no extension channel.
    return extensionChannel > 0;
  }

  public static int getExtensionChannelNumber(InformationElementLookup ieProps) {
    if (ieProps == null) {
      return -1;
    }
    HtOperationInformationElement htOp = ieProps.getInformationElement(HtOperationInformationElement.class);
    if (htOp != null) {
      return htOp.getExtensionChannel().orElse(0);
    }
    return -1;
  }

}
