/*
 * ChannelBalancer asks each adapter's rule whether it allows a frequency; WhiteList answers by
 * looking the frequency up in a fixed list.
 */
package com.sellenia.sidekickprotocol.internal.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which center frequencies (MHz) an adapter may scan.
 */
public interface CenterFrequencyRule {

    boolean allows(int centerFrequency);

    /**
     * Allows exactly the listed center frequencies.
     */
    class WhiteList implements CenterFrequencyRule {

        private final List<Integer> centerFrequencies;

        public WhiteList(List<Integer> centerFrequencies) {
            // The list is copied, so later changes to the caller's list do not change which
            // frequencies the rule allows.
            this.centerFrequencies = Collections.unmodifiableList(new ArrayList<>(centerFrequencies));
        }

        @Override
        public boolean allows(int centerFrequency) {
            // An empty list allows no frequency.
            return centerFrequencies.contains(centerFrequency);
        }

        public List<Integer> getCenterFrequencies() {
            return centerFrequencies;
        }
    }
}
