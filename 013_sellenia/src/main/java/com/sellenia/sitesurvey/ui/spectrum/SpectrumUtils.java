/*
 * Builds a fixed list of channels for spectrum analysis from the known channels. It then maps a
 * set of frequency intervals to the run of those channels they cover, returned as an inclusive
 * range of primary channel numbers.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpectrumUtils {

    /**
     * Channels specifically for spectrum analysis. May
     * differ from channels used for Wi-Fi.
     */
    public static final List<Channel> SPECTRUM_CHANNELS = new ArrayList<>();

    static {
        // Runs once at class load and keeps the known channels' order, which the range search
        // below uses to decide where a run of covered channels ends.
        for (Channel chan : Channel.KNOWN_CHANNELS) {
            switch (chan.getPrimaryNumber()) {
            // Skip channels not valid for spectrum
            case 34:
            case 38:
            case 42:
            case 46:
                // Primary numbers 34, 38, 42 and 46 are left out, and every other known channel is
                // kept.
                break;
            // Add possible spectrum channels
            default:
                SPECTRUM_CHANNELS.add(chan);
                break;
            }
        }
    }

    /**
     * Returns the channel range from frequency band.
     *
     * @param fis the frequency intervals
     *
     * @return the channel range, or {@code null} if no channel matches
     */
    public static ChannelRange channelRangeFromFrequencyInterval(Collection<FrequencyInterval> fis) {
        int low = -1;
        int hi = -1;
        // Finds the first channel in list order whose interval lies inside any given interval,
        // then extends hi over the following channels until one falls outside. For example, if the
        // list held 1 to 13 and only 3 to 5 were covered, low would be 3, hi would be 5 and the
        // loop would stop at 6.
        for (Channel channel : SPECTRUM_CHANNELS) {
            boolean interesting = false;
            for (FrequencyInterval fi : fis) {
                if (fi.includes(channel.getFrequencyInterval())) {
                    interesting = true;
                }
            }
            if (low == -1 && interesting) {
                low = channel.getPrimaryNumber();
            } else if (low != -1 && !interesting) {
                break;
            }
            // hi is also written before any match, but low then stays -1 and the result is null,
            // as it is for an empty collection. After a match, hi ends on the last covered
            // channel, or on the list's last channel if no gap follows.
            hi = channel.getPrimaryNumber();
        }
        return low == -1 || hi == -1 ? null : new ChannelRange(low, hi);
    }

    public static class ChannelRange {

        private final int lowChannel;
        private final int hiChannel;

        public ChannelRange(int lowChannel, int hiChannel) {
            this.lowChannel = lowChannel;
            this.hiChannel = hiChannel;
        }

        public int getLowChannel() {
            return lowChannel;
        }

        public int getHiChannel() {
            return hiChannel;
        }

        /**
         * Both bounds are inclusive, and equals and hashCode compare the same two fields.
         */
        public boolean includes(int channelNo) {
            return channelNo >= lowChannel && channelNo <= hiChannel;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + hiChannel;
            result = prime * result + lowChannel;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ChannelRange other = (ChannelRange)obj;
            if (hiChannel != other.hiChannel)
                return false;
            if (lowChannel != other.lowChannel)
                return false;
            return true;
        }

    }
}
