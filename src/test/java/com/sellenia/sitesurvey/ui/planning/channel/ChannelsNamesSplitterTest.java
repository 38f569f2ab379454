package com.sellenia.sitesurvey.ui.planning.channel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Planning bands: a 5 GHz channel check box is enabled only for the primary channels its label
 * names, single channels, channel ranges in steps of four, or a range in parentheses.
 */
public class ChannelsNamesSplitterTest {

    @Test
    public void labelsGiveTheirPrimaryChannels() {
        assertEquals(Arrays.asList(36), ChannelsNamesSplitter.extractChannels("36"));
        assertEquals(Arrays.asList(36, 40, 44, 48), ChannelsNamesSplitter.extractChannels("(36-48)"));
        assertEquals(Arrays.asList(149, 153, 161), ChannelsNamesSplitter.extractChannels("149, 153-156, 161"));
    }

    @Test
    public void aLabelThatIsNoChannelListGivesNoChannels() {
        assertEquals(Collections.emptyList(), ChannelsNamesSplitter.extractChannels(""));
        assertEquals(Collections.emptyList(), ChannelsNamesSplitter.extractChannels("36, UNII-2"));
    }
}
