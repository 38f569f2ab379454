/*
 * Holds one immutable association of a scanning device to an access point, with its channel,
 * optional measured radio id and transmit and receive rates. Equality and hashing rest on BSSID
 * and ESSID alone, so device id, channel and rates play no part in comparisons.
 */
package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;
import java.util.UUID;

/**
 * Default implementation for {@link Association}.
 *
 */
public class DefaultAssociation implements Association {

    private final UUID deviceId;
    private final Optional<MACAddress> bssid;
    private final Optional<String> essid;
    private final Channel channel;
    private final Optional<UUID> logicalSignalSourceId;
    private final double txDataRateInMegabitsPerSecond;
    private final double rxDataRateInMegabitsPerSecond;

    /**
     * No argument is checked; bssid and essid must be non-null Optionals, which may be empty,
     * because hashCode and equals call methods on them.
     */
    public DefaultAssociation(UUID deviceId, Optional<MACAddress> bssid, Optional<String> essid, Channel channel,
            Optional<UUID> logicalSignalSourceId, double txDataRateInMegabitsPerSecond, double rxDataRateInMegabitsPerSecond) {
        this.deviceId = deviceId;
        this.bssid = bssid;
        this.essid = essid;
        this.channel = channel;
        this.logicalSignalSourceId = logicalSignalSourceId;
        this.txDataRateInMegabitsPerSecond = txDataRateInMegabitsPerSecond;
        this.rxDataRateInMegabitsPerSecond = rxDataRateInMegabitsPerSecond;
    }

    @Override
    public UUID getDeviceId() {
        return deviceId;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public Optional<UUID> getLogicalSignalSourceId() {
        return logicalSignalSourceId;
    }

    @Override
    public double getTxDataRateInMegabitsPerSecond() {
        return txDataRateInMegabitsPerSecond;
    }

    @Override
    public double getRxDataRateInMegabitsPerSecond() {
        return rxDataRateInMegabitsPerSecond;
    }

    @Override
    public Optional<MACAddress> getBssid() {
        return bssid;
    }

    @Override
    public Optional<String> getEssid() {
        return essid;
    }

    /**
     * Every instance reports known whatever its fields hold; the unknown state is represented by
     * NullAssociation instead.
     */
    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the two Optional hashes keeps hashCode consistent with equals, which compares the
        // same two fields.
        return bssid.hashCode() ^ essid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Exact class match, so neither a subclass instance nor a NullAssociation ever equals a
        // DefaultAssociation.
        if (obj.getClass() != getClass()) {
            return false;
        }

        DefaultAssociation that = (DefaultAssociation) obj;
        return that.bssid.equals(bssid) && that.essid.equals(essid);
    }

}
