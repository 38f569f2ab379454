/*
 * Holds an adapter's association with an access point in final fields, filling gaps with the
 * unknown channel, band, data rate and adapter singletons. equalsExceptDataRate compares adapter,
 * BSSID, network name, channel and band. equals adds both data rates to that check. hashCode
 * hashes only BSSID and network name, a subset of what equals compares, so equal objects always
 * share a hash code.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Objects;
import java.util.Optional;

public class DefaultAssociation implements Association {

    private final ScanningUnit scanningUnit;
    private final Optional<MACAddress> bssid;
    private final Optional<String> essid;
    private final Channel channel;
    private final WlanBand wlanBand;
    private final DataRate txDataRate;
    private final DataRate rxDataRate;

    /**
     * An association of which only the access point and network are known.
     */
    public DefaultAssociation(MACAddress bssid, String essid) {
        // Optional.ofNullable turns a null BSSID or network name into an empty Optional. Every
        // other field takes its unknown singleton or constant, so none of them is null.
        this(UnknownScanningUnit.getInstance(), Optional.ofNullable(bssid), Optional.ofNullable(essid),
                UnknownChannel.getInstance(), WlanBand.UNKNOWN, UnknownDataRate.INSTANCE, UnknownDataRate.INSTANCE);
    }

    public DefaultAssociation(ScanningUnit scanningUnit, Optional<MACAddress> bssid, Optional<String> essid,
                              Channel channel, WlanBand wlanBand, DataRate txDataRate, DataRate rxDataRate) {
        this.scanningUnit = scanningUnit;
        this.bssid = bssid;
        this.essid = essid;
        this.channel = channel;
        this.wlanBand = wlanBand;
        this.txDataRate = txDataRate;
        this.rxDataRate = rxDataRate;
    }

    @Override
    public ScanningUnit getScanningUnit() {
        return this.scanningUnit;
    }

    @Override
    public Optional<String> getEssid() {
        return this.essid;
    }

    @Override
    public Optional<MACAddress> getBssid() {
        return this.bssid;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public WlanBand getWlanBand() {
        return wlanBand;
    }

    @Override
    public DataRate getTxDataRate() {
        return txDataRate;
    }

    @Override
    public DataRate getRxDataRate() {
        return rxDataRate;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public String describe() {
        // An empty BSSID or network name prints as nothing, so an association with neither known
        // describes as just the comma and space.
        return String.format("%s, %s", this.bssid.map(MACAddress::toString).orElse(""), this.essid.orElse(""));
    }

    @Override
    public boolean equalsExceptDataRate(Association other) {
        // Another Association that reports isKnown false never matches, whatever its fields.
        // Transmit and receive rates are left out, so a rate change alone still counts as the same
        // link.
        return other != null && other.isKnown()
                && scanningUnit.equals(other.getScanningUnit())
                && bssid.equals(other.getBssid())
                && essid.equals(other.getEssid())
                && channel.equals(other.getChannel())
                && wlanBand.equals(other.getWlanBand());
    }

    @Override
    public int hashCode() {
        return Objects.hash(bssid, essid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // An exact class match is required, so a subclass instance is never equal to a
        // DefaultAssociation.
        if (obj.getClass() != getClass()) return false;

        DefaultAssociation that = (DefaultAssociation) obj;
        // Unlike equalsExceptDataRate, full equality also needs the same transmit and receive data
        // rates.
        return equalsExceptDataRate(that) && that.txDataRate.equals(txDataRate) && that.rxDataRate.equals(rxDataRate);
    }

    @Override
    public String toString() {
        return String.format("DefaultAssociation<%s, %s>", describe(), this.channel);
    }
}
