/*
 * Holds a channel, its mutable frequency and the fixed RadioBandSet it belongs to; toString prints
 * the channel and frequency and ends with a newline.
 */
package com.sellenia.tracking;

class FrequencyEntry {
    WlanChannel item;
    double frequency;
    final RadioBandSet owner;

    FrequencyEntry(RadioBandSet owner, WlanChannel item, double frequency) {
        super();
        this.item = item;
        this.frequency = frequency;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "" + this.item + " frequency=" + frequency + "\n";
    }
}
