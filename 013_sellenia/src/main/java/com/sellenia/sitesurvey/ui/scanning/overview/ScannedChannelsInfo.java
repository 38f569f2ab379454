/*
 * Mix-in that turns a scanned channel set into markup text with a bold 2.4 GHz part and a bold 5
 * GHz part, each followed by a localized band label.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.scanning.control.ScanChannelController;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

public interface ScannedChannelsInfo {

    /**
     * Channels counted as the lower band.
     */
    ChannelSet LOWER_BAND = NamedChannelSet.ISM.channels;
    /**
     * Channels counted as the upper band.
     */
    ChannelSet UPPER_BAND = ScanChannelController.asChannelSet(FrequencyBlock.FIVE_GHZ_BLOCKS);

    default String createChannelSummary(RegulatoryDomain regulatoryDomain, ChannelSet scannedChannelSet) {
        // Each band's scanned channels are compressed against only those band channels the
        // regulatory domain allows.
        String lowerSummary = scannedChannelSet.keep(LOWER_BAND).asCompressedScanChannels(LOWER_BAND.keep(regulatoryDomain.getAllowedChannels()));
        String upperSummary = scannedChannelSet.keep(UPPER_BAND).asCompressedScanChannels(UPPER_BAND.keep(regulatoryDomain.getAllowedChannels()));
        StringBuilder text = new StringBuilder();

        // An empty band summary is left out; if only the upper band has channels, the result
        // starts with a space.
        if (lowerSummary.length() > 0) {
            text.append("<b>");
            text.append(lowerSummary);
            text.append("</b>");
            text.append(" (");
            text.append(Messages.getString("MiniViewUtil.TwoPointFourGhz"));
            text.append(")");
        }

        if (upperSummary.length() > 0) {
            text.append(" ");
            text.append("<b>");
            text.append(upperSummary);
            text.append("</b>");
            text.append(" (");
            text.append(Messages.getString("MiniViewUtil.FiveGhz"));
            text.append(")");
        }

        return text.toString();
    }
}
