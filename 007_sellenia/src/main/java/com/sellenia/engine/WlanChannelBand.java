/*
 * Classifies channel numbers into a radio band by inclusive ranges: 1 to 14, 26 to 165, and 0
 * alone for UNKNOWN.
 */
package com.sellenia.engine;

enum WlanChannelBand {
    
    TWO_POINT_FOUR(1, 14), FIVE(26, 165), UNKNOWN(0, 0);
    
    private final int minChannel;
    private final int maxChannel;
    
    WlanChannelBand(int minChannel, int maxChannel) {
        this.minChannel = minChannel;
        this.maxChannel = maxChannel;
    }
    
    public boolean containsChannel(int channel) {
        // Both bounds are inclusive, e.g. channel 14 is in TWO_POINT_FOUR but channel 15 falls in
        // no band.
        return channel >= minChannel && channel <= maxChannel;
    }
    
}
