package com.sellenia.modelservice.ping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Optional;
import java.util.UUID;

/**
 * Null object implementation for {@link Association}, used when the
 * association is not known.
 *
 */
public class NullAssociation implements Association {

    /**
     * There is no equals override, so two separate instances are never equal.
     */
    @Override
    public UUID getDeviceId() {
        return null;
    }

    @Override
    public Optional<MACAddress> getBssid() {
        return Optional.empty();
    }

    @Override
    public Optional<String> getEssid() {
        return Optional.empty();
    }

    @Override
    public Channel getChannel() {
        return UnknownChannel.getInstance();
    }

    @Override
    public Optional<UUID> getLogicalSignalSourceId() {
        return Optional.empty();
    }

    @Override
    public double getTxDataRateInMegabitsPerSecond() {
        return Double.NaN;
    }

    @Override
    public double getRxDataRateInMegabitsPerSecond() {
        return Double.NaN;
    }

    @Override
    public boolean isKnown() {
        return false;
    }

}
