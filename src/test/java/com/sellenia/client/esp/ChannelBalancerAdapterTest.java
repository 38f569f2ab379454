/*
 * Checks ChannelBalancerAdapter.allocateFrequencies. It splits a band's frequencies among cards,
 * and each card is limited to its own white list. With the strict flag set, a frequency that no
 * list allows is dropped.
 */
package com.sellenia.client.esp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ChannelBalancerAdapterTest {

    private static final List<Integer> BAND = Arrays.asList(2412, 2437, 2462, 5180, 5200, 5220);

    @Test
    public void frequenciesAreSharedEvenlyWithinEachCardsWhiteList() {
        // Card 2 can use only the three 2.4 GHz frequencies, so it gets those, and card 0 gets the
        // three 5 GHz ones. The empty list gets nothing.
        List<List<Integer>> result = ChannelBalancerAdapter.allocateFrequencies(BAND,
                Arrays.asList(BAND, Collections.emptyList(), Arrays.asList(2412, 2437, 2462)), true);

        assertEquals(3, result.size());
        assertEquals(Arrays.asList(5180, 5200, 5220), result.get(0));
        assertEquals(Collections.emptyList(), result.get(1));
        assertEquals(Arrays.asList(2412, 2437, 2462), result.get(2));
    }

    @Test
    public void frequencyOutsideEveryWhiteListIsDroppedOnlyWhenStrict() {
        List<List<Integer>> lists = Arrays.asList(Arrays.asList(2412), Arrays.asList(2437));
        List<Integer> band = Arrays.asList(2412, 2437, 5180);

        assertEquals(Arrays.asList(Arrays.asList(2412), Arrays.asList(2437)),
                ChannelBalancerAdapter.allocateFrequencies(band, lists, true));
        // Without strict, 5180 is in no list, and it still goes to the first card.
        assertEquals(Arrays.asList(Arrays.asList(2412, 5180), Arrays.asList(2437)),
                ChannelBalancerAdapter.allocateFrequencies(band, lists, false));
    }
}
