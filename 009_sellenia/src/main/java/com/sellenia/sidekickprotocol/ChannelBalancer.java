package com.sellenia.sidekickprotocol;

import com.sellenia.sidekickprotocol.internal.domain.BalancedAdapter;
import com.sellenia.sidekickprotocol.internal.domain.LeanAdapterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shares the center frequencies to scan among a device's adapters so that each frequency is
 * scanned by one adapter and the adapters get about as many frequencies each.
 */
public enum ChannelBalancer {
    INSTANCE;

    /**
     * The frequencies that fewest adapters allow are placed first; each goes to the adapter with the
     * fewest frequencies so far among those whose rule allows it (the earlier adapter on a tie). A
     * frequency no rule allows is left out when strict, and otherwise goes to the adapter with the
     * fewest frequencies. The result has one entry per adapter, in the adapters' order, each
     * listing its frequencies in the given order.
     */
    public List<BalancedAdapter> balanceFrequenciesAcrossAdapters(List<Integer> frequencies, List<LeanAdapterInfo> adapters,
                                                                  boolean strict) {
        List<List<Integer>> assigned = new ArrayList<>();
        for (int i = 0; i < adapters.size(); i++) {
            assigned.add(new ArrayList<>());
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < frequencies.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingInt((Integer i) -> allowingAdapters(adapters, frequencies.get(i))).thenComparingInt(i -> i));
        for (Integer index : order) {
            int frequency = frequencies.get(index);
            int chosen = leastLoaded(assigned, adapters, frequency, true);
            if (chosen < 0 && !strict) {
                chosen = leastLoaded(assigned, adapters, frequency, false);
            }
            if (chosen >= 0) {
                assigned.get(chosen).add(index);
            }
        }
        List<BalancedAdapter> result = new ArrayList<>();
        for (int i = 0; i < adapters.size(); i++) {
            List<Integer> indexes = assigned.get(i);
            Collections.sort(indexes);
            List<Integer> adapterFrequencies = new ArrayList<>();
            for (Integer index : indexes) {
                adapterFrequencies.add(frequencies.get(index));
            }
            result.add(new BalancedAdapter(adapters.get(i).getUuid(), adapterFrequencies));
        }
        return result;
    }

    private static int allowingAdapters(List<LeanAdapterInfo> adapters, int frequency) {
        int count = 0;
        for (LeanAdapterInfo adapter : adapters) {
            if (adapter.getRule().allows(frequency)) {
                count++;
            }
        }
        return count;
    }

    private static int leastLoaded(List<List<Integer>> assigned, List<LeanAdapterInfo> adapters, int frequency,
                                   boolean onlyAllowed) {
        int chosen = -1;
        for (int i = 0; i < adapters.size(); i++) {
            if (onlyAllowed && !adapters.get(i).getRule().allows(frequency)) {
                continue;
            }
            if (chosen < 0 || assigned.get(i).size() < assigned.get(chosen).size()) {
                chosen = i;
            }
        }
        return chosen;
    }
}
