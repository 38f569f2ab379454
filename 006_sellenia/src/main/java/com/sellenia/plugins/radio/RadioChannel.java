package com.sellenia.plugins.radio;

/**
 * A radio channel by number in a named band.
 */
public class RadioChannel {

    private final int channel;
    private final String band;

    public RadioChannel(int channel, String band) {
        this.channel = channel;
        this.band = band;
    }

    public int getChannel() {
        return channel;
    }

    public String getBand() {
        return band;
    }

    public String toString() {
        return band + ":" + channel;
    }
}
