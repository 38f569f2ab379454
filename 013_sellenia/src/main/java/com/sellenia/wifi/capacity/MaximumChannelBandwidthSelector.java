package com.sellenia.wifi.capacity;

/**
 * The selector that takes the widest channel bandwidth technology, AP and adapter allow. The
 * capacity distribution tooltip holds one but asks it nothing yet.
 */
public class MaximumChannelBandwidthSelector implements ChannelBandwidthSelector {

}
