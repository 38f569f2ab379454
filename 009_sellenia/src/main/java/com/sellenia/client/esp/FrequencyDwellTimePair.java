/*
 * Holds one center frequency with its dwell time; pairs compare by frequency alone, so sorting a
 * list puts it in ascending frequency order and dwell time plays no part in the order.
 */
package com.sellenia.client.esp;

class FrequencyDwellTimePair implements Comparable<FrequencyDwellTimePair> {
    private final double frequency;
    private final long dwellTime;

    public FrequencyDwellTimePair(double frequency, long dwellTime) {
        this.frequency = frequency;
        this.dwellTime = dwellTime;
    }

    @Override
    public int compareTo(FrequencyDwellTimePair o) {
        return Double.compare(frequency, o.frequency);
    }

    public double getFrequency() {
        return frequency;
    }

    public long getDwellTime() {
        return dwellTime;
    }
}
