/*
 * Assembles AccessPointMeasurement objects from fields set by chained setters, then build passes
 * them to AccessPointMeasurement.create. The radio fields for the N band form a group: calling any
 * of their six setters switches build from NullNRadioInformation to a full NRadioInformation. The
 * static create overloads wrap common setter sequences, and the two long ones also force the band
 * to WlanBand.N. A builder can be reused after reset, which leaves the MAC, network and channel
 * null until they are set again.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.NoneAccessPointInfo;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.VendorSpecificAccessPointInfo;
import com.sellenia.wifi.WlanBand;

public class AccessPointMeasurementBuilder {

    private MACAddress mac;
    /**
     * Optional fields start at their unknown or none values, so a measurement built from only the
     * constructor arguments has no null band, security, vendor info or extension channel.
     */
    private Channel channel = UnknownChannel.INSTANCE;
    private Network network;
    private WlanBand band = WlanBand.UNKNOWN;
    private Security security = Security.unknown();
    private VendorSpecificAccessPointInfo vendorSpecificInfo = NoneAccessPointInfo.INSTANCE;
    private boolean channelBonding;
    private boolean shortGuardInterval;
    private boolean shortGuardIntervalForBondedChannels;
    private boolean greenFieldMode;
    private Channel extensionChannel = UnknownChannel.INSTANCE;
    private int maxSupportedMcsIndex;
    /**
     * Every N-radio setter sets this flag, even one passing false or 0. It is the only thing build
     * checks to decide whether N-radio information exists.
     */
    private boolean anyNRadioPropertiesSet;

    /**
     * Stays null unless setFreezeTime is called, and is passed to create unchanged.
     */
    private TimePoint freezeTime;

    /**
     * Supplies fixed values for the MAC, a network named Network and channel 1, so build works
     * with no further calls.
     */
    public AccessPointMeasurementBuilder() {
        this(new MACAddress(0xdeadL),
                new Network("Network"),
                Channel.fromNumber(1));
    }

    public AccessPointMeasurementBuilder(MACAddress mac, Network network,
            Channel channel) {
        this.mac = mac;
        this.network = network;
        this.channel = channel;
    }

    /**
     * Can be called more than once; each call reads the current fields, so a later setter changes
     * only measurements built afterwards. Example: after only setChannelBonding(false), build
     * still creates an NRadioInformation with all flags false, an unknown extension channel and
     * MCS index 0.
     */
    public AccessPointMeasurement build() {
        NRadioInformation nRadioInformation;
        if (anyNRadioElementsAvailable()) {
            nRadioInformation = new NRadioInformation(channelBonding,
                    shortGuardInterval, shortGuardIntervalForBondedChannels,
                    greenFieldMode, extensionChannel, maxSupportedMcsIndex);
        } else {
            nRadioInformation = NullNRadioInformation.INSTANCE;
        }
        return AccessPointMeasurement.create(mac, network, channel, band,
                security, vendorSpecificInfo, freezeTime, nRadioInformation);
    }

    public AccessPointMeasurementBuilder setMac(MACAddress mac) {
        this.mac = mac;
        return this;
    }

    public AccessPointMeasurementBuilder setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public AccessPointMeasurementBuilder setNetwork(Network network) {
        this.network = network;
        return this;
    }

    public AccessPointMeasurementBuilder setWlanBand(WlanBand band) {
        this.band = band;
        return this;
    }

    public AccessPointMeasurementBuilder setSecurity(Security security) {
        this.security = security;
        return this;
    }

    public AccessPointMeasurementBuilder setVendorSpecificInfo(
            VendorSpecificAccessPointInfo info) {
        this.vendorSpecificInfo = info;
        return this;
    }

    public AccessPointMeasurementBuilder setFreezeTime(TimePoint freezeTime) {
        this.freezeTime = freezeTime;
        return this;
    }

    /**
     * Each N-radio setter marks the flag before storing its value; the value passed plays no part
     * in that choice.
     */
    public AccessPointMeasurementBuilder setChannelBonding(boolean enabled) {
        anyNRadioPropertiesSet = true;
        this.channelBonding = enabled;
        return this;
    }

    public AccessPointMeasurementBuilder setShortGuardInterval(boolean enabled) {
        anyNRadioPropertiesSet = true;
        this.shortGuardInterval = enabled;
        return this;
    }

    public AccessPointMeasurementBuilder setShortGuardIntervalForBondedChannels(
            boolean enabled) {
        anyNRadioPropertiesSet = true;
        this.shortGuardIntervalForBondedChannels = enabled;
        return this;
    }

    public AccessPointMeasurementBuilder setGreenFieldMode(boolean enabled) {
        anyNRadioPropertiesSet = true;
        this.greenFieldMode = enabled;
        return this;
    }

    public AccessPointMeasurementBuilder setExtensionChannel(Channel channel) {
        anyNRadioPropertiesSet = true;
        this.extensionChannel = channel;
        return this;
    }

    public AccessPointMeasurementBuilder setMaxSupportedMcsIndex(
            int maxSupportedMcsIndex) {
        anyNRadioPropertiesSet = true;
        this.maxSupportedMcsIndex = maxSupportedMcsIndex;
        return this;
    }

    /**
     * Unlike the constructors, this sets the MAC, network and channel to null rather than to
     * defaults, so they must be set again before the next build. All other fields return to their
     * initial values.
     */
    public void reset() {
        mac = null;
        network = null;
        channel = null;
        band = WlanBand.UNKNOWN;
        security = Security.unknown();
        vendorSpecificInfo = NoneAccessPointInfo.INSTANCE;
        channelBonding = false;
        shortGuardInterval = false;
        shortGuardIntervalForBondedChannels = false;
        greenFieldMode = false;
        extensionChannel = UnknownChannel.INSTANCE;
        maxSupportedMcsIndex = 0;
        anyNRadioPropertiesSet = false;
        freezeTime = null;
    }

    /**
     * Reports only whether an N-radio setter was called since construction or the last reset, not
     * whether any value differs from its default.
     */
    private boolean anyNRadioElementsAvailable() {
        return anyNRadioPropertiesSet;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Always yields WlanBand.N with N-radio information, because every N-radio setter is called;
     * the freeze time stays null.
     */
    public static AccessPointMeasurement create(MACAddress mac,
            Network network, Channel channel, Security security,
            VendorSpecificAccessPointInfo apInfo, boolean channelBonding,
            boolean shortGuardInterval,
            boolean shortGuardIntervalForBondedChannels, boolean greenfieldMode,
            Channel extensionChannel, int maxSupportedMCSIndex) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(
                mac, network, channel);
        builder.setWlanBand(WlanBand.N);
        builder.setSecurity(security);
        builder.setVendorSpecificInfo(apInfo);
        builder.setChannelBonding(channelBonding);
        builder.setShortGuardInterval(shortGuardInterval);
        builder.setShortGuardIntervalForBondedChannels(
                shortGuardIntervalForBondedChannels);
        builder.setGreenFieldMode(greenfieldMode);
        builder.setExtensionChannel(extensionChannel);
        builder.setMaxSupportedMcsIndex(maxSupportedMCSIndex);
        return builder.build();
    }

    /**
     * Same as the overload above, but also passes a freeze time.
     */
    public static AccessPointMeasurement create(MACAddress mac,
            Network network, Channel channel, Security security,
            VendorSpecificAccessPointInfo apInfo, TimePoint freezeTime,
            boolean channelBonding, boolean shortGuardInterval,
            boolean shortGuardIntervalforBondedChannels, boolean greenfieldMode,
            Channel extensionChannel, int maxSupportedMCSIndex) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(
                mac, network, channel);
        builder.setWlanBand(WlanBand.N);
        builder.setSecurity(security);
        builder.setVendorSpecificInfo(apInfo);
        builder.setFreezeTime(freezeTime);
        builder.setChannelBonding(channelBonding);
        builder.setShortGuardInterval(shortGuardInterval);
        builder.setShortGuardIntervalForBondedChannels(
                shortGuardIntervalforBondedChannels);
        builder.setGreenFieldMode(greenfieldMode);
        builder.setExtensionChannel(extensionChannel);
        builder.setMaxSupportedMcsIndex(maxSupportedMCSIndex);
        return builder.build();
    }

    /**
     * Uses only the constructor arguments, so band and security are unknown, vendor info is none
     * and no N-radio information is attached.
     */
    public static AccessPointMeasurement create(MACAddress mac,
            Network network, Channel channel) {
        return new AccessPointMeasurementBuilder(mac, network, channel).build();
    }

    /**
     * Keeps the given band but attaches no N-radio information, even when the band is N.
     */
    public static AccessPointMeasurement create(MACAddress mac,
            Network network, Channel channel, WlanBand band) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(
                mac, network, channel);
        builder.setWlanBand(band);
        return builder.build();
    }

    /**
     * Sets the general fields only, so the result carries NullNRadioInformation.
     */
    public static AccessPointMeasurement create(MACAddress mac,
            Network network, Channel channel, WlanBand band, Security security,
            VendorSpecificAccessPointInfo apInfo, TimePoint freezeTime) {
        AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(
                mac, network, channel);
        builder.setWlanBand(band);
        builder.setSecurity(security);
        builder.setVendorSpecificInfo(apInfo);
        builder.setFreezeTime(freezeTime);
        return builder.build();
    }
}
