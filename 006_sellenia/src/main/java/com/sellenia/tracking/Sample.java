/*
 * Holds one reading as a timestamp, channel, signal and level, reused by overwriting fields rather
 * than by allocating new instances.
 */
package com.sellenia.tracking;

class Sample
{
    int timestamp;
    short channel;
    short signal;
    float level;

    /**
     * Arguments arrive in timestamp, signal, level, channel order, not field order; toString
     * prints that same order.
     */
    public void assign(int timestamp, short signal, float level, short channel)
    {
        this.timestamp = timestamp;
        this.signal = signal;
        this.channel = channel;
        this.level = level;
    }

    public void copyFrom(Sample sample)
    {
        this.timestamp = sample.timestamp;
        this.channel = sample.channel;
        this.signal = sample.signal;
        this.level = sample.level;
    }

    public String toString()
    {
        return "{" + this.timestamp + "," + this.signal + "," + this.level + "," + this.channel + "}";
    }
}
