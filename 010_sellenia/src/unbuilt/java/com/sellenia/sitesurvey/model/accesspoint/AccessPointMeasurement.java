/*
 * Holds one immutable observation of a Wi-Fi access point and shares equal values through a
 * flyweight cache. An observation is a MAC address, network, band and channel, security, vendor
 * info, optional 802.11n data and an optional freeze time. Instances come from create, which scans
 * the cache under its lock for an entry with the same properties and only builds and stores a new
 * one when none matches. Freezing returns another cached instance stamped with the time instead of
 * changing this one. Equality covers every field, while the hash uses only the MAC.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.cache.FlyweightCache;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.McsRateTable;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.VendorSpecificAccessPointInfo;
import com.sellenia.wifi.WlanBand;

import java.text.MessageFormat;

public class AccessPointMeasurement {

    private final MACAddress mac;
    private final Network network;
    private final BandChannel bandChannel;
    private final VendorSpecificAccessPointInfo vendorSpecificAccessPointInfo;
    private final Security security;
    private final TimePoint freezeTime;
    /**
     * Protected for subclasses; absence is marked by NullNRadioInformation.INSTANCE, never null.
     */
    protected final NRadioInformation nRadioInformation;

    public AccessPointMeasurement freeze(TimePoint freezeTime) {
        // A measurement can be frozen only once; freezing a frozen one throws instead of
        // restamping the time.
        if (isFrozen()) {
            throw new IllegalArgumentException("already frozen");
        }
        // Goes through create, so freezing equal measurements at an equal time yields the same
        // cached instance.
        return create(mac, network, bandChannel.getChannel(), bandChannel.getBand(), security,
                vendorSpecificAccessPointInfo, freezeTime, nRadioInformation);
    }

    /**
     * Shared across all callers; create synchronizes on it for both the lookup and the insert.
     */
    private static FlyweightCache<AccessPointMeasurement> cache = new FlyweightCache<AccessPointMeasurement>();

    protected AccessPointMeasurement(MACAddress mac, Network network, Channel channel, WlanBand band,
            Security security, VendorSpecificAccessPointInfo apInfo) {
        // Convenience form: no 802.11n data and not frozen.
        this(mac, network, channel, band, security, apInfo, NullNRadioInformation.INSTANCE, null);
    }

    protected AccessPointMeasurement(MACAddress mac, Network network, Channel channel, WlanBand band,
            Security security, VendorSpecificAccessPointInfo apInfo, NRadioInformation nRadioInformation,
            TimePoint freezeTime) {
        // Absent parts must use their null objects, so every getter except getFreezeTime returns a
        // non-null value.
        if (mac == null) {
            throw new IllegalArgumentException("mac null");
        }
        if (network == null) {
            throw new IllegalArgumentException("network null");
        }
        if (channel == null) {
            throw new IllegalArgumentException("channel null");
        }
        if (apInfo == null) {
            throw new IllegalArgumentException("apInfo null, use NoneAccessPointInfo instead of null");
        }
        if (band == null) {
            throw new IllegalArgumentException("band null, use WlanBand.UNKNOWN instead of null");
        }
        if (security == null) {
            throw new IllegalArgumentException("security null, use Security.unknown() instead of null");
        }
        if (nRadioInformation == null) {
            throw new IllegalArgumentException("n radio information null");
        }

        this.mac = mac;
        this.network = network;
        // Band and channel are paired into one BandChannel, which equals compares as a unit.
        this.bandChannel = new BandChannel(band, channel);
        this.security = security;
        this.vendorSpecificAccessPointInfo = apInfo;
        this.nRadioInformation = nRadioInformation;
        this.freezeTime = freezeTime;
    }

    public MACAddress getMac() {
        return mac;
    }

    public Network getNetwork() {
        return network;
    }

    public Channel getChannel() {
        return bandChannel.getChannel();
    }

    public WlanBand getWlanBand() {
        return bandChannel.getBand();
    }

    public BandChannel getBandChannel() {
        return bandChannel;
    }

    public Security getSecurity() {
        return security;
    }

    public VendorSpecificAccessPointInfo getVendorSpecificAccessPointInfo() {
        return vendorSpecificAccessPointInfo;
    }

    public TimePoint getFreezeTime() {
        return freezeTime;
    }

    public boolean isFrozen() {
        return freezeTime != null;
    }

    public boolean containsNRadioInformation() {
        return nRadioInformation != NullNRadioInformation.INSTANCE;
    }

    protected boolean hasProperties(MACAddress mac, Network network, Channel channel, WlanBand band,
            Security security, TimePoint freezeTime, VendorSpecificAccessPointInfo apInfo,
            NRadioInformation nRadioInformation) {
        // Compares the band with ==, while equals compares the BandChannel pair; note that
        // freezeTime comes before apInfo here, the same order create passes them.
        return this.mac.equals(mac) && this.network.equals(network) && getChannel().equals(channel)
                && getWlanBand() == band && getSecurity().equals(security)
                && freezeTimesEqual(this.freezeTime, freezeTime)
                && vendorSpecificAccessPointInfo.equals(apInfo) && this.nRadioInformation.equals(nRadioInformation);
    }

    protected boolean freezeTimesEqual(TimePoint myFreezeTime, TimePoint otherFreezeTime) {
        // Two null times are equal and a null time never equals a set one; the second branch needs
        // myFreezeTime to be non-null before calling equals.
        return (myFreezeTime == null && otherFreezeTime == null)
                || (myFreezeTime != null && myFreezeTime.equals(otherFreezeTime));
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because equal measurements share a MAC; measurements that
        // differ only in other fields land in the same hash bucket.
        return mac.hashCode() * 13;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain
        // AccessPointMeasurement even when the fields match.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }

        AccessPointMeasurement that = (AccessPointMeasurement) obj;
        return that.mac.equals(mac) && that.network.equals(network) && that.bandChannel.equals(bandChannel)
                && that.getSecurity().equals(security) && freezeTimesEqual(freezeTime, that.freezeTime)
                && that.vendorSpecificAccessPointInfo.equals(vendorSpecificAccessPointInfo)
                && that.getNRadioInformation().equals(nRadioInformation);
    }

    @Override
    public String toString() {
        // Omits vendor info and freeze time, so a frozen and an unfrozen measurement print alike.
        return MessageFormat.format("<{0}, {1}, {2}, {3}, {4}>", getMac(), getNetwork(), getBandChannel(),
                getSecurity(), getNRadioInformation());
    }

    public NRadioInformation getNRadioInformation() {
        return nRadioInformation;
    }

    public DataRate getMaxDataRate() {
        // 802.11n data takes precedence over the band: with a known extension channel, the bonded
        // MCS rate and the bonded short guard interval flag are used; otherwise the unbonded rate
        // and the plain flag are used.
        if (containsNRadioInformation()) {
            NRadioInformation nInfo = getNRadioInformation();
            if (nInfo.getExtensionChannel().isKnown()) {
                return McsRateTable.getDataRateWithBonding(nInfo.getMaxSupportedMcsIndex(),
                        nInfo.isShortGuardIntervalForBondedChannels());
            } else {
                return McsRateTable.getDataRateWithoutBonding(nInfo.getMaxSupportedMcsIndex(),
                        nInfo.isShortGuardInterval());
            }
        }
        // Legacy bands fall back to fixed maxima: B gives 11 Mbit/s and G or A give 54; any other
        // band without n data yields UnknownDataRate.
        if (this.getWlanBand().equals(WlanBand.B)) {
            return DataRate.megaBitsPerSecond(11.0);
        }
        if (this.getWlanBand().equals(WlanBand.G) || this.getWlanBand().equals(WlanBand.A)) {
            return DataRate.megaBitsPerSecond(54.0);
        }
        return UnknownDataRate.INSTANCE;
    }

    public static AccessPointMeasurement create(MACAddress mac, Network network, Channel channel, WlanBand band,
            Security security, VendorSpecificAccessPointInfo apInfo, TimePoint freezeTime,
            NRadioInformation nRadioInformation) {
        synchronized (cache) {
            // Linear scan over every cached entry; holding the lock across scan and add keeps two
            // threads from inserting equal entries.
            for (AccessPointMeasurement accessPointMeasurement : Elements.of(cache.iterator())) {
                if (accessPointMeasurement.hasProperties(mac, network, channel, band, security, freezeTime, apInfo,
                        nRadioInformation)) {
                    return accessPointMeasurement;
                }
            }

            // The constructor takes nRadioInformation before freezeTime, the reverse of create's
            // parameter order.
            AccessPointMeasurement newAccessPointMeasurement = new AccessPointMeasurement(mac, network, channel, band,
                    security, apInfo, nRadioInformation, freezeTime);
            cache.add(newAccessPointMeasurement);
            return newAccessPointMeasurement;
        }
    }
}
