/*
 * Fluent builder in which each setter stores one part and returns the builder so calls can be
 * chained, and build passes the collected parts to the StationMeasurement constructor. cloneOf
 * copies every part of an existing measurement, so a caller can change one or two parts and build
 * a modified copy. Build does not reset the builder, so it can be reused for several similar
 * measurements.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

/**
 * Collects the parts of a StationMeasurement (what the scanning station saw of one access point
 * at one moment) and builds it.
 */
public class StationMeasurementBuilder {

    private TimePoint timestamp;
    private Power signal;
    private Power noise;
    private Channel channel;
    /**
     * MIMO data starts as the shared empty object and information elements as an empty array;
     * timestamp, signal, noise and channel stay null unless set.
     */
    private MimoData mimoData = NullMimoData.getInstance();
    private byte[] informationElementBytes = new byte[0];

    /**
     * Starts from all parts of the given measurement.
     */
    public StationMeasurementBuilder cloneOf(StationMeasurement measurement) {
        this.timestamp = measurement.getTimestamp();
        this.signal = measurement.getSignalStrength();
        this.noise = measurement.getNoise();
        this.channel = measurement.getChannel();
        this.mimoData = measurement.getMimoData();
        this.informationElementBytes = measurement.getInformationElementBytes();
        return this;
    }

    public StationMeasurementBuilder timestamp(TimePoint timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public StationMeasurementBuilder signal(Power signal) {
        this.signal = signal;
        return this;
    }

    public StationMeasurementBuilder noise(Power noise) {
        this.noise = noise;
        return this;
    }

    public StationMeasurementBuilder channel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public StationMeasurementBuilder mimoData(MimoData mimoData) {
        this.mimoData = mimoData;
        return this;
    }

    /**
     * Stores the caller's array reference as given.
     */
    public StationMeasurementBuilder informationElementBytes(byte[] informationElementBytes) {
        this.informationElementBytes = informationElementBytes;
        return this;
    }

    public StationMeasurement build() {
        return new StationMeasurement(timestamp, signal, noise, channel, mimoData, informationElementBytes);
    }
}
