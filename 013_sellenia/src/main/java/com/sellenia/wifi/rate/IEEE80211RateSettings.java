package com.sellenia.wifi.rate;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The state of each legacy data rate of a radio; a rate that was never set is disabled.
 */
public class IEEE80211RateSettings {

    private final Map<IEEE80211NonHTRate, IEEE80211RateState> states = new EnumMap<>(IEEE80211NonHTRate.class);

    public void setRateState(IEEE80211NonHTRate rate, IEEE80211RateState state) {
        states.put(rate, state);
    }

    public IEEE80211RateState getRateState(IEEE80211NonHTRate rate) {
        return states.getOrDefault(rate, IEEE80211RateState.DISABLED);
    }

    /**
     * The rates that were set, in ascending order.
     */
    public Set<IEEE80211NonHTRate> getRateKeys() {
        return Collections.unmodifiableSet(states.keySet());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IEEE80211RateSettings && ((IEEE80211RateSettings) obj).states.equals(states);
    }

    @Override
    public int hashCode() {
        return states.hashCode();
    }

    @Override
    public String toString() {
        return states.toString();
    }
}
