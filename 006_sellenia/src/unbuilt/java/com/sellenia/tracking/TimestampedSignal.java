package com.sellenia.tracking;

/**
 * A signal with a timestamp and a sender ID.
 */

public class TimestampedSignal
    extends SignalBase
{

    private long timestamp;
    private short senderId;

    /**
     * Construct TimestampedSignal object.
     *
     * @param senderId the identification number of the sender of this signal.
     * @param timestamp the timestamp of the signal.
     */

    public TimestampedSignal(short senderId, long timestamp, int length,
                             float samplingRate, short[] samples)
    {
        // The base holds length, sampling rate and samples; this class adds only timestamp and
        // sender.
        super(length, samplingRate, samples);

        this.timestamp = timestamp;
        this.senderId = senderId;
    }

    /**
     * Get timestamp.
     *
     * @return timestamp
     */

    public long getTimestamp() {

        return timestamp;
    }

    /**
     * Set timestamp.
     */

    public void setTimestamp(long timestamp)

    {
        this.timestamp=timestamp;
    }

    /**
     * Set signal sender's ID.
     *
     * @param senderId the signal sender's ID.
     */

    public void setSenderId(short senderId) {

        this.senderId = senderId;
    }

    /**
     * Get string representation of this object.
     *
     * @return string representation of this object.
     */

    @Override
    public String toString() {
        // Format is T=<timestamp>, SID=<senderId>, then the base text, e.g. "T=5, SID=3," followed
        // by the signal.
        StringBuffer sb = new StringBuffer();

        sb.append("T=");
        sb.append(timestamp);
        sb.append(", SID=");
        sb.append(this.senderId);
        sb.append(',');
        sb.append(super.toString());

        return sb.toString();
    }
}
