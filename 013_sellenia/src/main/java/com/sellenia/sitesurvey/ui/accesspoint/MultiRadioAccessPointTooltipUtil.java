/*
 * Builds an HTML tooltip that lists access points, one line each. Each line shows the name in
 * bold, followed by the band and channel description when the first radio is WLAN, or the name
 * alone when it is Bluetooth.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

public class MultiRadioAccessPointTooltipUtil {

  public static String createAccessPointNameTooltip (Iterable<AccessPoint> accessPoints) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("<html>");
    for (AccessPoint accessPoint : accessPoints) {
      stringBuffer.append(formatAccessPoint(accessPoint));
    }
    stringBuffer.append("</html>");

    return stringBuffer.toString();
  }

  private static String formatAccessPoint (AccessPoint accessPoint) {
    // Only the first radio decides the format. An access point without radios makes get(0) throw,
    // and any other radio technology throws IllegalArgumentException.
    Radio firstRadio = accessPoint.getRadios().get(0);
    if (firstRadio.isWlanRadio()) {
      WifiRadio radio = (WifiRadio) firstRadio;
      return String.format("<b>%s</b> %s<br>", accessPoint.getAccessPointNote().getName(),
          radio.getBandChannel().getLongDescription());

    } else if (firstRadio.isBluetooth()) {
      return String.format("<b>%s</b><br>", accessPoint.getAccessPointNote().getName());
    } else {
      throw new IllegalArgumentException(
          "Unsupported radio type:" + firstRadio.getRadioTechnology());
    }

  }

}
