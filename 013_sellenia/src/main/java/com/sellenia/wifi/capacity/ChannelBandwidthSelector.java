package com.sellenia.wifi.capacity;

/**
 * This selects a channel bandwidth based on selected technology, AP and adapter. The capacity
 * distribution tooltip holds one but asks it nothing yet.
 */
public interface ChannelBandwidthSelector {

}
