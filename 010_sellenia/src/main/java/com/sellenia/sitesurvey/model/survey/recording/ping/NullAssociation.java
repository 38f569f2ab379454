/*
 * Null-object Association used when there is no association. The optional identifiers are empty,
 * and channel, band, rates and scanning unit return the shared unknown values. isKnown reports
 * false, so callers can test it instead of checking for null. The text getters return localized
 * strings looked up through Messages.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Optional;

/**
 * Placeholder for no association: no BSSID or ESSID, unknown channel, band and rates, and isKnown
 * false.
 */
public class NullAssociation implements Association {

    /**
     * Shared instance; the constructor is not private, so other instances can exist, and they
     * compare unequal to this one.
     */
    public static final NullAssociation INSTANCE = new NullAssociation();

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
    public WlanBand getWlanBand() {
        return WlanBand.UNKNOWN;
    }

    @Override
    public DataRate getTxDataRate() {
        return UnknownDataRate.INSTANCE;
    }

    @Override
    public DataRate getRxDataRate() {
        return UnknownDataRate.INSTANCE;
    }

    @Override
    public ScanningUnit getScanningUnit() {
        return UnknownScanningUnit.getInstance();
    }

    @Override
    public boolean equalsExceptDataRate(Association other) {
        // equals is inherited from Object here, so this is true only for the very same instance.
        return this.equals(other);
    }

    @Override
    public boolean isKnown() {
        return false;
    }

    @Override
    public String toString() {
        return Messages.getString("NullAssociation.NoAssociationText");
    }

    @Override
    public String describe() {
        return Messages.getString("NullAssociation.NoAssociationDescription");
    }
}
