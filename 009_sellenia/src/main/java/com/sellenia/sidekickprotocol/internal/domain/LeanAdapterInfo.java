package com.sellenia.sidekickprotocol.internal.domain;

/**
 * An adapter taking part in channel balancing: its id and the rule of the frequencies it may scan.
 */
public class LeanAdapterInfo {

    private final String uuid;
    private final CenterFrequencyRule rule;

    public LeanAdapterInfo(String uuid, CenterFrequencyRule rule) {
        this.uuid = uuid;
        this.rule = rule;
    }

    public String getUuid() {
        return uuid;
    }

    public CenterFrequencyRule getRule() {
        return rule;
    }
}
