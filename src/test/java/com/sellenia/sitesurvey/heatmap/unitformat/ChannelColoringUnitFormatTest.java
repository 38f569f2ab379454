package com.sellenia.sitesurvey.heatmap.unitformat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A channel coloring format made without a result labels a slot value with its own number.
 */
public class ChannelColoringUnitFormatTest {

    @Test
    public void formatWithoutResultDescribesTheSlotValue() {
        assertEquals("6", new ChannelColoringUnitFormat().describe(6.0));
    }
}
