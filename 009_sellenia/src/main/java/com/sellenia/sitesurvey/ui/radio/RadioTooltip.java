/*
 * Builds the hover text for a radio as an HTML table of title/content rows. For a Wi-Fi radio it
 * picks one access point measurement with MeasuredWifiRadio.findByLatestTechnology and asks a
 * fixed, ordered list of row factories for rows from it. Any other radio, or a Wi-Fi radio with no
 * such measurement, yields no rows. The same rows can be returned as data, as a bare table
 * fragment, or wrapped in html/body tags, and the string forms give null when there are no rows.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RadioTooltip {

    /**
     * Returns only the table, with no html/body wrapper, so a caller can put its own markup in
     * front; null when no rows exist.
     */
    public static String createTooltipFragment(Radio radio) {
        List<TooltipRow> rows = new ArrayList<>();
        // The isWlanRadio check guards the cast to WifiRadio; any other radio keeps the empty list
        // and ends in null.
        if (radio.isWlanRadio()) {
            WifiRadio wlanRadio = (WifiRadio) radio;
            rows = createTooltipRows(wlanRadio.accessPointMeasurements().iterator(), tooltipRowFactories(wlanRadio));
        }

        if (rows.isEmpty()) {
            return null;
        }

        StringBuilder htmlFragment = new StringBuilder();
        appendHtmlTable(rows, htmlFragment);
        return htmlFragment.toString();
    }

    public static String createFullTooltip(Radio radio) {
        List<TooltipRow> rows = new ArrayList<>();
        if (radio.isWlanRadio()) {
            WifiRadio wlanRadio = (WifiRadio) radio;
            rows = createTooltipRows(wlanRadio.accessPointMeasurements().iterator(), tooltipRowFactories(wlanRadio));
        }
        if (rows.isEmpty()) {
            return null;
        }
        return wrapToHtmlDocument(rows);
    }

    /**
     * Returns the same rows as the string builders, but as data; a non-Wi-Fi radio gets an
     * immutable empty list.
     */
    public static List<TooltipRow> createTooltipRows(Radio radio) {
        if (radio.isWlanRadio()) {
            WifiRadio wlanRadio = (WifiRadio) radio;
            return createTooltipRows(wlanRadio.accessPointMeasurements().iterator(), tooltipRowFactories(wlanRadio));
        }
        return Collections.emptyList();
    }

    public static String onOffString(boolean isOn) {
        return isOn ? Messages.getString("RadioTooltip.OnText") : Messages.getString("RadioTooltip.OffText"); //$NON-NLS-1$
    }

    /**
     * The order of this list is the order of the rows in the table; the channel factory is built
     * for this radio, while the other three are shared constants.
     */
    private static List<TooltipRowFactory> tooltipRowFactories(WifiRadio radio) {
        return Arrays.asList(
                ChannelTooltipRowFactory.channelTooltipRow(radio),
                SgiTooltipRowFactory.SgiRow,
                GreenfieldTooltipRowFactory.GreenfieldRow,
                MaxSpatialStreamCountTooltipRowFactory.SpatialStreamsRow
        );
    }

    private static List<TooltipRow> createTooltipRows(Iterator<AccessPointMeasurement> iterator, List<TooltipRowFactory> factories) {
        // Only the single measurement chosen here feeds every factory; a null result means no rows
        // at all.
        AccessPointMeasurement measurement = MeasuredWifiRadio.findByLatestTechnology(iterator);
        if (measurement == null) {
            return Collections.emptyList();
        }

        List<TooltipRow> rows = new ArrayList<>();
        for (TooltipRowFactory factory : factories) {
            // Each factory may add zero or more rows, since its result is added as a collection.
            rows.addAll(factory.create(measurement));
        }
        return rows;
    }

    private static void appendHtmlTable(List<TooltipRow> rows, StringBuilder html) {
        html.append("<table>");
        for (TooltipRow row : rows) {
            html.append("<tr>");
            // Each row becomes two unpadded cells, the title first and then the content, both
            // appended as they are.
            html.append("<td style='padding: 0px;'>").append(row.title).append("</td>");
            html.append("<td style='padding: 0px;'>").append(row.content).append("</td>");
            html.append("</tr>");
        }
        html.append("</table>");
    }

    private static String wrapToHtmlDocument(List<TooltipRow> rows) {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<body>");
        appendHtmlTable(rows, html);
        html.append("</body>");
        html.append("</html>");
        return html.toString();
    }

}
