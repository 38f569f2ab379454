/*
 * Builds a readable label for a set of 5 GHz channels by grouping them into the UNII-1, UNII-2,
 * UNII-2e and UNII-3 blocks and compressing each group's channel list.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ChannelNamesCombiner {

    public static final ChannelSet UNII_1 = ChannelSet.fromNumbers(36, 40, 44, 48);

    private static final List<NamedChannelSet> FIVE_GHZ_CHANNEL_BLOCKS =
        Arrays.asList(
            new NamedChannelSet(UNII_1, "UNII-1"),
            new NamedChannelSet(ChannelSet.UNII_2, "UNII-2"),
            new NamedChannelSet(ChannelSet.UNII_2E_WITH_144, "UNII-2e"),
            new NamedChannelSet(ChannelSet.UNII_3, "UNII-3")
        );

    /**
     * Blocks are visited in fixed order, and channels keep the block's order rather than the
     * caller's; channels outside every block are left out, and no matches give an empty string.
     * For example, channels 36 and 44 produce a single entry starting with UNII-1.
     */
    public static String createCombinedName(Collection<Channel> channels) {
        StringBuilder sb = new StringBuilder();
        FIVE_GHZ_CHANNEL_BLOCKS.forEach(band -> {
            List<Channel> sameBandChannels = band.channels
                .channels()
                .stream()
                .filter(channel -> channels.contains(channel))
                .collect(Collectors.toList());
            if (sameBandChannels.size() > 0) {
                appendComma(sb);
                sb.append(band.name);
                sb.append(" (");
                // Compression is computed against the whole block, so the text depends on which of
                // the block's channels are present.
                sb.append(new ChannelSet(sameBandChannels).asCompressedScanChannels(band.channels));
                sb.append(")");
            }
        });

        return sb.toString();
    }

    private static void appendComma(StringBuilder sb) {
        // A separator goes in only before the second and later entries.
        if (sb.length() > 0) {
            sb.append(", ");
        }
    }

}
