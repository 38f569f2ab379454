/*
 * Produces a channel summary string grouped by 2.4, 5 and 6 GHz bands, with each band's compressed
 * channel list in bold tags followed by a localized band label.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

public interface ScannedChannelsInfo {

    public static final ChannelSet TWO_BAND =
            ChannelSet.BG_CHANNELS;
    public static final ChannelSet FIVE_BAND =
            ChannelSet.KNOWN_5G_CHANNELS_WITHOUT_144;
    public static final ChannelSet SIX_BAND =
            ChannelSet.SIX_GHZ_CHANNELS;

    /**
     * Each band's scanned channels are compressed against that band's allowed 20 MHz channels in
     * the regulatory domain, and bands with empty text are left out. The 5 and 6 GHz parts start
     * with a space, so a summary without 2.4 GHz channels begins with " <b>".
     */
    default String createChannelSummary(RegulatoryDomain rdm,
                                                ChannelSet scannedChannels) {
        ChannelSet allowedChannels = rdm.getAllowed20MHzChannels();
        String twoGhzText = scannedChannels.keep(TWO_BAND)
                .asCompressedScanChannels(TWO_BAND.keep(allowedChannels));
        String fiveGhzText = scannedChannels.keep(FIVE_BAND)
                .asCompressedScanChannels(FIVE_BAND.keep(allowedChannels));
        String sixGhzText = scannedChannels.keep(SIX_BAND)
                .asCompressedScanChannels(SIX_BAND.keep(allowedChannels));
        StringBuilder sb = new StringBuilder();
        if (!twoGhzText.isEmpty()) {
            sb.append("<b>");
            sb.append(twoGhzText);
            sb.append("</b>");
            sb.append(" (");
            sb.append(Messages.getString("MiniViewUtil.TwoPointFourGhz"));
            sb.append(")");
        }
        if (!fiveGhzText.isEmpty()) {
            sb.append(" ");
            sb.append("<b>");
            sb.append(fiveGhzText);
            sb.append("</b>");
            sb.append(" (");
            sb.append(Messages.getString("MiniViewUtil.FiveGhz"));
            sb.append(")");
        }
        if (!sixGhzText.isEmpty()) {
            sb.append(" ");
            sb.append("<b>");
            sb.append(sixGhzText);
            sb.append("</b>");
            sb.append(" (");
            sb.append(Messages.getString("MiniViewUtil.SixGhz"));
            sb.append(")");
        }
        return sb.toString();
    }
}
