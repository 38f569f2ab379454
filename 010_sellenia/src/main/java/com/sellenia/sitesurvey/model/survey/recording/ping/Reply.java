/*
 * An echo reply packet together with the time it was received; the RTT is that time minus the
 * timestamp carried in the packet's data.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

public class Reply {

    private final IcmpV4Packet packet;
    private final long receptionTime;

    public Reply(long receptionTime, IcmpV4Packet packet) {
        super();
        this.receptionTime = receptionTime;
        this.packet = packet;
    }

    public IcmpV4Packet getPacket() {
        return this.packet;
    }

    public long getRtt() {
        // Needs at least 8 bytes of packet data, because the timestamp is read from them;
        // reception time and timestamp must use the same units.
        return this.receptionTime - this.packet.getTimeStampAsLong();
    }

    public double getRttInMilliseconds() {
        // Converts nanoseconds to milliseconds, so 2,500,000 becomes 2.5.
        return (double)getRtt() * 1e-6d;
    }

    public long getReceptionTime() {
        return receptionTime;
    }

    @Override
    public int hashCode() {
        return (int)this.receptionTime ^ this.packet.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        Reply that = (Reply)obj;
        return that.receptionTime == this.receptionTime && that.packet.equals(this.packet);
    }

    @Override
    public String toString() {
        return String.format("<RTT: %,d,receptionTime: %s,packet: %s>", getRtt(), this.receptionTime, this.packet);
    }
}
