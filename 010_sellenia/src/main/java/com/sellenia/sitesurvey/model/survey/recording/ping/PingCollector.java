/*
 * Pairs sent echo requests with their replies. Each send adds a Ping to an ordered list and to a
 * map keyed by sequence and packet ID. An incoming reply is looked up by the same key and sets
 * that ping's acknowledgement time. Replies that arrive before their send is recorded are parked,
 * and balanceReplies retries them each time a successful send is added. reset empties all three
 * collections.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PingCollector {

    /**
     * Map key made of sequence and ID; the XOR hash sends pairs such as (5, 5) and (7, 7) to the
     * same value 0, and HashMap tells them apart through equals.
     */
    public static class Key {

        private final int sequence;
        private final int id;

        public Key(int sequence, int id) {
            this.sequence = sequence;
            this.id = id;
        }

        public static Key from(int sequence, int id) {
            return new Key(sequence, id);
        }

        @Override
        public int hashCode() {
            return this.sequence ^ this.id;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            Key that = (Key)obj;
            return that.sequence == this.sequence && that.id == this.id;
        }
    }

    private final static Logger LOGGER = Logger.getLogger(PingCollector.class);

    private final List<Ping> pings;
    /**
     * A second ping with the same sequence and ID replaces the map entry while the list keeps
     * both, so only the later ping can receive a reply.
     */
    private final Map<Key, Ping> pingsByKey;
    private final List<Reply> unbalancedReplies = new ArrayList<>();

    public PingCollector() {
        this.pingsByKey = new HashMap<>();
        this.pings = new ArrayList<>();
    }

    public List<Ping> getPings() {
        // Returns the live list, so callers see later additions and reset clears it.
        return this.pings;
    }

    private void addPing(Ping ping, int id) {
        this.pings.add(ping);
        this.pingsByKey.put(Key.from(ping.getSequence(), id), ping);
    }

    public void reset() {
        this.pings.clear();
        this.pingsByKey.clear();
        this.unbalancedReplies.clear();
    }

    public void collectReply(Reply reply) {
        collectReply(reply, NullRoundTripTimeListener.INSTANCE);
    }

    public void collectReply(Reply reply, RoundTripTimeListener listener) {
        Ping ping = this.pingsByKey.get(Key.from(reply.getPacket().getSequence(), reply.getPacket().getId()));
        if (ping != null) {
            // The reply's reception time is compared with the packet timestamp that became the
            // ping's send time, so both must share one clock.
            ping.setAckTime(reply.getReceptionTime());
            listener.updated(ping);
        } else {
            // The listener is not notified for parked replies, nor when balanceReplies matches
            // them later.
            this.unbalancedReplies.add(reply);
            LOGGER.debug("reply received but matching send not available, sequence: " + reply.getPacket().getSequence());
        }
    }

    public Ping addSendFailurePacket(IcmpV4Packet packet, TimePoint sendStartTime) {
        Ping ping = Ping.createWithSendingFailed(packet.getTimeStampAsLong(), packet.getSequence(), sendStartTime);
        addPing(ping, packet.getId());
        return ping;
    }

    public Ping addSuccessfullSendPacket(IcmpV4Packet packet, TimePoint systemTime) {
        Ping ping = Ping.createWithoutReply(packet.getTimeStampAsLong(), packet.getSequence(), systemTime);
        addPing(ping, packet.getId());
        balanceReplies();
        return ping;
    }

    public void balanceReplies() {
        // Iterates over a copy so matched replies can be removed from the list inside the loop;
        // remove takes out the first reply equal to this one.
        for (Reply each : new ArrayList<>(this.unbalancedReplies)) {
            Ping ping = this.pingsByKey.get(Key.from(each.getPacket().getSequence(), each.getPacket().getId()));
            if (ping != null) {
                LOGGER.debug("fixing unbalanced reply with sequence: " + each.getPacket().getSequence());
                ping.setAckTime(each.getReceptionTime());
                this.unbalancedReplies.remove(each);
            } else {
                LOGGER.debug("wasn't able to fix unbalanced reply with sequence: " + each.getPacket().getSequence());
            }
        }
    }

    public interface RoundTripTimeListener {

        void updated(Ping ping);

    }

    static class NullRoundTripTimeListener implements RoundTripTimeListener {

        public static final NullRoundTripTimeListener INSTANCE = new NullRoundTripTimeListener();

        @Override
        public void updated(Ping ping) {
        }

    }

}
