package com.sellenia.client.esp;

import com.sellenia.sidekickprotocol.ChannelBalancer;
import com.sellenia.sidekickprotocol.internal.domain.BalancedAdapter;
import com.sellenia.sidekickprotocol.internal.domain.CenterFrequencyRule.WhiteList;
import com.sellenia.sidekickprotocol.internal.domain.LeanAdapterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Maps one whitelist per card onto the channel balancer and returns the per-card results in the
 * caller's card order.
 */
public class ChannelBalancerAdapter {

    /**
     * Allocates the given center frequencies across the cards.
     * 
     * @param frequenciesToDistribute
     *            Full band, i.e. list of center frequencies to distribute amongst the cards
     * @param centerFrequencyLists
     *            One list per card, used for the WhiteList
     * 
     * @return A List with one List of frequencies for each card, according to its received WhiteList
     */
    public static List<List<Integer>> allocateFrequencies(List<Integer> frequenciesToDistribute, List<List<Integer>> centerFrequencyLists, boolean strict) {
        // From the centerFrequencyLists, we create WhiteList which all is packed into LeanAdapterInfo
        // Each adapter gets an UUID which is used to map between the results and the single lists
        List<LeanAdapterInfo> adapterInfoList = new ArrayList<>();
        List<String> uuidList = new ArrayList<>();
        for (List<Integer> frequencyList : centerFrequencyLists) {
            WhiteList whiteList = new WhiteList(frequencyList);
            // Each card gets a fresh random UUID, and the balancer's results are matched back to
            // cards by this UUID.
            String uuid = UUID.randomUUID().toString();
            // Cards with an empty list are kept out of the balancer, but their UUID is still
            // recorded so that every input list keeps its result slot.
            if (!frequencyList.isEmpty()) {
                adapterInfoList.add(new LeanAdapterInfo(uuid, whiteList));
            }
            uuidList.add(uuid);
        }

        // Only cards with a non-empty whitelist take part; strict is passed through unchanged.
        List<BalancedAdapter> balancedAdapterList = ChannelBalancer.INSTANCE.balanceFrequenciesAcrossAdapters(frequenciesToDistribute, adapterInfoList, strict);

        // Storing the balanced adapters via their UUID so they can be mapped back
        Map<String, BalancedAdapter> uuidToBalancedAdapterMap = new HashMap<>();
        for (BalancedAdapter adapter : balancedAdapterList) {
            uuidToBalancedAdapterMap.put(adapter.getUuid(), adapter);
        }
        // Creating the result List
        // we must keep the order and give empty lists in case of an empty WhiteList
        List<List<Integer>> resultList = new ArrayList<>();
        // Walking uuidList keeps the result in the same order and size as centerFrequencyLists.
        // For example, inputs [[a, b], [], [c]] give three results, the middle one empty.
        for (String uuid : uuidList) {
            // Have to take care of cards that have an empty WhiteList
            if (uuidToBalancedAdapterMap.containsKey(uuid)) {
                resultList.add(uuidToBalancedAdapterMap.get(uuid).getAssignedCenterFrequencies());
            } else {
                // This empty list is immutable, so callers must not add to it.
                resultList.add(Collections.emptyList());
            }
        }
        return resultList;
    }
}
