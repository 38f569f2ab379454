package com.sellenia.sitesurvey.scanning;

import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

/**
 * Builder for one measurement.
 */
public class ScanDataBuilder {

    /**
     * Fields keep Java defaults until set. Building before channel() uses channel 0, and building
     * before mac() or ssid() passes null onward.
     */
    private short channel;

    private short signal;

    private MACAddress mac;

    /**
     * Only stored and returned by getBeaconInterval; buildMeasurement does not use it.
     */
    private short beaconInterval;

    private String ssid;

    /**
     * Sets the channel.
     * 
     * @param channel2 the channel
     * @return this
     */
    public ScanDataBuilder channel(final short channel2) {
        channel = channel2;
        return this;
    }

    /**
     * Sets the signal.
     * 
     * @param signal2 the signal
     * @return this
     */
    public ScanDataBuilder signal(final short signal2) {
        signal = signal2;
        return this;
    }

    /**
     * Sets the MAC.
     * 
     * @param mac2 the MAC address
     * @return this
     */
    public ScanDataBuilder mac(final byte[] mac2) {
        // Converted when set, so the builder keeps the MACAddress, not the byte array.
        mac = MACAddress.from(mac2);
        return this;
    }

    /**
     * Sets the beacon interval.
     * 
     * @param beaconInterval2 the beacon interval
     * @return this
     */
    public ScanDataBuilder beacon(final short beaconInterval2) {
        beaconInterval = beaconInterval2;
        return this;
    }

    /**
     * Sets the SSID.
     * 
     * @param ssid2 the SSID
     * @return this
     */
    public ScanDataBuilder ssid(final String ssid2) {
        ssid = ssid2;
        return this;
    }

    /**
     * Builds a measurement object based on the set data.
     * 
     * @return the built measurement
     */
    public Measurement buildMeasurement() {
        // Band is A only if the channel is in WlanBand.A's channel set. Every other number,
        // including the default 0, is treated as G.
        final WlanBand band = isChannelA(channel) ? WlanBand.A : WlanBand.G;
        final AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder();
        builder.setChannel(Channel.fromNumber(channel));
        builder.setNetwork(new Network(ssid));
        builder.setMac(mac);
        builder.setWlanBand(band);
        // The timestamp is taken when build runs, not when the setters ran. The signal is read as
        // dBm and the second power is left unknown.
        return new DefaultMeasurement(builder.build(), new StationMeasurement(SystemClock.now(), Power
            .dBm(signal), UnknownPower.getInstance(), Channel.fromNumber(channel)));
    }

    private boolean isChannelA(final int channel2) {
        return WlanBand.A.channelSet().contains(Channel.fromNumber(channel2));
    }

    /**
     * Returns the current beaconInterval.
     * 
     * @return beaconInterval
     */
    public short getBeaconInterval() {
        return beaconInterval;
    }

}
