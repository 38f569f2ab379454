package com.sellenia.sidekickprotocol.internal.domain;

import java.util.List;

/**
 * The result of channel balancing for one adapter: the center frequencies it scans, in the order
 * they were given.
 */
public class BalancedAdapter {

    private final String uuid;
    private final List<Integer> assignedCenterFrequencies;

    public BalancedAdapter(String uuid, List<Integer> assignedCenterFrequencies) {
        this.uuid = uuid;
        this.assignedCenterFrequencies = assignedCenterFrequencies;
    }

    public String getUuid() {
        return uuid;
    }

    public List<Integer> getAssignedCenterFrequencies() {
        return assignedCenterFrequencies;
    }
}
