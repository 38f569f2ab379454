/*
 * Matches Wi-Fi channels against a comma-separated list of channels and ranges, which the
 * constructor parses once into a set. An empty list matches every channel.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelParser;

import java.util.HashSet;
import java.util.Set;

public class ChannelSetFilter implements Specification<Channel> {
    private final Set<Channel> set = new HashSet<>();
    
    public ChannelSetFilter(String filter) {        
        // filter must be non-null. A blank string yields no entries, leaving the set empty, so
        // matches() accepts any channel.
        String[] channels = filter.trim().isEmpty() ? new String[0] : filter.split(",");
        for (int i = 0; i < channels.length; i++) {
            
            String trimmedChannel = channels[i].trim();
            
            int minusIndex = trimmedChannel.indexOf('-');
            // A part such as "36-48" is a range. Both ends are turned into unique primary numbers,
            // and every number between them, inclusive, is added. If the first end is greater than
            // the second, the part adds nothing.
            if (minusIndex != -1) {
                int primaryNumber1 = getPrimaryAsUniqueNumber(trimmedChannel.substring(0, minusIndex));
                int primaryNumber2 = getPrimaryAsUniqueNumber(trimmedChannel.substring(minusIndex + 1));
                
                for (int j = primaryNumber1; j <= primaryNumber2; j++) {
                    set.add(Channel.fromUniqueNumber(j));
                }
            }
            else {
                int uniqueChannelNumber = getPrimaryAsUniqueNumber(trimmedChannel);
                set.add(Channel.fromUniqueNumber(uniqueChannelNumber));
            }
        }
    }

    private static int getPrimaryAsUniqueNumber(String channelPart) {
        return ChannelParser.narrow().parse(channelPart).getPrimaryAsUniqueNumber();
    }

    @Override
    public boolean matches(Channel candidate) {
        // An empty set means no restriction.
        if (set.isEmpty()) {
            return true;
        }
        else {
            return set.contains(candidate);
        }
    }

}
