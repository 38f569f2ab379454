/*
 * Turns a comma-separated channel string into a list of channel numbers. Each piece may be a
 * single number or a from-to range, and it may be wrapped in parentheses with other text outside
 * them, which is ignored. For example, "Ch (36-44), 149" yields [36, 40, 44, 149]. Empty or null
 * input, and any piece that does not parse, give an empty list.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChannelsNamesSplitter {

    private static final String CHANNELS_SPLITTER = ",";
    /**
     * Step between channels in a range, so "36-46" expands to 36, 40 and 44, and 46 itself is
     * never reached.
     */
    private static final int CHANNEL_INCREMENT = 4;
    private static final char RANGE_CHAR = '-';

    public static List<Integer> extractChannels(String influentChannelsAsString) {
        if (StringUtils.isEmpty(influentChannelsAsString)) {
            return Collections.emptyList();
        }

        try {
            List<Integer> influentChannels = new ArrayList<>();
            String[] allInfluentChannelsAsStrings = influentChannelsAsString.split(CHANNELS_SPLITTER);
            for (String s : allInfluentChannelsAsStrings) {
                String channelName = takeTextFromBraces(s).trim();
                int minusChar = channelName.indexOf(RANGE_CHAR);
                if (minusChar == -1) {
                    influentChannels.add(Integer.valueOf(channelName));
                } else {
                    Integer from = Integer.valueOf(channelName.substring(0, minusChar).trim());
                    Integer to = Integer.valueOf(channelName.substring(minusChar + 1).trim());
                    // When from is greater than to the loop adds nothing; numbers repeated across
                    // pieces are all kept.
                    for (int i = from; i <= to; i += CHANNEL_INCREMENT) {
                        influentChannels.add(i);
                    }
                }
            }
            return influentChannels;
        } catch (NumberFormatException e) {
            return Collections.emptyList();
        }
    }

    private static String takeTextFromBraces(String value) {
        int openingBraceIndex = value.indexOf('(');
        if (openingBraceIndex != -1) {
            return value.substring(openingBraceIndex + 1, value.indexOf(')'));
        } else {
            return value;
        }
    }
}
