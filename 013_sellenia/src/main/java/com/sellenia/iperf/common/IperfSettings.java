/*
 * Holds the settings of one iperf test as plain mutable fields, each with a getter and a setter
 * that store the value as given, without checks. A new instance starts from the defaults below.
 * The copy constructor takes every field of another instance, so a caller can change the copy
 * without touching the original.
 */
package com.sellenia.iperf.common;

import java.net.InetAddress;

/**
 * What one iperf test does. The rate limit is in bytes per second for each stream (0: unlimited for TCP, 1 Mbit/s
 * for UDP as iperf does).
 */
public class IperfSettings {

    private IperfVersion version = IperfVersion.IPERF3;
    private String host = "localhost";
    /**
     * 5201 is the usual iperf3 server port, which matches the default IPERF3 version.
     */
    private int port = 5201;
    /**
     * The default buffer is 128 * 1024 = 131072 bytes.
     */
    private int bufferSize = 128 * 1024;
    private int numberOfStreams = 1;
    /**
     * 10000 ms gives a ten-second test by default.
     */
    private long timeLimitMillis = 10000;
    private IperfTestMode testMode = IperfTestMode.NORMAL;
    private IperfConnectionType connectionType = IperfConnectionType.TCP;
    private long rateLimit = 0;
    /**
     * Null until it is set; no bind address is chosen here.
     */
    private InetAddress localBindAddress;

    public IperfSettings() {
    }

    /**
     * Copies field by field; the InetAddress and enum values are shared references, not
     * duplicates.
     */
    public IperfSettings(IperfSettings other) {
        this.version = other.version;
        this.host = other.host;
        this.port = other.port;
        this.bufferSize = other.bufferSize;
        this.numberOfStreams = other.numberOfStreams;
        this.timeLimitMillis = other.timeLimitMillis;
        this.testMode = other.testMode;
        this.connectionType = other.connectionType;
        this.rateLimit = other.rateLimit;
        this.localBindAddress = other.localBindAddress;
    }

    public IperfVersion getVersion() {
        return version;
    }

    public void setVersion(IperfVersion version) {
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getNumberOfStreams() {
        return numberOfStreams;
    }

    public void setNumberOfStreams(int numberOfStreams) {
        this.numberOfStreams = numberOfStreams;
    }

    public long getTimeLimitMillis() {
        return timeLimitMillis;
    }

    public void setTimeLimitMillis(long timeLimitMillis) {
        this.timeLimitMillis = timeLimitMillis;
    }

    public IperfTestMode getTestMode() {
        return testMode;
    }

    public void setTestMode(IperfTestMode testMode) {
        this.testMode = testMode;
    }

    public IperfConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(IperfConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public long getRateLimit() {
        return rateLimit;
    }

    /**
     * The value is stored as given, so a negative number is kept too; what 0 means depends on
     * connectionType, as the class comment states.
     */
    public void setRateLimit(long rateLimit) {
        this.rateLimit = rateLimit;
    }

    public InetAddress getLocalBindAddress() {
        return localBindAddress;
    }

    public void setLocalBindAddress(InetAddress localBindAddress) {
        this.localBindAddress = localBindAddress;
    }
}
