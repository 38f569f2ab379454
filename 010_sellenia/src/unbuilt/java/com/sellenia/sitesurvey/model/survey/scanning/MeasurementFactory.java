/*
 * Collects the pieces of one measurement through setters and assembles them in create(); some
 * setters take raw strings or dBm integers and convert them first. The MAC, network and
 * access-point channel become an AccessPointMeasurement, while the timestamp, signal strength,
 * noise and station channel become a StationMeasurement. Setters may be called in any order and
 * repeated, and the last value wins.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;

/**
 * The MeasurementFactory is a builder for measurements. It creates a measurement piece
 * by piece until all pieces are assembled. Then create() can be called to create 
 * a measurement. 
 */
public class MeasurementFactory {
    
    private MACAddress macAddress;
    private Network network;
    private Channel stationChannel;
    private TimePoint timestamp;
    private Power signalStrength;
    private Power noise;
    private Channel accessPointChannel;
    
    public void setMACAddress(String macAddress) {
        // Text is converted when it is set, so create() only handles typed values.
        this.setMACAddress(MACAddress.parse(macAddress));
    }
    
    public void setMACAddress(MACAddress macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetwork(String network) {
        this.setNetwork(new Network(network));
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setStationChannel(Channel channel) {
        this.stationChannel = channel;
    }

    public void setTimestamp(TimePoint timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignalStrength(int dBm) {
        // The int is taken as dBm; for example, -65 becomes Power.dBm(-65).
        this.setSignalStrength(Power.dBm(dBm));
    }

    public void setSignalStrength(Power signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setNoise(int dBm) {
        this.setNoise(Power.dBm(dBm));
    }

    public void setNoise(Power noise) {
        this.noise = noise;
    }

    public void setAccessPointChannel(Channel channel) {
        this.accessPointChannel = channel;
    }

    /**
     * Creates the measurement.
     */
    public Measurement create() {
        // Unset fields are passed on as null. Fields are not reset afterwards, so a second call
        // reuses the same values.
        AccessPointMeasurement accessPointMeasurement = AccessPointMeasurementBuilder.create(
            this.macAddress, this.network, this.accessPointChannel);

        StationMeasurement stationMeasurement = new StationMeasurement(
            this.timestamp, this.signalStrength, this.noise, this.stationChannel);

        return new DefaultMeasurement(accessPointMeasurement, stationMeasurement);
    }

}
