/*
 * Builds comparators that order inspector radios by SNR, RSSI, access point name, band or channel.
 * Each comparator reads its BooleanProperty on every comparison, so toggling the property changes
 * the next sort without building a new comparator. The band and channel comparators rank WLAN
 * radios only among themselves and place every other radio after them. The channel order comes
 * from a plain Channel comparator that is also public on its own.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;

import java.text.Collator;
import java.util.Comparator;

import javafx.beans.property.BooleanProperty;

public class RadioItemSorting {

    public static Comparator<Radio> snrComparator(final InspectorMarkerModel markerModel, BooleanProperty desEnabled) {
        return (a, b) -> {
            Long aSnr = markerModel.getRelevantRadioToSNRMap().get(a);
            Long bSnr = markerModel.getRelevantRadioToSNRMap().get(b);
            // A radio missing from the map counts as the lowest value. It sinks to the end in the
            // default order and comes first when the order is reversed.
            if (aSnr == null) {
                aSnr = Long.MIN_VALUE;
            }
            if (bSnr == null) {
                bSnr = Long.MIN_VALUE;
            }
            // The arguments are swapped so that higher SNR comes first while desEnabled is false.
            // For example, a at 20 and b at 30 give Long.compare(30, 20) = 1, which places a after
            // b; true multiplies by -1.
            return Long.compare(bSnr, aSnr) * (desEnabled.get() ? -1 : 1);
        };
    }

    public static Comparator<Radio> rssiComparator(final InspectorMarkerModel markerModel, BooleanProperty desEnabled) {
        return (a, b) -> {
            Long aRssi = markerModel.getRelevantRadioToRSSIMap().get(a);
            Long bRssi = markerModel.getRelevantRadioToRSSIMap().get(b);
            if (aRssi == null) {
                aRssi = Long.MIN_VALUE;
            }
            if (bRssi == null) {
                bRssi = Long.MIN_VALUE;
            }
            return Long.compare(bRssi, aRssi) * (desEnabled.get() ? -1 : 1);
        };
    }

    public static Comparator<Radio> apNameComparator(final BooleanProperty desEnabled) {
        return (a, b) -> {
            String nameA = a.getOwner().getAccessPointNote().getName();
            String nameB = b.getOwner().getAccessPointNote().getName();
            // Collator.getInstance follows the default locale's rules instead of raw char codes. A
            // new instance is fetched on every comparison.
            return Collator.getInstance().compare(nameA, nameB) * (desEnabled.get() ? -1 : 1);
        };
    }

    public static Comparator<Radio> techComparator(final BooleanProperty desEnabled) {
        // TODO: Sort Bluetooth etc.
        return (a, b) -> {
            // Non-WLAN radios sort after WLAN radios and compare as equal among themselves. Their
            // order then depends on the sort's stability.
            if (a.isWlanRadio() && b.isWlanRadio()) {
                return WlanBand.getComparator().compare(((WifiRadio) a).getBandChannel().getBand(), ((WifiRadio) b).getBandChannel()
                        .getBand()) * (desEnabled.get() ? -1 : 1);
            }
            // Reached when at least one side is not WLAN. A WLAN a against a non-WLAN b yields -1,
            // and desEnabled never flips this placement.
            return Boolean.compare(b.isWlanRadio(), a.isWlanRadio());
        };
    }

    public static Comparator<Radio> channelComparator(final BooleanProperty desEnabled) {
        // TODO: Sort for Bluetooth etc.
        return (a, b) -> {
            if (a.isWlanRadio() && b.isWlanRadio()) {
                // The Channel comparator is built anew on each comparison.
                return channelComparator().compare(((WifiRadio) a).getChannel(), ((WifiRadio) b).getChannel()) * (desEnabled.get() ? -1 : 1);
            }
            return Boolean.compare(b.isWlanRadio(), a.isWlanRadio());
        };
    }

    public static Comparator<Channel> channelComparator() {
        return (channel1, channel2) -> {
            // Unknown channels come first and tie with each other. Known channels order by primary
            // number, then unknown bandwidth first, then bandwidth in MHz, so two channels on the
            // same primary number at 20 and 40 MHz give a negative result.
            if (!channel1.isKnown()) {
                return channel2.isKnown() ? -1 : 0;
            }
            if (!channel2.isKnown()) {
                return 1;
            }
            int comparison = channel1.getPrimaryAsUniqueNumber() - channel2.getPrimaryAsUniqueNumber();
            if (comparison != 0) {
                return comparison;
            }
            if (!channel1.getBandwidth().isKnown()) {
                return channel2.getBandwidth().isKnown() ? -1 : 0;
            }
            if (!channel2.getBandwidth().isKnown()) {
                return 1;
            }
            return Double.compare(channel1.getBandwidth().getBandwidthMHz(), channel2.getBandwidth().getBandwidthMHz());
        };
    }

}
