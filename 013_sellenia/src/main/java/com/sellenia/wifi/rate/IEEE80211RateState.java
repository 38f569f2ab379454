package com.sellenia.wifi.rate;

/**
 * How an access point uses a legacy data rate: not at all, as a rate clients may use, or as a basic
 * rate every client must support.
 */
public enum IEEE80211RateState {
    DISABLED, SUPPORTED, MANDATORY
}
