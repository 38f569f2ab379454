/*
 * Builds an HTML tooltip string listing access point names, one line per access point ending in a
 * line break. createAccessPointNameTooltip wraps the lines in html tags. formatAccessPoint looks
 * only at each access point's first radio: it adds the band and channel description for Wi-Fi,
 * writes the bare bold name for Bluetooth, and throws IllegalArgumentException for any other radio
 * technology.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

public class MultiRadioAccessPointTooltipUtil {

    /**
     * Fully formatted HTML String to be used for access point name tooltip.
     */
    public static String createAccessPointNameTooltip(Iterable<AccessPoint> accessPoints) {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        for (AccessPoint accessPoint : accessPoints) {
            sb.append(formatAccessPoint(accessPoint));
        }
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * E.g. (Note: <br> at end)
     * <b>Ap Name</b> 2.4 GHz channel 1<br>
     */
    private static String formatAccessPoint(AccessPoint accessPoint) {
        // Only the first radio decides the line format; any further radios on the access point do
        // not appear in the tooltip.
        Radio radio = accessPoint.getRadios().get(0);

        if (radio.isWlanRadio()) {
            WifiRadio wifiRadio = (WifiRadio) radio;
            return String.format("<b>%s</b> %s<br>", accessPoint.getAccessPointNote().getName(),
                    wifiRadio.getBandChannel().getLongDescription() );
        }
        else if (radio.isBluetooth()) {
            return String.format("<b>%s</b><br>", accessPoint.getAccessPointNote().getName());
        }

        throw new IllegalArgumentException("Unsupported radio type:" + radio.getRadioTechnology());
    }


}
