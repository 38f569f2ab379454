/*
 * Builds Measurement objects through a fluent chain, starting from fixed defaults: MAC 1, a
 * network named "Default Network", channel 1, band G, a fixed timestamp, -60 dBm signal and -90
 * dBm noise. Each setter sends its value to one of two inner builders: MAC, network, band and
 * channel go to the access-point side; timestamp, signal, noise and scanning channel go to the
 * station side. build creates both halves and wraps them in a DefaultMeasurement. The station
 * channel follows the access-point channel until withScanningChannel is called, and after that
 * withChannel no longer changes it.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

public class MeasurementBuilder {

    /**
     * Static entry point for a chain; it does the same as calling the constructor.
     */
    public static MeasurementBuilder measurement() {
        return new MeasurementBuilder();
    }

    private final AccessPointMeasurementBuilder accessPointMeasurementBuilder;
    private final StationMeasurementBuilder stationMeasurementBuilder;
    /**
     * Null means the station channel still follows withChannel; once withScanningChannel sets it,
     * no method here sets it back to null.
     */
    private Channel scanningChannel = null;

    /**
     * The field initialiser sets scanningChannel to null before this body runs, so the
     * withChannel(1) default also gives the station side channel 1.
     */
    public MeasurementBuilder() {
        accessPointMeasurementBuilder = new AccessPointMeasurementBuilder();
        stationMeasurementBuilder = new StationMeasurementBuilder();
        withMac(new MACAddress(1L));
        withNetwork(new Network("Default Network"));
        withChannel(1);
        withBand(WlanBand.G);
        withTimestamp(TimePoint.atMidnightGMT(2008, 1, 15));
        withSignalStrength(Power.dBm(-60));
        withNoise(Power.dBm(-90));
    }

    /**
     * Copies both halves of an existing measurement into the inner builders but leaves
     * scanningChannel alone, so a later withChannel call still overwrites the copied station
     * channel unless withScanningChannel was called earlier.
     */
    public MeasurementBuilder cloneOf(Measurement measurement) {
        accessPointMeasurementBuilder.cloneOf(measurement.getAccessPointMeasurement());
        stationMeasurementBuilder.cloneOf(measurement.getStationMeasurement());
        return this;
    }

    public MeasurementBuilder withTimestamp(TimePoint timestamp) {
        stationMeasurementBuilder.timestamp(timestamp);
        return this;
    }

    /**
     * Double overloads read the number as dBm; for example, withSignalStrength(-55) stores
     * Power.dBm(-55).
     */
    public MeasurementBuilder withSignalStrength(double signalStrength) {
        return withSignalStrength(Power.dBm(signalStrength));
    }

    public MeasurementBuilder withSignalStrength(Power signalStrength) {
        stationMeasurementBuilder.signal(signalStrength);
        return this;
    }

    public MeasurementBuilder withNoise(double noiseLevel) {
        return withNoise(Power.dBm(noiseLevel));
    }

    public MeasurementBuilder withNoise(Power noise) {
        stationMeasurementBuilder.noise(noise);
        return this;
    }

    /**
     * Wraps the text in a new Network and replaces whatever network was set before.
     */
    public MeasurementBuilder withSSID(String ssid) {
        return withNetwork(new Network(ssid));
    }

    public MeasurementBuilder withNetwork(Network network) {
        accessPointMeasurementBuilder.setNetwork(network);
        return this;
    }

    public MeasurementBuilder withMac(long mac) {
        return withMac(new MACAddress(mac));
    }

    public MeasurementBuilder withMac(MACAddress macAddress) {
        accessPointMeasurementBuilder.setMac(macAddress);
        return this;
    }

    public MeasurementBuilder withBand(WlanBand band) {
        accessPointMeasurementBuilder.setWlanBand(band);
        return this;
    }

    /**
     * Set channel of the AP.
     * @see #withScanningChannel(int)
     */
    public MeasurementBuilder withChannel(int channelNumber) {
        accessPointMeasurementBuilder.setChannel(Channel.fromNumber(channelNumber));
        // Order does not matter for the result: withChannel(6) then withScanningChannel(11), or
        // withScanningChannel(11) then withChannel(6), both give access-point channel 6 and
        // station channel 11, because this guard skips the station update once a scanning channel
        // exists.
        if (scanningChannel == null) {
            stationMeasurementBuilder.channel(Channel.fromNumber(channelNumber));
        }
        return this;
    }

    /**
     * Set channel on which this measurement was
     * detected. Use this method if you wan't the 
     * measurement NOT to be on the AP's channel.
     *
     * @see #withChannel(int)
     */
    public MeasurementBuilder withScanningChannel(int channelNumber) {
        scanningChannel = Channel.fromNumber(channelNumber);
        // Setting the field here is what stops later withChannel calls from changing the station
        // channel.
        stationMeasurementBuilder.channel(scanningChannel);
        return this;
    }

    /**
     * Exposes the inner station builder for settings not covered here; changes made through it
     * affect every later build.
     */
    public StationMeasurementBuilder getStationMeasurementBuilder() {
        return stationMeasurementBuilder;
    }

    public Measurement build() {
        // Builds both halves from the current builder state; the two build methods below let
        // callers get one half alone.
        return new DefaultMeasurement(buildAccessPointMeasurement(), buildStationMeasurement());
    }

    public StationMeasurement buildStationMeasurement() {
        return stationMeasurementBuilder.build();
    }

    public AccessPointMeasurement buildAccessPointMeasurement() {
        return accessPointMeasurementBuilder.build();
    }

}
